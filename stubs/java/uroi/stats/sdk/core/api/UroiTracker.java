// Plain stand-in for the U-ROI ad statistics SDK's UroiTracker: these machines can't reach its servers, so a report
// is written to the log.
package uroi.stats.sdk.core.api;

import android.content.Context;
import android.util.Log;

import uroi.stats.sdk.core.api.event.ad.model.UroiEventRecord;

public class UroiTracker {
    public static void init(Context context, String appId) {
    }

    public static void setDebugEnabled(boolean debug) {
    }

    public static void report(UroiEventRecord record) {
        Log.d("UroiTracker", record.toString());
    }
}
