// Plain stand-in for TalkingData's TCAgent (analytics SDK; no network here): records what it is
// given in Log.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
    private static final String TAG = "TCAgent";

    public static boolean LOG_ON = true;

    public static void init(Context context, String appId, String channel) {
        Log.i(TAG, "init appId=" + appId + " channel=" + channel);
    }

    public static void setReportUncaughtExceptions(boolean report) {
        Log.i(TAG, "reportUncaughtExceptions=" + report);
    }

    public static void onPageStart(Context context, String pageName) {
        Log.i(TAG, "pageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.i(TAG, "pageEnd " + pageName);
    }
}
