/*
 * Reports preload errors as "union_preload_error" core events, built with the same params helpers
 * as AdEventTracker's "union_error", so the two differ only in event name.
 */
package com.lannevel.union.sdk.report;

import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.union.sdk.UnionAdSlot;

import java.util.HashMap;

/** Errors of preloads (cache fills), reported apart from the errors of requests made for a show. */
public class AdErrorReporter {

    public static void reportError(long slotId, String sdkName, int code, String message) {
        HashMap<String, String> params = new HashMap<>();
        params.put("slot_id", String.valueOf(slotId));
        params.put("sdk", sdkName);
        ReportHandler.onCoreEvent("union_preload_error", AdEventTracker.errorParams(params, code, message));
    }

    /**
     * A null slot yields only sdk, code and message; otherwise the slot's ids, ad count, cpm and
     * wf_sort go along too.
     */
    public static void reportSlotError(UnionAdSlot slot, String sdkName, int code, String message) {
        ReportHandler.onCoreEvent("union_preload_error",
                AdEventTracker.errorParams(AdEventTracker.params(slot, sdkName), code, message));
    }
}
