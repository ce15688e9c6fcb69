/*
 * Builds credentials from system properties, defaulting to network 0, an empty id, position 0 and
 * an empty zone id. It validates them before any network is created, then loads through the
 * factory. Finally it lists each banner left in the activity's content as top or bottom.
 */
package com.selsadex.plugin;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selsadex.plugin.factories.AdNetworkFactory;
import com.selsadex.plugin.interfaces.AddStatus;
import com.selsadex.plugin.model.Credentials;
import com.selsadex.plugin.utils.CredentialValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the host's part: loads an ad with the credentials given as -Dnetwork, -Did, -Dposition and
 * -DzoneId and prints what the plugin tells it. Run as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {

    @Test
    public void loadAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Integer.getInteger returns the default when the property is missing or isn't a number.
        Credentials credentials = new Credentials(Integer.getInteger("network", 0), System.getProperty("id", ""),
                Integer.getInteger("position", 0), System.getProperty("zoneId", ""), "");
        try {
            CredentialValidator.creaditional(credentials);
        } catch (IllegalStateException e) {
            System.out.println(e.getMessage());
            // Stops after printing the validator's message, so invalid credentials never reach the
            // factory.
            return;
        }
        AdNetworkFactory.getAdNetwork(activity, credentials).loadAd(new AddStatus() {
            @Override
            public void onLoaded() {
                System.out.println("onLoaded");
            }

            @Override
            public void onFailed() {
                System.out.println("onFailed");
            }
        });
        // Read after loadAd returns, so only banners placed by then are listed.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            int gravity = ((FrameLayout.LayoutParams) content.getChildAt(i).getLayoutParams()).gravity;
            // Any gravity other than TOP prints as bottom.
            System.out.println("banner at the " + (gravity == Gravity.TOP ? "top" : "bottom") + " of the activity");
        }
    }
}
