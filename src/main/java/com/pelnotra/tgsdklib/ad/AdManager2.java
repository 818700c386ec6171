/*
 * Runs a singleton ad lifecycle: init wires an AdRequester and a VideoDownloader to this class's
 * two callbacks, preload fetches an id on a background task and then requests a creative list, and
 * each response's creatives are downloaded one at a time into alternating cache files. Request and
 * download failures retry on a main-looper handler with growing delays until a retry count passes
 * five. isAdReady checks expiry and the cached file at playIndex, while showAd opens the player
 * and at once prefetches the next creative. The on* hooks fire listener callbacks and tracking
 * URLs, and all list and counter state lives in the shared AdStore.
 */
package com.pelnotra.tgsdklib.ad;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelnotra.tgsdklib.AdListener;
import com.pelnotra.tgsdklib.SdkContext;
import com.pelnotra.tgsdklib.TGVideoActivity;
import com.pelnotra.tgsdklib.TGWebActivity;
import com.pelnotra.tgsdklib.download.PreloadCallback;
import com.pelnotra.tgsdklib.download.VideoDownloader;
import com.pelnotra.tgsdklib.util.AppUtils;
import com.pelnotra.tgsdklib.util.DeviceInfo;
import com.pelnotra.tgsdklib.request.AdRequester;
import com.pelnotra.tgsdklib.request.ResponseCallback;
import com.pelnotra.tgsdklib.request.TrackingEvent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager2 {
    /**
     * Lazily created without locking; getInstance and init both assign it, and the callbacks read
     * and write this class's fields through it.
     */
    private static AdManager2 instance;

    private AdListener listener;

    private AdRequester adRequester;

    /**
     * Set by init; while true, later init calls return the existing instance unchanged, keeping
     * the first listener.
     */
    private boolean initialized = false;

    private VideoDownloader downloader;

    private boolean preloaded = false;

    /**
     * Set by the first successful response that reaches handleResponse, so preloadSuccess fires
     * once until a request error clears it again.
     */
    private boolean preloading = false;

    /**
     * Set true by a download's onSuccess and cleared by onStart, prepareCurrentAd and failing
     * isAdReady checks; isAdReady returns it once its file checks pass.
     */
    private boolean adReady = false;

    /**
     * True from a download's onStart until its onSuccess; while set, isAdReady won't skip past a
     * missing cached file.
     */
    private boolean loading = false;

    /**
     * Main-looper handler created on the first retry and shared by the request and download retry
     * paths, so every retried load runs on the main thread.
     */
    private Handler handler;

    public static AdManager2 getInstance() {
        if (instance == null) {
            instance = new AdManager2();
        }
        return instance;
    }

    /**
     * Only a call made before initialization stores the listener and builds the requester and
     * downloader, both bound to the activity SdkContext holds at that moment and to this class's
     * callbacks.
     */
    public static AdManager2 init(AdListener listener) {
        if (instance == null || !instance.initialized) {
            instance = getInstance();
            instance.initialized = true;
            instance.listener = listener;
            if (null == instance.adRequester) {
                instance.adRequester = new AdRequester(SdkContext.getInstance().activityRef.get(), instance.requestCallback);
            }
            if (null == instance.downloader) {
                instance.downloader = new VideoDownloader(SdkContext.getInstance().activityRef.get(), instance.downloadCallback);
            }
        }
        return instance;
    }

    public void preload() {
        // preloaded is set before the request runs, so any later call only logs until a response,
        // or giving up after failed requests, clears the flag.
        if (!preloading && !preloaded) {
            instance.preloaded = true;
            requestPreload(SdkContext.getInstance().activityRef.get());
        } else {
            AppUtils.log(preloading ? "Already Preload" : "Is Preloading, Please Wait");
        }
    }

    /**
     * The id lookup runs in doInBackground off the main thread; onPostExecute, back on the main
     * thread, stores it and sends the request, so the request always follows the lookup, even a
     * failed one.
     */
    private void requestPreload(final Activity activity) {
        try {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String adId = "";
                    try {
                        // Any lookup failure is logged and leaves the id empty, so SdkContext
                        // keeps its previous adId.
                        adId = DeviceInfo.getInstance(activity.getApplicationContext()).getAdId();
                    } catch (Exception e) {
                        AppUtils.log(e.getLocalizedMessage());
                    }
                    return adId;
                }

                @Override
                protected void onPostExecute(String adId) {
                    if(!TextUtils.isEmpty(adId)){
                        SdkContext.getInstance().adId = adId;
                    }
                    // Built here if init never created it, using the activity passed to
                    // requestPreload.
                    if (null == instance.adRequester) {
                        instance.adRequester = new AdRequester(activity, instance.requestCallback);
                    }
                    instance.adRequester.request("0");
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request outcomes: success resets the retry count and parses the response; error clears the
     * stored ad and schedules a new request.
     */
    private ResponseCallback requestCallback = new ResponseCallback() {
        // Consecutive request failures; only this callback's onSuccess resets it.
        int retryCount = 0;

        @Override
        public void onSuccess(JSONObject response) {
            retryCount = 0;
            handleResponse(response);
        }

        @Override
        public void onError(String error) {
            // The default covers retryCount 4 and 5; e.g. the third consecutive error (retryCount
            // 2) waits five minutes before requesting again.
            long preloadedTime = 10 * 60 * 1000;
            try {
                // Clearing creatives here makes the delayed loadNextCreative take its request
                // branch instead of downloading.
                resetState();
                instance.preloading = false;
                // preloaded stays true while a retry is pending, so preload calls only log instead
                // of starting a second request chain.
                instance.preloaded = true;

                // 失败次数越多，重试间隔越长
                switch (retryCount) {
                    case 0:
                        preloadedTime = 60 * 1000;
                        break;
                    case 1:
                        preloadedTime = 2 * 60 * 1000;
                        break;
                    case 2:
                        preloadedTime = 5 * 60 * 1000;
                        break;
                    case 3:
                        preloadedTime = 10 * 60 * 1000;
                        break;
                }
                // Errors with count 0 through 5 schedule a retry, six in all; the seventh
                // consecutive error reports dataError and stops.
                if (retryCount > 5) {
                    // Given up: the next preload requests again.
                    instance.preloaded = false;
                    if (instance.listener != null) {
                        instance.listener.dataError(error);
                    }
                    return;
                }
                ++retryCount;

                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }

                // With creatives cleared, loadNextCreative resets the counters and calls
                // adRequester.request again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNextCreative();
                    }
                }, preloadedTime);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Download outcomes: start and success update readiness flags, cachedPaths and counters;
     * failure re-downloads the same creative after a delay, since loadedCount only advances on
     * success.
     */
    private PreloadCallback downloadCallback = new PreloadCallback() {
        // Consecutive download failures; onSuccess sets it to 1, not 0, so after any success the
        // next failure waits one minute instead of retrying at once.
        int retryCount = 0;
        AdStore adStore = AdStore.getInstance();

        @Override
        public void onStart() {
            instance.adReady = false;
            instance.loading = true;
            if (instance.listener != null) {
                instance.listener.adWillLoad();
            }
            // A download at index 0 begins a new list, so the previous list's paths are dropped
            // and cachedPaths indices line up with creative indices again.
            if (adStore.loadedCount == 0) {
                adStore.cachedPaths = "";
            }
            // LOADBEGIN looks up the creative at loadedCount, the one now downloading.
            trackEvent(TrackingEvent.LOADBEGIN);
        }

        @Override
        public void onProgress(double progress) {

        }

        @Override
        public void onFailure(int type) {
            // The default covers retryCount 4 and 5; e.g. the first failure retries at once (0 ms)
            // and the fourth (retryCount 3) after five minutes.
            long preloadedtime = 10 * 60 * 1000;
            // The reason text only reaches the listener when retries run out; an unknown type
            // keeps the bare prefix.
            String reason = "Download failed\uff1a";
            switch (type) {
                case 1:
                    reason = reason + "device error";
                    break;
                case 2:
                    reason = reason + "http error";
                    break;
                case 3:
                    reason = reason + "data error";
            }
            switch (retryCount) {
                case 0:
                    preloadedtime = 0;
                    break;
                case 1:
                    preloadedtime = 1 * 60 * 1000;
                    break;
                case 2:
                    preloadedtime = 2 * 60 * 1000;
                    break;
                case 3:
                    preloadedtime = 5 * 60 * 1000;
                    break;
            }
            // Failures with count 0 through 5 retry; the seventh in a row tracks LOADFAIL for the
            // creative at loadedCount and reports dataError.
            if (retryCount > 5) {
                trackEvent(TrackingEvent.LOADFAIL);
                if (instance.listener != null) {
                    instance.listener.dataError(reason);
                }
                return;
            }
            ++retryCount;

            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadNextCreative();
                }
            }, preloadedtime);
        }

        @Override
        public void onSuccess(String path) {
            try {
                retryCount = 1;
                instance.loading = false;
                instance.adReady = true;
                if (instance.listener != null) {
                    instance.listener.adDidLoad();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 在两个缓存文件 (1 和 2) 之间交替
            adStore.slot = 3 - adStore.slot;
            // playIndex points at the creative just downloaded, whose path is the entry appended
            // next; e.g. the first success sets playIndex 0 and cachedPaths to its path, then
            // loadedCount to 1.
            adStore.playIndex = adStore.loadedCount;
            adStore.cachedPaths = !TextUtils.isEmpty(adStore.cachedPaths) ? adStore.cachedPaths + "," + path : path;
            ++adStore.loadedCount;
            // Tracked after the increment, so trackEvent reads creative loadedCount - 1, the one
            // that finished.
            trackEvent(TrackingEvent.LOADSUCCESS);
        }
    };

    /**
     * Turns a request response into either an error retry or a new creative list whose first
     * creative is downloaded at once.
     */
    private void handleResponse(JSONObject response) {
        if (response != null) {
            String error = null;
            try {
                // JSONObject.opt returns null when the key is absent, so toString throws and the
                // catch leaves error null; such a response takes the success path.
                String errorValue = response.opt("error").toString();
                if (!TextUtils.isEmpty(errorValue)) {
                    error = errorValue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(error)) {
                if (instance.requestCallback != null) {
                    // Routed through the request callback so a server-reported error retries with
                    // the same backoff as a failed request.
                    instance.requestCallback.onError(error);
                }
            } else {
                // preloadSuccess fires only on the first successful response after a request
                // error, since preloading stays true afterwards.
                if (!preloading && instance.listener != null) {
                    instance.preloading = true;
                    instance.preloaded = false;
                    instance.listener.preloadSuccess();
                }
                JSONArray creatives = response.optJSONArray("creatives");
                // A missing or empty creatives array leaves the stored list and counters
                // untouched.
                if (creatives != null && creatives.length() > 0) {
                    AdStore store = AdStore.getInstance();
                    store.creatives = creatives;
                    // Counters restart at 0 so the first creative downloads now and its path
                    // becomes entry 0 of cachedPaths.
                    store.loadedCount = 0;
                    store.playIndex = 0;
                    JSONObject data = AdStore.getInstance().creatives.optJSONObject(0);
                    store.expirationTime = data.optString("expirationTime");
                    String mediaUrl = data.optJSONObject("linear").optString("mediaFile");
                    try {
                        // The media URL is URL-decoded as UTF-8 before it is handed to the
                        // downloader.
                        String decodedUrl = URLDecoder.decode(mediaUrl, "UTF-8");
                        if (instance.downloader != null) {
                            instance.downloader.download(decodedUrl, buildFileName());
                        } else {
                            instance.downloader = new VideoDownloader(SdkContext.getInstance().activityRef.get(), instance.downloadCallback);
                            instance.downloader.download(decodedUrl, buildFileName());
                        }
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Moves the creative at playIndex into linearAd and companionAd, records it as prevIndex, and
     * points playIndex at loadedCount, the next creative to play.
     */
    private void prepareCurrentAd() {
        instance.adReady = false;
        if (AdStore.getInstance().creatives == null) {
            if (instance.listener != null) {
                instance.listener.dataError("data parse error");
            }
            return;
        }
        JSONObject currentAd = AdStore.getInstance().creatives.optJSONObject(AdStore.getInstance().playIndex);
        if (currentAd == null) {
            if (instance.listener != null) {
                instance.listener.dataError("data parse error");
            }
            return;
        }
        AdStore.getInstance().linearAd = currentAd.optJSONObject("linear");
        AdStore.getInstance().companionAd = currentAd.optJSONObject("companion");
        // Snapshot of the paths at show time, since the prefetch that showAd starts next can
        // append to or clear cachedPaths.
        AdStore.getInstance().lastCachedPaths = AdStore.getInstance().cachedPaths;
        AdStore.getInstance().prevIndex = AdStore.getInstance().playIndex;
        AdStore.getInstance().playIndex = AdStore.getInstance().loadedCount;
        // START is tracked only after linearAd is set, because trackEvent reads play events from
        // it.
        trackEvent(TrackingEvent.START);

        JSONObject linear = AdStore.getInstance().linearAd;
        JSONObject companion = AdStore.getInstance().companionAd;
        if ((linear != null && !TextUtils.isEmpty(linear.optString("appStorePackageName")))
            || (companion != null && !TextUtils.isEmpty(companion.optString("appStorePackageName")))) {
            // The companion's package name wins, and without one the linear's is checked; e.g.
            // linear "a" with an empty companion checks "a".
            String linearPackageName = (linear != null && !TextUtils.isEmpty(linear.optString("appStorePackageName")))
                ? linear.optString("appStorePackageName") : "";
            String companionPackageName = (companion != null && !TextUtils.isEmpty(companion.optString("appStorePackageName")))
                ? companion.optString("appStorePackageName") : linearPackageName;
            // hasAppStore only changes when some package name exists; otherwise it keeps the value
            // from an earlier ad.
            AdStore.getInstance().hasAppStore = AppUtils.isAppInstalled(SdkContext.getInstance().activityRef.get(), companionPackageName);
        }
    }

    /**
     * While creatives remain to download, the creative at loadedCount is downloaded. Otherwise
     * counters reset and a new ad is requested. Example: with 3 creatives, loadedCount 2 downloads,
     * loadedCount 3 requests.
     */
    private void loadNextCreative() {
        AdStore store = AdStore.getInstance();
        if (null != store.creatives && store.loadedCount < store.creatives.length()) {
            JSONObject data = AdStore.getInstance().creatives.optJSONObject(store.loadedCount);
            store.expirationTime = data.optString("expirationTime");
            String mediaUrl = data.optJSONObject("linear").optString("mediaFile");

            try {
                String decodedUrl = URLDecoder.decode(mediaUrl, "UTF-8");
                if (instance.downloader != null) {
                    instance.downloader.download(decodedUrl, buildFileName());
                } else {
                    instance.downloader = new VideoDownloader(SdkContext.getInstance().activityRef.get(), instance.downloadCallback);
                    instance.downloader.download(decodedUrl, buildFileName());
                }
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            // After the download starts, expirationTime is set back to the creative at playIndex,
            // so isAdReady checks the ad to be shown rather than the one downloading; if playIndex
            // is out of range, optJSONObject returns null and the catch keeps the downloading
            // creative's value.
            try {
                store.expirationTime = store.creatives.optJSONObject(store.playIndex).optString("expirationTime");
            } catch (Exception e) {
            }

        } else {
            // All creatives downloaded, or no list stored: counters restart and a fresh list is
            // requested, whose response starts again at index 0.
            store.loadedCount = 0;
            store.playIndex = 0;
            instance.adRequester.request("0");
        }
    }

    /**
     * With slot at 1 or 2 this gives TGVideoAD_1.mp4 or TGVideoAD_2.mp4, read at the moment
     * download is called.
     */
    private String buildFileName() {
        return new StringBuilder("TGVideoAD_").append(AdStore.getInstance().slot).append(".").append("mp4").toString();
    }

    /**
     * Ready needs stored creatives, a non-empty cachedPaths, an unexpired expirationTime and an
     * existing file at playIndex; an expired ad triggers a new request, and a missing file skips
     * to the next creative.
     */
    public boolean isAdReady(Activity activity) {
        if (TextUtils.isEmpty(AdStore.getInstance().cachedPaths) || AdStore.getInstance().creatives == null) {
            instance.adReady = false;
            return instance.adReady;
        } else {
            String expiraTime = AdStore.getInstance().expirationTime;
            if (!TextUtils.isEmpty(expiraTime)) {
                try {
                    // Compared as epoch seconds; e.g. "1000" counts as expired once
                    // currentTimeMillis reaches 1,001,000. A non-numeric value is ignored by the
                    // catch, and the ad counts as unexpired.
                    long expiresAt = Long.parseLong(expiraTime);
                    if (System.currentTimeMillis() / 1000L > expiresAt) {
                        AdStore.getInstance().loadedCount = 0;
                        AdStore.getInstance().playIndex = 0;
                        instance.adRequester.request("0");
                        return false;
                    }
                } catch (Exception ex) {
                }
            } try {
                // Entries are in download order, so playIndex picks the matching file; e.g. "a,b"
                // with playIndex 1 gives b.
                String path = AdStore.getInstance().cachedPaths.split(",")[AdStore.getInstance().playIndex];
                File f = new File(path);
                // A missing file is skipped only when no download is running; the next creative is
                // loaded and this call still returns the current adReady.
                if (!f.exists() && !instance.loading) {
                    instance.adReady = false;
                    AdStore.getInstance().loadedCount++;
                    AdStore.getInstance().playIndex = AdStore.getInstance().loadedCount;
                    loadNextCreative();
                }
            } catch (Exception ex) {
                // An index past the last stored path lands here and is skipped the same way.
                instance.adReady = false;
                AdStore.getInstance().loadedCount++;
                AdStore.getInstance().playIndex = AdStore.getInstance().loadedCount;
                loadNextCreative();
            }
            return instance.adReady;
        }
    }

    /**
     * prepareCurrentAd runs first, tracking START and setting the stored ad, then the player
     * starts and loadNextCreative prefetches. Example: with 3 creatives and one downloaded, index
     * 0 plays and index 1 starts downloading.
     */
    public void showAd(final Activity activity) {
        if (null != activity) {
            if (isAdReady(activity)) {
                prepareCurrentAd();
                instance.listener.adWillShow();
                TGVideoActivity.start(activity);
                loadNextCreative();
            } else if (null != instance.listener) {
                instance.listener.adError("AD Not Ready");
            }
        } else if (null != instance.listener) {
            instance.listener.dataError("Context get failed");
        }
    }

    /**
     * Tracks CANCEL from linearAd, notifies the listener, then finishes the player; errors from
     * either are swallowed.
     */
    public void onVideoClosed(TGVideoActivity tgVideoActivity) {
        trackEvent(TrackingEvent.CANCEL);
        try {
            if (instance.listener != null) {
                instance.listener.adDidClosed();
            }
            tgVideoActivity.finish();
        } catch (Exception e) {
        }
    }

    public void onWebClosed(TGWebActivity tgWebActivity) {
        trackEvent(TrackingEvent.WEBCLOSE);
        try {
            if (instance.listener != null) {
                instance.listener.adDidClosed();
            }
            tgWebActivity.finish();
        } catch (Exception e) {
        }
    }

    /**
     * With a companion ad the web screen replaces the player, tracking its start and load begin;
     * without one the player is not finished here.
     */
    public void onVideoComplete(TGVideoActivity tgVideoActivity) {
        trackEvent(TrackingEvent.COMPLETE);
        if (instance.listener != null) {
            instance.listener.adVideoCompleted();
        }
        if (null != AdStore.getInstance().companionAd) {
            TGWebActivity.start(tgVideoActivity);
            trackEvent(TrackingEvent.WEBSTART);
            trackEvent(TrackingEvent.WEBLOADBEGIN);
            tgVideoActivity.finish();
        }
    }

    /**
     * Tracks FAIL from linearAd, then passes the error to the listener.
     */
    public void onVideoError(String error) {
        trackEvent(TrackingEvent.FAIL);
        try {
            if(instance.listener != null){
                instance.listener.adError(error);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tracks the companion's loadFail URLs and reports the error as a data error.
     */
    public void onWebLoadFailed(String error) {
        trackEvent(TrackingEvent.WEBLOADFAIL);
        try {
            if(instance.listener != null){
                instance.listener.dataError(error);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike onWebClick, a video click sends no tracking.
     */
    public void onVideoClick() {
        try {
            if (instance.listener != null) {
                instance.listener.videoDidClick();
            }
        } catch (Exception e) {
        }
    }

    public void onWebClick() {
        trackEvent(TrackingEvent.WEBCLICK);
        try {
            if(instance.listener != null){
                instance.listener.webDidClick();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Load events read the stored list by loadedCount, falling back to linearAd when no list is
     * stored; play events read linearAd and web events companionAd, both set by prepareCurrentAd.
     * Any lookup failure, such as a null ad or an index out of range, is swallowed and nothing is
     * sent.
     */
    public void trackEvent(TrackingEvent eventType) {
        JSONArray trackUrls = null;
        AdStore store = AdStore.getInstance();
        JSONObject linear = store.linearAd;
        JSONObject companion = store.companionAd;
        try {
            JSONObject events;
            switch (eventType) {
                case LOADBEGIN:
                    events = (null != store.creatives && store.creatives.length() > 0
                            ? (store.creatives.optJSONObject(store.loadedCount).optJSONObject("linear")) : linear)
                            .optJSONObject("trackingEvents");
                    if (events != null) {
                        trackUrls = events.optJSONArray("loadBegin");
                    }
                    break;
                case LOADSUCCESS:
                    // onSuccess increments loadedCount before tracking, so loadedCount - 1 is the
                    // creative that finished.
                    events = (null != store.creatives && store.creatives.length() > 0
                            ? (store.creatives.optJSONObject(store.loadedCount - 1).optJSONObject("linear")) : linear)
                            .optJSONObject("trackingEvents");
                    if (events != null) {
                        trackUrls = events.optJSONArray("loadSuccess");
                    }
                    break;
                case LOADFAIL:
                    events = (null != store.creatives && store.creatives.length() > 0
                            ? (store.creatives.optJSONObject(store.loadedCount).optJSONObject("linear")) : linear)
                            .optJSONObject("trackingEvents");
                    if (events != null) {
                        trackUrls = events.optJSONArray("loadFail");
                    }
                    break;
                case START:
                    events = linear.optJSONObject("trackingEvents");
                    if (events != null) {
                        trackUrls = events.optJSONArray("start");
                    }
                    break;
                case COMPLETE:
                    events = linear.optJSONObject("trackingEvents");
                    if (events != null) {
                        trackUrls = events.optJSONArray("complete");
                    }
                    break;
                case MIDPOINT:
                    events = linear.optJSONObject("trackingEvents");
                    if (events != null) {
                        trackUrls = events.optJSONArray("midpoint");
                    }
                    break;
                case CANCEL:
                    events = linear.optJSONObject("trackingEvents");
                    if (events != null) {
                        trackUrls = events.optJSONArray("cancel");
                    }
                    break;
                case FAIL:
                    events = linear.optJSONObject("trackingEvents");
                    if (events != null) {
                        trackUrls = events.optJSONArray("fail");
                    }
                    break;
                case WEBSTART:
                    events = companion.optJSONObject("trackingEvents");
                    if (events != null) {
                        trackUrls = events.optJSONArray("start");
                    }
                    break;
                case WEBLOADBEGIN:
                    events = companion.optJSONObject("trackingEvents");
                    if (events != null) {
                        trackUrls = events.optJSONArray("loadBegin");
                    }
                    break;
                case WEBLOADSUCCESS:
                    events = companion.optJSONObject("trackingEvents");
                    if (events != null) {
                        trackUrls = events.optJSONArray("loadSuccess");
                    }
                    break;
                case WEBLOADFAIL:
                    events = companion.optJSONObject("trackingEvents");
                    if (events != null) {
                        trackUrls = events.optJSONArray("loadFail");
                    }
                    break;
                case WEBCLOSE:
                    events = companion.optJSONObject("trackingEvents");
                    if (events != null) {
                        trackUrls = events.optJSONArray("close");
                    }
                    break;
                // Click tracking sits directly on the ad rather than under trackingEvents, and the
                // companion's list is used whenever a companion exists.
                case WEBCLICK:
                    if (companion != null) {
                        trackUrls = companion.optJSONArray("clickTracking");
                    } else {
                        trackUrls = linear.optJSONArray("clickTracking");
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        if (trackUrls != null) {
            AdRequester.sendTracking(trackUrls);
        }

    }

    /**
     * Clears the list, paths and counters after a request error; slot, expirationTime, linearAd
     * and companionAd are kept.
     */
    private void resetState() {
        AdStore.getInstance().currentMediaUrl = "";
        AdStore.getInstance().creatives = null;
        AdStore.getInstance().cachedPaths = null;
        AdStore.getInstance().playIndex = 0;
        AdStore.getInstance().loadedCount = 0;
    }

}
