// Replacement for the maker's com.lannevel.adx.sdk ReportHandler (not available): core events are
// written to Log.
package com.lannevel.adx.sdk.tracker;

import android.util.Log;

import java.util.HashMap;

public class ReportHandler {
    private static final String TAG = "ReportHandler";

    public static void onCoreEvent(String eventName, HashMap<String, String> params) {
        Log.i(TAG, eventName + " " + params);
    }
}
