package com.lannevel.union.sdk.waterfall;

import com.lannevel.union.sdk.UnionRewardVideoAd;

import java.util.List;

/**
 * A slot's waterfall as the loaders see it: when a layer fails and the waterfall is not exhausted,
 * the loader asks it for the next layer; when a full-screen or reward layer loads, the loader lets
 * it wait for the cache.
 */
public interface AdFallbackStrategy {
    /** True when no layer is left (or the waterfall has no slot or listener). */
    boolean isExhausted();

    /** Loads the next layer of the waterfall. */
    void loadNextAd(String posId);

    /** Loads the slot's ad from the given provider ("__sdk__gdt", ...) outside the waterfall. */
    void loadFallback(String provider, String posId);

    /** A layer has loaded: joins the cache barrier. */
    void awaitCache();

    void onAdsLoaded(List<String> eventIds, UnionRewardVideoAd ad);

    void loadNextSerial(String posId);
}
