package com.selsadex.plugin.adnetworks;

import android.app.Activity;

import com.selsadex.plugin.interfaces.AddStatus;
import com.selsadex.plugin.model.Credentials;

/**
 * An ad network, built for the host's activity with its credentials.
 */
public abstract class AdNetwork {

    protected Activity mActivity;
    protected Credentials mCredentials;

    public AdNetwork(Activity _activity, Credentials _credentials) {
        this.mActivity = _activity;
        this.mCredentials = _credentials;
    }

    /**
     * Loads an ad with the credentials and tells addStatus whether it loaded.
     */
    public abstract void loadAd(AddStatus addStatus);
}
