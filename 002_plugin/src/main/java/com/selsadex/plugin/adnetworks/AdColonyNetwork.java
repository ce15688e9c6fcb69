/*
 * Requests an interstitial through AdColonyAd with the credentials' id and zone id and passes the
 * fill result straight to the host. No view is added.
 */
package com.selsadex.plugin.adnetworks;

import android.app.Activity;

import com.selsadex.plugin.interfaces.AddStatus;
import com.selsadex.plugin.model.Credentials;

import stubs.adcolony.AdColonyAd;

public class AdColonyNetwork extends AdNetwork {

    public AdColonyNetwork(Activity _activity, Credentials _credentials) {
        super(_activity, _credentials);
    }

    @Override
    public void loadAd(final AddStatus addStatus) {
        // An empty id or zone id makes AdColonyAd call onNotFilled.
        AdColonyAd.requestInterstitial(mCredentials.getmId(), mCredentials.getmZoneId(), new AdColonyAd.Listener() {
            @Override
            public void onFilled() {
                addStatus.onLoaded();
            }

            @Override
            public void onNotFilled() {
                addStatus.onFailed();
            }
        });
    }
}
