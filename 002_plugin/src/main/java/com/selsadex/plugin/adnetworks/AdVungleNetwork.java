/*
 * Loads an ad through VungleAd with the credentials' id and reports load or error to the host. No
 * view is added, and the error reason isn't passed on.
 */
package com.selsadex.plugin.adnetworks;

import android.app.Activity;

import com.selsadex.plugin.interfaces.AddStatus;
import com.selsadex.plugin.model.Credentials;

import stubs.vungle.VungleAd;

public class AdVungleNetwork extends AdNetwork {

    public AdVungleNetwork(Activity _activity, Credentials _credentials) {
        super(_activity, _credentials);
    }

    @Override
    public void loadAd(final AddStatus addStatus) {
        VungleAd.load(mCredentials.getmId(), new VungleAd.Listener() {
            @Override
            public void onAdLoad() {
                addStatus.onLoaded();
            }

            @Override
            public void onError(String reason) {
                addStatus.onFailed();
            }
        });
    }
}
