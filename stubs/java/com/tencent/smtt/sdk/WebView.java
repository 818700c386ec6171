// Plain stand-in for the X5 web engine's com.tencent.smtt.sdk.WebView: only the crash message that
// Bugly's callback asks for; with no X5 core loaded there is none.
package com.tencent.smtt.sdk;

import android.content.Context;

public class WebView {
    public static String getCrashExtraMessage(Context context) {
        return "";
    }
}
