package com.selsadex.plugin.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BannerPlacer {

    /**
     * Stands the banner over the activity's content, at the top for ad position 0 and at the
     * bottom for 1.
     */
    public static void place(Activity activity, View banner, int adPosition) {
        int gravity = adPosition == 0 ? Gravity.TOP : Gravity.BOTTOM;
        activity.addContentView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }
}
