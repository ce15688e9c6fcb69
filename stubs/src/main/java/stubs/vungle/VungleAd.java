/*
 * Stand-in for the Vungle SDK, not the SDK itself: it asks no server. An empty app id fails to
 * load; any other loads.
 */
package stubs.vungle;

public class VungleAd {

    public interface Listener {
        void onAdLoad();

        void onError(String reason);
    }

    public static void load(String appId, Listener listener) {
        if (appId == null || appId.length() == 0)
            listener.onError("no app id");
        else
            listener.onAdLoad();
    }
}
