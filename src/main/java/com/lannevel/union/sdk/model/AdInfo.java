/*
 * Builds one AdInfo per loaded ad from the ad object of each network SDK, lets loaders fill in
 * request and waterfall fields through setters, and turns the result into report parameters. The
 * factory methods differ only in the network name they record, whether they read the app package
 * as the download key, and which of ad type, price, ticket or video duration they fill; all of
 * them go through of. slotId and unitId are fixed at construction, and every other field keeps its
 * Java default or empty string until set. toReportParams and getLogInfo read the current state, so
 * a value set after a report is not in that report.
 */
package com.lannevel.union.sdk.model;

import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.lannevel.adx.sdk.ad.AdxRewardVideoAd;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;

import java.util.HashMap;
import java.util.Map;

/**
 * One loaded ad as the reports see it: the slot and unit it came from, the network and what the
 * network said of it (ticket, price, video duration, the app it downloads), and the waterfall layer
 * that loaded it.
 */
public class AdInfo {
    /** Ad type of rewarded videos (UroiReporter reports only these). */
    public static final int AD_TYPE_REWARD_VIDEO = 3;

    private final long slotId;
    private final String unitId;
    private long originSlotId;
    /**
     * Starts empty rather than null, so string comparisons and getLogInfo have a value before a
     * factory sets the network name.
     */
    private String sdkName = "";
    private int adType;
    /**
     * Empty rather than null when the network gave none; see ticketOf.
     */
    private String ticket = "";
    /**
     * Network eCPM. Stays 0 unless the factory reads getECPM, which only GDT rewarded video and
     * Kuaishou full-screen and rewarded video do.
     */
    private int price;
    private long videoDuration;
    /**
     * Null for Kuaishou, adx and Pangle draw ads and for a null GDT or Baidu ad, so isDownloadType
     * is false for them.
     */
    private String downloadKey;
    private int expressType;
    private String traceId;
    private String appInfo;
    private String webInfo;
    private String template;
    private float expressViewWidth;
    private float expressViewHeight;
    /**
     * Set by the loader; kept apart from price, which comes from the network.
     */
    private int cpm;
    private String wfSwitch;
    private String wfSort;
    private int validTime;
    private String subType;
    private long fetchDuration;
    private int reqCount;
    private int retryCount;
    private boolean force;
    private int screenType;
    private String sourceUnitId;
    private String appId;
    private String channel;
    private String cacheId;
    private String priority;
    private long cacheTime;
    private String dsp = "";

    public AdInfo(long slotId, String unitId) {
        this.slotId = slotId;
        this.unitId = unitId;
    }

    /**
     * Every factory starts here. Fields it does not set keep their defaults until the factory or a
     * loader sets them.
     */
    private static AdInfo of(long slotId, String unitId, String sdkName, String downloadKey) {
        AdInfo adInfo = new AdInfo(slotId, unitId);
        adInfo.sdkName = sdkName;
        adInfo.downloadKey = downloadKey;
        return adInfo;
    }

    /**
     * Yields empty string when the map or its entry is null, otherwise the entry's string form, so
     * ticket is never null.
     */
    private static String ticketOf(Map<String, Object> mediaExtraInfo) {
        Object ticket = mediaExtraInfo == null ? null : mediaExtraInfo.get("");
        return ticket == null ? "" : String.valueOf(ticket);
    }

    // GDT ads

    public static AdInfo fromSplash(long slotId, String unitId, SplashAD ad) {
        // The GDT factories accept a null ad and then record no download key.
        return of(slotId, unitId, "gdt", ad == null ? null : ad.getAppPackage());
    }

    public static AdInfo fromExpressView(long slotId, String unitId, NativeExpressADView ad) {
        return of(slotId, unitId, "gdt", ad == null ? null : ad.getAppPackage());
    }

    public static AdInfo fromNativeData(long slotId, String unitId, NativeUnifiedADData ad) {
        return of(slotId, unitId, "gdt", ad == null ? null : ad.getAppPackage());
    }

    /**
     * Recorded the same way as a native ad; isVideo does not change the result.
     */
    public static AdInfo fromDrawData(long slotId, String unitId, boolean isVideo, NativeUnifiedADData ad) {
        return fromNativeData(slotId, unitId, ad);
    }

