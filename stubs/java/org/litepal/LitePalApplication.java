// Replacement for LitePal's org.litepal.LitePalApplication (not served here): an Application that
// keeps its context for getContext().
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    public static Context getContext() {
        // Null before construction; LitePal throws.
        return sContext;
    }
}
