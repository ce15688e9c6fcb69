/*
 * Builds an AdMdodMView banner for the activity and requests an ad. Only when one arrives is the
 * view placed and the host told. With no ad, the view never reaches the screen.
 */
package com.selsadex.plugin.adnetworks;

import android.app.Activity;

import com.selsadex.plugin.interfaces.AddStatus;
import com.selsadex.plugin.model.Credentials;
import com.selsadex.plugin.utils.BannerPlacer;

import stubs.admdodm.AdMdodMView;

public class AdMdodMNetwork extends AdNetwork {

    public AdMdodMNetwork(Activity _activity, Credentials _credentials) {
        super(_activity, _credentials);
    }

    @Override
    public void loadAd(final AddStatus addStatus) {
        final AdMdodMView adView = new AdMdodMView(mActivity);
        // Both the id and the listener must be set before requestAd, which reads both. An empty id
        // leads to noAdReceived.
        adView.setPublisherId(mCredentials.getmId());
        adView.setAdListener(new AdMdodMView.AdListener() {
            @Override
            public void adReceived() {
                // Placed before onLoaded, so the banner is already showing when the host is told.
                BannerPlacer.place(mActivity, adView, mCredentials.getmAdPosition());
                addStatus.onLoaded();
            }

            @Override
            public void noAdReceived() {
                addStatus.onFailed();
            }
        });
        adView.requestAd();
    }
}
