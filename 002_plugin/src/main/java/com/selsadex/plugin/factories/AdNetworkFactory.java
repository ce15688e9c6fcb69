/*
 * Builds the concrete AdNetwork for a Credentials object, picking the class by its integer network
 * constant and passing the activity and credentials to that class's constructor.
 */
package com.selsadex.plugin.factories;

import android.app.Activity;

import com.selsadex.plugin.adnetworks.AdColonyNetwork;
import com.selsadex.plugin.adnetworks.AdMdodMNetwork;
import com.selsadex.plugin.adnetworks.AdMobNetwrok;
import com.selsadex.plugin.adnetworks.AdNetwork;
import com.selsadex.plugin.adnetworks.AdVungleNetwork;
import com.selsadex.plugin.model.Credentials;

public class AdNetworkFactory {

    public static AdNetwork getAdNetwork(Activity context, Credentials credentials) {

        // Constants 0 to 3 match CredentialValidator's NETWORKS list, so credentials that pass its
        // check always reach a case here; for example, 2 creates an AdMdodMNetwork.
        switch (credentials.getmAdNetwork()) {

            case 0:

                return new AdMobNetwrok(context, credentials);

            case 1:

                return new AdColonyNetwork(context, credentials);

            case 2:

                return new AdMdodMNetwork(context, credentials);

            case 3:

                return new AdVungleNetwork(context, credentials);

            default:

                // Any other constant, such as 4 or -1, fails here with an exception instead of
                // returning null.
                throw new UnsupportedOperationException(
                        "There is no AdNetwork define agains given constant : constant = " + credentials.getmAdNetwork());

        }
    }

}
