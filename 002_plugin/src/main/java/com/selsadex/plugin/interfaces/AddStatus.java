/*
 * Callback pair that reports whether an ad finished loading or failed.
 */
package com.selsadex.plugin.interfaces;

public interface AddStatus {
    void onLoaded();
    void onFailed();
}
