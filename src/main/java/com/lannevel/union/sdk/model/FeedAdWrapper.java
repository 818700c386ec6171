/*
 * Keeps one feed ad and its AdInfo, and decides from which field the constructor filled how
 * getView builds the view and how render reports. Checks run in a fixed order: GDT express view,
 * Pangle express ad, Kuaishou ad, then the self-rendered fallback. The GDT native, Pangle feed and
 * Baidu constructors set none of those fields, so they always reach the fallback. The interaction
 * listener and dislike callback are read when an event fires, so they may be set before or after
 * render, and hasClick is shared by every click path of one wrapper.
 */
package com.lannevel.union.sdk.model;

import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsFeedAd;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.report.AdEventTracker;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;

/**
 * A feed ad of one network. GDT express views report through AdLoader's listener; Pangle express
 * ads report through the listener set here on render; self-rendered ads (GDT native, Pangle feed,
 * Baidu) are drawn in a plain view that reports its show on render and its clicks.
 */
public class FeedAdWrapper implements UnionFeedAd {
    private NativeExpressADView expressADView;
    private TTNativeExpressAd ttNativeExpressAd;
    private KsFeedAd ksFeedAd;
    private UnionAdSlot unionAdSlot;
    private boolean preload;
    private final AdInfo adInfo;
    /**
     * Built lazily once and then reused, so repeated getView calls return the same view with the
     * click listener render put on it.
     */
    private View nativeView;
    private boolean hasClick;
    private InteractionListener interactionListener;
    private DislikeCallback dislikeCallback;

    public FeedAdWrapper(NativeExpressADView expressADView, AdInfo adInfo) {
        this.expressADView = expressADView;
        this.adInfo = adInfo;
    }

    public FeedAdWrapper(NativeUnifiedADData nativeUnifiedADData, AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public FeedAdWrapper(TTFeedAd ttFeedAd, AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public FeedAdWrapper(NativeResponse nativeResponse, AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    /** A Kuaishou feed ad: KsAdLoader's listener on the ad reports its show and clicks. */
    public FeedAdWrapper(KsFeedAd ksFeedAd, AdInfo adInfo) {
        this.ksFeedAd = ksFeedAd;
        this.adInfo = adInfo;
    }

    /** preload: loaded for the cache, so its ready report waits for the show. */
    public FeedAdWrapper(TTNativeExpressAd ttNativeExpressAd, AdInfo adInfo, boolean preload, UnionAdSlot unionAdSlot) {
        this.ttNativeExpressAd = ttNativeExpressAd;
        this.adInfo = adInfo;
        this.preload = preload;
        this.unionAdSlot = unionAdSlot;
    }

    @Override
    public View getView() {
        if (expressADView != null) {
            return expressADView;
        }
        if (ttNativeExpressAd != null) {
            return ttNativeExpressAd.getExpressAdView();
        }
        if (ksFeedAd != null) {
            // The Kuaishou view is requested on every call and not kept in this wrapper.
            return ksFeedAd.getFeedView(AdUnionTool.getAdTool().getContext());
        }
        if (nativeView == null) {
            nativeView = AdClicks.nativeView();
        }
        return nativeView;
    }

    @Override
    public void render() {
        if (expressADView != null) {
            expressADView.render();
        } else if (ttNativeExpressAd != null) {
            ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdShow(View view) {
                    if (interactionListener != null) {
                        interactionListener.onAdShow(view);
                    }
                    // Only ads built with preload false report load success here, just before
                    // their exposure.
                    if (!preload) {
                        AdEventTracker.reportLoadSuccess(adInfo);
                    }
                    AdEventTracker.reportExposure(adInfo);
                    // Each show of a Pangle express ad asks the cache to preload this slot's feed
                    // waterfall again.
                    AdCacheStore.getInstance().preloadFeedWf(unionAdSlot);
                }

                @Override
                public void onAdClicked(View view) {
                    onClick(view);
                }

                @Override
                public void onAdDismiss() {
                    if (dislikeCallback != null) {
                        dislikeCallback.onSelected(1, "", true);
                    }
                }
            });
            ttNativeExpressAd.render();
        } else if (ksFeedAd != null) {
            // Nothing is attached or reported here for Kuaishou.
            getView(); // the ad shows, and KsAdLoader reports it, once its view is attached
        } else {
            // The three ad fields are null in this branch, so getView returns the self-rendered
            // view.
            View view = getView();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedAdWrapper.this.onClick(v);
                }
            });
            if (interactionListener != null) {
                interactionListener.onAdShow(view);
            }
            // The self-rendered ad reports exposure at render time, not when the view is seen.
            AdEventTracker.reportExposure(adInfo);
        }
    }

    private void onClick(View view) {
        if (interactionListener != null) {
            interactionListener.onAdClick(view);
        }
        // Shared with the Pangle express path, so only the first click of either kind starts the
        // download report and caching.
        hasClick = AdClicks.click(adInfo, hasClick);
    }

    @Override
    public void setDislikeCallback(DislikeCallback dislikeCallback) {
        this.dislikeCallback = dislikeCallback;
    }

    @Override
    public DislikeCallback getDislikeCallback() {
        return dislikeCallback;
    }

    @Override
    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    @Override
    public InteractionListener getInteractionListener() {
        return interactionListener;
    }
}
