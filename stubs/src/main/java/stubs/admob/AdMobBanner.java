/*
 * Stand-in for the AdMob SDK's banner, not the SDK itself: it asks no server. An empty ad unit id
 * fails; any other loads, and the banner is a plain green bar with the word "Ad".
 */
package stubs.admob;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdMobBanner extends TextView {

    public interface Listener {
        void onAdLoaded();

        void onAdFailedToLoad(String error);
    }

    private final String adUnitId;

    public AdMobBanner(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0, 110, 50));
    }

    public void loadAd(Listener listener) {
        if (adUnitId == null || adUnitId.length() == 0)
            listener.onAdFailedToLoad("no ad unit id");
        else
            listener.onAdLoaded();
    }
}
