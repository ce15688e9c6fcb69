/*
 * Writes debug and info lines tagged with the caller's simple class name, so caller must not be
 * null.
 */
package com.galbebex.android.utils;

import android.util.Log;

/**
 * Logs under the caller's class name.
 */
public class GalbeBexLogger {

    public static void d(Object caller, String message) {
        Log.d(caller.getClass().getSimpleName(), message);
    }

    public static void i(Object caller, String message) {
        Log.i(caller.getClass().getSimpleName(), message);
    }
}
