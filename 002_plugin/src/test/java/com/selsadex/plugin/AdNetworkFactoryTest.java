/*
 * Checks under Robolectric that AdNetworkFactory maps each network constant from 0 to 3 to its
 * class and rejects other values. It also checks that each network reports its outcome, and that
 * banners appear only on success and at the asked position. Loads within one test share that
 * instance's activity, so their banners accumulate in content.
 */
package com.selsadex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selsadex.plugin.adnetworks.AdColonyNetwork;
import com.selsadex.plugin.adnetworks.AdMdodMNetwork;
import com.selsadex.plugin.adnetworks.AdMobNetwrok;
import com.selsadex.plugin.adnetworks.AdVungleNetwork;
import com.selsadex.plugin.factories.AdNetworkFactory;
import com.selsadex.plugin.interfaces.AddStatus;
import com.selsadex.plugin.model.Credentials;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdNetworkFactoryTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ViewGroup content = activity.findViewById(android.R.id.content);

    /** What the network told the host. */
    private List<String> load(Credentials credentials) {
        // Read as soon as loadAd returns, so only callbacks made before then are seen.
        final List<String> told = new ArrayList<>();
        AdNetworkFactory.getAdNetwork(activity, credentials).loadAd(new AddStatus() {
            @Override
            public void onLoaded() {
                told.add("onLoaded");
            }

            @Override
            public void onFailed() {
                told.add("onFailed");
            }
        });
        return told;
    }

    private int bannerGravity(int index) {
        // Banners are added with FrameLayout.LayoutParams, so the cast holds for the children
        // placed here.
        return ((FrameLayout.LayoutParams) content.getChildAt(index).getLayoutParams()).gravity;
    }

    @Test
    public void picksNetworkByConstant() {
        assertEquals(AdMobNetwrok.class, AdNetworkFactory.getAdNetwork(activity, new Credentials(0, "id", 0)).getClass());
        assertEquals(AdColonyNetwork.class, AdNetworkFactory.getAdNetwork(activity, new Credentials(1, "id", 0)).getClass());
        assertEquals(AdMdodMNetwork.class, AdNetworkFactory.getAdNetwork(activity, new Credentials(2, "id", 0)).getClass());
        assertEquals(AdVungleNetwork.class, AdNetworkFactory.getAdNetwork(activity, new Credentials(3, "id", 0)).getClass());
        // An unknown constant throws rather than returning a network.
        assertThrows(UnsupportedOperationException.class,
                () -> AdNetworkFactory.getAdNetwork(activity, new Credentials(4, "id", 0)));
    }

    @Test
    public void loadedAdIsReportedWithBannerAtAskedPosition() {
        assertEquals(List.of("onLoaded"), load(new Credentials(0, "admob-unit", 1)));
        assertEquals(List.of("onLoaded"), load(new Credentials(2, "publisher", 0)));
        // The five-argument form supplies the zone id that AdColonyAd needs.
        assertEquals(List.of("onLoaded"), load(new Credentials(1, "app", 0, "zone", "")));
        assertEquals(List.of("onLoaded"), load(new Credentials(3, "app", 0)));

        // Only the two banner networks add views. The first sits at the bottom (position 1) and
        // the second at the top (position 0).
        assertEquals(2, content.getChildCount());
        assertEquals(Gravity.BOTTOM, bannerGravity(0));
        assertEquals(Gravity.TOP, bannerGravity(1));
    }

    @Test
    public void failedLoadIsReportedWithoutBanner() {
        // The three-argument form leaves no zone id, so the request isn't filled.
        assertEquals(List.of("onFailed"), load(new Credentials(1, "app", 0)));
        assertEquals(List.of("onFailed"), load(new Credentials(0, "", 1)));
        // Neither failure placed a view.
        assertEquals(0, content.getChildCount());
    }
}
