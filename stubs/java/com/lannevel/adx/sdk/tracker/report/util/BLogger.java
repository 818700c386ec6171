// Replacement for the maker's com.lannevel.adx.sdk BLogger (not available): log lines over Log.
// In the three-argument forms the flag says whether the line is written.
package com.lannevel.adx.sdk.tracker.report.util;

import android.util.Log;

public class BLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, boolean show) {
        if (show) {
            d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, boolean show) {
        if (show) {
            e(tag, msg);
        }
    }
}
