package com.lannevel.union.sdk.report;

import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.loader.UroiReporter;
import com.lannevel.union.sdk.model.AdInfo;

import java.util.HashMap;

/**
 * The union SDK's ad events: each becomes a core event of the adx tracker carrying the ad's (or the
 * slot's) fields. Exposures and clicks also go to U-ROI.
 */
public class AdEventTracker {

    /**
     * A null adInfo gives an empty map, so the event is still sent, only without ad fields.
     */
    static HashMap<String, String> params(AdInfo adInfo) {
        return adInfo == null ? new HashMap<>() : adInfo.toReportParams();
    }

    /**
     * Builds a fresh map each time. A null slot leaves only "sdk" in it.
     */
    static HashMap<String, String> params(UnionAdSlot slot, String sdkName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sdk", sdkName);
        if (slot != null) {
            params.put("slot_id", String.valueOf(slot.getSlotId()));
            params.put("unit_id", slot.getUnitId());
            params.put("app_id", slot.getAppId());
            params.put("ad_count", String.valueOf(slot.getAdCount()));
            params.put("cpm", String.valueOf(slot.getCpm()));
            params.put("wf_sort", slot.getWf_sort());
        }
        return params;
    }

    /**
     * This writes into the map it is given and returns that same map. A null message is kept as a
     * null value.
     */
    static HashMap<String, String> errorParams(HashMap<String, String> params, int code, String message) {
        params.put("code", String.valueOf(code));
        params.put("message", message);
        return params;
    }

    private static void event(String name, AdInfo adInfo) {
        ReportHandler.onCoreEvent(name, params(adInfo));
    }

    public static void reportInit(String sdkName, int result, String message) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sdk", sdkName);
        params.put("result", String.valueOf(result));
        params.put("message", message);
        ReportHandler.onCoreEvent("union_init", params);
    }

    public static void reportRequest(UnionAdSlot slot, String sdkName) {
        ReportHandler.onCoreEvent("union_request", params(slot, sdkName));
    }

    /** A waterfall layer is handed to its network; count is the layers taken so far. */
    public static void trackWaterfallRequest(UnionAdSlot slot, String sdkName, int count) {
        // The map comes fresh from params(slot, sdkName), so adding "count" touches no other
        // event.
        HashMap<String, String> params = params(slot, sdkName);
        params.put("count", String.valueOf(count));
        ReportHandler.onCoreEvent("union_wf_request", params);
    }

    public static void reportFill(AdInfo adInfo) {
        event("union_fill", adInfo);
    }

    public static void reportLoadSuccess(AdInfo adInfo) {
        event("union_ready", adInfo);
    }

    public static void reportExposure(AdInfo adInfo) {
        event("union_exposure", adInfo);
        // Exposures go both to the core tracker and to U-ROI. The boolean tells U-ROI an exposure
        // from a click.
        UroiReporter.reportAdEvent(adInfo, true);
    }

    public static void reportClick(AdInfo adInfo) {
        event("union_click", adInfo);
        UroiReporter.reportAdEvent(adInfo, false);
    }

    public static void reportClose(AdInfo adInfo) {
        event("union_close", adInfo);
    }

    /**
     * duration is in ms. Callers compute it from the time of their own show callback.
     */
    public static void reportShowDuration(AdInfo adInfo, long duration) {
        HashMap<String, String> params = params(adInfo);
        params.put("duration", String.valueOf(duration));
        ReportHandler.onCoreEvent("union_show_duration", params);
    }

    public static void reportVideoComplete(AdInfo adInfo) {
        event("union_video_complete", adInfo);
    }

    public static void reportReward(AdInfo adInfo) {
        event("union_reward", adInfo);
    }

    public static void reportSkip(AdInfo adInfo) {
        event("union_skip", adInfo);
    }

    public static void reportDuplicate(AdInfo adInfo) {
        event("union_duplicate", adInfo);
    }

    public static void reportShowError(AdInfo adInfo, String message) {
        HashMap<String, String> params = params(adInfo);
        params.put("message", message);
        ReportHandler.onCoreEvent("union_show_error", params);
    }

    /** The network's answer to a validity check before a show. */
    public static void reportValidity(Object validity) {
        HashMap<String, String> params = new HashMap<>();
        // String.valueOf turns a null answer into "null", not an error.
        params.put("validity", String.valueOf(validity));
        ReportHandler.onCoreEvent("union_validity", params);
    }

    /** A clicked ad that downloads an app is kept by its key. */
    public static void reportDownloadStart(AdInfo adInfo) {
        event("union_download_start", adInfo);
    }

    /** A kept download ad is removed. */
    public static void reportDownloadComplete(AdInfo adInfo) {
        event("union_download_complete", adInfo);
    }

    /** An error keyed by slot id: 60001 no slot, 60006 network not initialised, 60008 no ad, 60007 load failed. */
    public static void reportError(long slotId, String sdkName, int code, String message) {
        HashMap<String, String> params = new HashMap<>();
        params.put("slot_id", String.valueOf(slotId));
        params.put("sdk", sdkName);
        ReportHandler.onCoreEvent("union_error", errorParams(params, code, message));
    }

    /** An error of a slot's request: 60007 load failed, 60009 play failed. */
    public static void reportSlotError(UnionAdSlot slot, String sdkName, int code, String message) {
        ReportHandler.onCoreEvent("union_error", errorParams(params(slot, sdkName), code, message));
    }
}
