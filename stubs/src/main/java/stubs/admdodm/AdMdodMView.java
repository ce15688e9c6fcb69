/*
 * Stand-in for the AdMdodM SDK's ad view, not the SDK itself: it asks no server. An empty
 * publisher id gets no ad; any other gets one, shown as a plain blue bar with the word "Ad".
 */
package stubs.admdodm;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdMdodMView extends TextView {

    public interface AdListener {
        void adReceived();

        void noAdReceived();
    }

    private String publisherId;
    private AdListener adListener;

    public AdMdodMView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(20, 60, 160));
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void requestAd() {
        if (publisherId == null || publisherId.length() == 0)
            adListener.noAdReceived();
        else
            adListener.adReceived();
    }
}
