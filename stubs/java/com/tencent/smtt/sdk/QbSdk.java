// Plain stand-in for Tencent's X5 web engine QbSdk (its real package downloads the engine from the
// vendor at run time): no X5 core here, so init reports the core done and the view on the system
// WebView (isX5 false).
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        // Synchronous here; X5's are asynchronous.
        callback.onCoreInitFinished();
        callback.onViewInitFinished(false);
    }
}
