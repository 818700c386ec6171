/*
 * Forwards each show-time event of a rewarded video to the wrapper's interaction listener, when
 * one is set, and then to AdEventTracker under one shared AdInfo. The loader is expected to call
 * onShow first, because it copies the wrapper's cache time into the AdInfo that later reports
 * carry. It calls onClose last, which also reports how long the show lasted and asks the cache to
 * preload the slot again.
 */
package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.model.AdInfo;
import com.lannevel.union.sdk.model.RewardVideoAdWrapper;
import com.lannevel.union.sdk.report.AdEventTracker;

import java.util.Collections;

/**
 * What a rewarded video's show callbacks do in KsAdLoader and AdxAdLoader: the wrapper's
 * interaction listener and the reports; a close preloads the slot again.
 */
class RewardAdCallbacks {
    /**
     * The listener is read from the wrapper on every event, so a listener set after construction
     * still receives later events.
     */
    private final RewardVideoAdWrapper wrapper;
    private final AdInfo adInfo;

    RewardAdCallbacks(RewardVideoAdWrapper wrapper, AdInfo adInfo) {
        this.wrapper = wrapper;
        this.adInfo = adInfo;
    }

    void onShow() {
        // Copied before the exposure report so that report and every later one carry the wrapper's
        // cache time.
        adInfo.setCacheTime(wrapper.getCacheTime());
        if (wrapper.getAdInteractionListener() != null) {
            wrapper.getAdInteractionListener().onAdShow();
        }
        AdEventTracker.reportExposure(adInfo);
    }

    void onClick() {
        if (wrapper.getAdInteractionListener() != null) {
            wrapper.getAdInteractionListener().onAdVideoBarClick();
        }
        AdEventTracker.reportClick(adInfo);
    }

    void onComplete() {
        if (wrapper.getAdInteractionListener() != null) {
            wrapper.getAdInteractionListener().onVideoComplete();
        }
        AdEventTracker.reportVideoComplete(adInfo);
    }

    void onReward() {
        if (wrapper.getAdInteractionListener() != null) {
            wrapper.getAdInteractionListener().onRewardVerify(true, 0, "");
        }
        AdEventTracker.reportReward(adInfo);
    }

    /** lastShowTimeMillis: when the loader's last show began. */
    void onClose(long lastShowTimeMillis) {
        if (wrapper.getAdInteractionListener() != null) {
            wrapper.getAdInteractionListener().onAdClose();
        }
        AdEventTracker.reportClose(adInfo);
        // Duration is now minus the given start: a show that began at 1,000 ms and closed at
        // 31,000 ms reports 30,000 ms.
        AdEventTracker.reportShowDuration(adInfo, System.currentTimeMillis() - lastShowTimeMillis);
        // Preloads this ad's slot again, passed as a one-element list, so the next show can find a
        // cached ad.
        AdCacheStore.getInstance().preLoadWfVideoAd(0L, Collections.singletonList(adInfo.getSlotId()), true);
    }
}