    public static AdInfo fromInterstitial(long slotId, String unitId, UnifiedInterstitialAD ad, boolean fullScreen) {
        AdInfo adInfo = of(slotId, unitId, "gdt", ad == null ? null : ad.getAppPackage());
        // Only GDT interstitials fill video duration; every other factory leaves it 0.
        adInfo.videoDuration = ad == null ? 0 : ad.getVideoDuration();
        return adInfo;
    }

    public static AdInfo fromRewardVideo(long slotId, String unitId, RewardVideoAD ad) {
        AdInfo adInfo = of(slotId, unitId, "gdt", ad == null ? null : ad.getAppPackage());
        adInfo.adType = AD_TYPE_REWARD_VIDEO;
        // A getECPM of 1500 makes the report's price "1500" and the log line show price=1500.
        adInfo.price = ad == null ? 0 : ad.getECPM();
        return adInfo;
    }

    // Pangle ("tt") ads

    public static AdInfo create(long slotId, String unitId, TTSplashAd ad) {
        // Unlike the GDT factories, the Pangle ones call the ad directly, so they need a non-null
        // ad.
        return of(slotId, unitId, "tt", ad.getAppPackage());
    }

    public static AdInfo create(long slotId, String unitId, int expressType, TTNativeExpressAd ad) {
        AdInfo adInfo = of(slotId, unitId, "tt", ad.getAppPackage());
        adInfo.expressType = expressType;
        return adInfo;
    }

    public static AdInfo create(long slotId, String unitId, TTFeedAd ad) {
        return of(slotId, unitId, "tt", ad.getAppPackage());
    }

    public static AdInfo create(long slotId, String unitId, TTDrawFeedAd ad) {
        // No download key here, so Pangle draw ads never count as download ads.
        return of(slotId, unitId, "tt", null);
    }

    public static AdInfo create(long slotId, String unitId, TTFullScreenVideoAd ad) {
        AdInfo adInfo = of(slotId, unitId, "tt", ad.getAppPackage());
        // Only Pangle full-screen and rewarded videos carry a ticket.
        adInfo.ticket = ticketOf(ad.getMediaExtraInfo());
        return adInfo;
    }

    public static AdInfo create(long slotId, String unitId, TTRewardVideoAd ad) {
        AdInfo adInfo = of(slotId, unitId, "tt", ad.getAppPackage());
        adInfo.adType = AD_TYPE_REWARD_VIDEO;
        adInfo.ticket = ticketOf(ad.getMediaExtraInfo());
        return adInfo;
    }

    // Baidu ads

    public static AdInfo create(long slotId, String unitId, NativeResponse ad) {
        return of(slotId, unitId, "baidu", ad.getAppPackage());
    }

    public static AdInfo create(long slotId, String unitId, RewardVideoAd ad) {
        // This Baidu factory tolerates a null ad; the native one above does not.
        AdInfo adInfo = of(slotId, unitId, "baidu", ad == null ? null : ad.getAppPackage());
        adInfo.adType = AD_TYPE_REWARD_VIDEO;
        return adInfo;
    }

    // Kuaishou ("ks") ads

    public static AdInfo create(long slotId, String unitId, KsFeedAd ad) {
        // Kuaishou ads never get a download key, so a click on one reports only the click and
        // caches nothing.
        return of(slotId, unitId, "ks", null);
    }

    public static AdInfo create(long slotId, String unitId, KsInterstitialAd ad) {
        return of(slotId, unitId, "ks", null);
    }

    public static AdInfo create(long slotId, String unitId, KsSplashScreenAd ad) {
        return of(slotId, unitId, "ks", null);
    }

    public static AdInfo create(long slotId, String unitId, KsFullScreenVideoAd ad) {
        AdInfo adInfo = of(slotId, unitId, "ks", null);
        // getECPM is called on the ad, so the ad must not be null.
        adInfo.price = ad.getECPM();
        return adInfo;
    }

    public static AdInfo create(long slotId, String unitId, KsRewardVideoAd ad) {
        AdInfo adInfo = of(slotId, unitId, "ks", null);
        adInfo.adType = AD_TYPE_REWARD_VIDEO;
        adInfo.price = ad.getECPM();
        return adInfo;
    }

    // The adx SDK's own ads, under their ev_id ("adx", "ctest")

