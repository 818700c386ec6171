// Plain stand-in for ByteDance's AppLog (the analytics SDK U-ROI runs on): init has nothing to start here.
package com.bytedance.applog;

import android.content.Context;

public class AppLog {
    /**
     * Does nothing in this stub, unlike AppLog, which starts the analytics SDK.
     */
    public static void init(Context context, InitConfig config) {
    }
}
