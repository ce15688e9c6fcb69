/*
 * Creates an AdMobBanner with the credentials' id and loads it. On success the banner is placed at
 * the asked position before the host hears onLoaded; on failure only onFailed is sent.
 */
package com.selsadex.plugin.adnetworks;

import android.app.Activity;

import com.selsadex.plugin.interfaces.AddStatus;
import com.selsadex.plugin.model.Credentials;
import com.selsadex.plugin.utils.BannerPlacer;

import stubs.admob.AdMobBanner;

public class AdMobNetwrok extends AdNetwork {

    public AdMobNetwrok(Activity _activity, Credentials _credentials) {
        super(_activity, _credentials);
    }

    @Override
    public void loadAd(final AddStatus addStatus) {
        final AdMobBanner banner = new AdMobBanner(mActivity, mCredentials.getmId());
        banner.loadAd(new AdMobBanner.Listener() {
            @Override
            public void onAdLoaded() {
                // Position 0 puts the banner at the top; any other value puts it at the bottom.
                BannerPlacer.place(mActivity, banner, mCredentials.getmAdPosition());
                addStatus.onLoaded();
            }

            @Override
            public void onAdFailedToLoad(String error) {
                // The error text is dropped; the host learns only that loading failed.
                addStatus.onFailed();
            }
        });
    }
}