    public static AdInfo create(long slotId, String unitId, AdxRewardVideoAd ad) {
        // The network name is whatever getEvId returns rather than a fixed string.
        AdInfo adInfo = of(slotId, unitId, ad.getEvId(), null);
        adInfo.adType = AD_TYPE_REWARD_VIDEO;
        return adInfo;
    }

    /** Every field, as the reports send them. */
    public HashMap<String, String> toReportParams() {
        // A new map on each call. Numbers and booleans go in through String.valueOf, for example
        // force false becomes "false", while string fields never set go in as null values, which
        // HashMap allows.
        HashMap<String, String> params = new HashMap<>();
        params.put("slot_id", String.valueOf(slotId));
        params.put("unit_id", unitId);
        params.put("source_unit_id", sourceUnitId);
        params.put("sdk", sdkName);
        params.put("ad_type", String.valueOf(adType));
        params.put("express_type", String.valueOf(expressType));
        params.put("ticket", ticket);
        params.put("price", String.valueOf(price));
        params.put("cpm", String.valueOf(cpm));
        params.put("trace_id", traceId);
        params.put("app_id", appId);
        params.put("channel", channel);
        params.put("cache_id", cacheId);
        params.put("priority", priority);
        params.put("wf_sort", wfSort);
        params.put("wf_switch", wfSwitch);
        params.put("valid_time", String.valueOf(validTime));
        params.put("fetch_duration", String.valueOf(fetchDuration));
        params.put("req_count", String.valueOf(reqCount));
        params.put("retry_count", String.valueOf(retryCount));
        params.put("force", String.valueOf(force));
        params.put("sub_type", subType);
        params.put("cache_time", String.valueOf(cacheTime));
        params.put("download_key", downloadKey);
        params.put("app_info", appInfo);
        params.put("web_info", webInfo);
        return params;
    }

    public String getLogInfo() {
        // One line for logs, for example "ks slot=12 unit=u1 cpm=0 price=800 fetch=35".
        return sdkName + " slot=" + slotId + " unit=" + unitId + " cpm=" + cpm + " price=" + price
                + " fetch=" + fetchDuration;
    }

    public long getSlotId() {
        return slotId;
    }

    public String getUnitId() {
        return unitId;
    }

    /** The slot this ad stands in for when it was loaded on the bidding slot; 0 otherwise. */
    public long getOriginSlotId() {
        return originSlotId;
    }

    public String getSdkName() {
        return sdkName;
    }

    /**
     * Package-private, so only classes in the model package can change the network name after
     * creation.
     */
    void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    public int getAdType() {
        return adType;
    }

    void setAdType(int adType) {
        this.adType = adType;
    }

    public String getTicket() {
        return ticket;
    }

    public int getPrice() {
        return price;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    /** An ad that downloads an app (the network named the app). */
    public boolean isDownloadType() {
        // A null key and an empty key both count as no download.
        return downloadKey != null && !downloadKey.isEmpty();
    }

    /** The app the ad downloads: the key it is kept under once clicked. */
    public String getDownloadKey() {
        return downloadKey;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public void setWebInfo(String webInfo) {
        this.webInfo = webInfo;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setExpressViewWidth(float expressViewWidth) {
        this.expressViewWidth = expressViewWidth;
    }

    public void setExpressViewHeight(float expressViewHeight) {
        this.expressViewHeight = expressViewHeight;
    }

    public void setCpm(int cpm) {
        this.cpm = cpm;
    }

    public void setWfSwitch(String wfSwitch) {
        this.wfSwitch = wfSwitch;
    }

    public void setWfSort(String wfSort) {
        this.wfSort = wfSort;
    }

    public void setValidTime(int validTime) {
        this.validTime = validTime;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public long getFetchDuration() {
        return fetchDuration;
    }

    public void setFetchDuration(long fetchDuration) {
        this.fetchDuration = fetchDuration;
    }

    public void setReqCount(int reqCount) {
        this.reqCount = reqCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public int getScreenType() {
        return screenType;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public void setSourceUnitId(String sourceUnitId) {
        this.sourceUnitId = sourceUnitId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    /**
     * RewardAdCallbacks.onShow calls this with the wrapper's cache time just before the exposure
     * report.
     */
    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public String getDsp() {
        return dsp;
    }
}
