/*
 * Stand-in for the AdColony SDK, not the SDK itself: it asks no server. A request with an empty
 * app id or zone id is not filled; any other is.
 */
package stubs.adcolony;

public class AdColonyAd {

    public interface Listener {
        void onFilled();

        void onNotFilled();
    }

    public static void requestInterstitial(String appId, String zoneId, Listener listener) {
        if (appId == null || appId.length() == 0 || zoneId == null || zoneId.length() == 0)
            listener.onNotFilled();
        else
            listener.onFilled();
    }
}
