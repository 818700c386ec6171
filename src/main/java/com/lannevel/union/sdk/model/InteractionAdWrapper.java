/*
 * Wraps one network's interstitial behind UnionInteractionAd and routes show by which ad is held.
 * A Kuaishou ad shows directly. Any wrapper without a Pangle express ad goes to AdLoader with the
 * GDT ad set through setUnifiedInterstitialAD. A Pangle ad gets a listener that forwards events to
 * the caller and reports them. On dismissal it also reports the time on screen and asks the cache
 * store to refill the interstitial waterfall for the stored slot.
 */
package com.lannevel.union.sdk.model;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.loader.AdLoader;
import com.lannevel.union.sdk.report.AdEventTracker;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

/**
 * An interstitial of one network. The GDT one shows through AdLoader and reports through its
 * listener; the Pangle one reports through the listener set here on show.
 */
public class InteractionAdWrapper implements UnionInteractionAd {
    private UnifiedInterstitialAD unifiedInterstitialAD;
    private TTNativeExpressAd ttNativeExpressAd;
    private KsInterstitialAd ksInterstitialAd;
    private UnionAdSlot unionAdSlot;
    /**
     * On the Pangle path, false sends union_ready at show just before the exposure; true leaves
     * the ready report out there.
     */
    private boolean preload;
    private AdInfo adInfo;
    private boolean hasClick;
    private long showTime;
    private InteractionListener interactionListener;

    /**
     * The placement argument is not kept.
     */
    public InteractionAdWrapper(AdInfo adInfo, String placement) {
        this.adInfo = adInfo;
    }

    /** A Kuaishou interstitial: KsAdLoader's listener on the ad reports its show. */
    public InteractionAdWrapper(KsInterstitialAd ksInterstitialAd, AdInfo adInfo) {
        this.ksInterstitialAd = ksInterstitialAd;
        this.adInfo = adInfo;
    }

    /** preload: loaded for the cache, so its ready report waits for the show. */
    public InteractionAdWrapper(TTNativeExpressAd ttNativeExpressAd, AdInfo adInfo, boolean preload, UnionAdSlot unionAdSlot) {
        this.ttNativeExpressAd = ttNativeExpressAd;
        this.adInfo = adInfo;
        this.preload = preload;
        this.unionAdSlot = unionAdSlot;
    }

    @Override
    public void show(Activity activity) {
        if (ksInterstitialAd != null) {
            ksInterstitialAd.showInterstitialAd(activity);
            return;
        }
        // This path is taken whether or not setUnifiedInterstitialAD was called, so the GDT ad
        // must be set before show.
        if (ttNativeExpressAd == null) {
            AdLoader.showInteractionAd(unifiedInterstitialAD, adInfo, activity);
            return;
        }
        ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdShow(View view) {
                // Start of the duration reported on dismiss; 0 until this callback runs.
                showTime = System.currentTimeMillis();
                if (interactionListener != null) {
                    interactionListener.onAdShow(view);
                }
                if (!preload) {
                    AdEventTracker.reportLoadSuccess(adInfo);
                }
                AdEventTracker.reportExposure(adInfo);
            }

            @Override
            public void onAdClicked(View view) {
                if (interactionListener != null) {
                    interactionListener.onAdClick(view);
                }
                // The returned flag replaces the stored one, so the next click passes on this
                // one's result.
                hasClick = AdClicks.click(adInfo, hasClick);
            }

            @Override
            public void onAdDismiss() {
                if (interactionListener != null) {
                    interactionListener.onAdClose();
                }
                // Duration is reported before the close here, e.g. shown at 4 000 ms and dismissed
                // at 9 000 ms gives 5 000.
                AdEventTracker.reportShowDuration(adInfo, System.currentTimeMillis() - showTime);
                AdEventTracker.reportClose(adInfo);
                // unionAdSlot is set only by the Pangle constructor, the only one whose wrapper
                // reaches this listener.
                AdCacheStore.getInstance().preloadInteractionAdWf(unionAdSlot);
            }
        });
        // The listener above is attached first so the show's callbacks reach it.
        ttNativeExpressAd.showInteractionExpressAd(activity);
    }

    @Override
    public UnifiedInterstitialAD getUnifiedInterstitialAD() {
        return unifiedInterstitialAD;
    }

    @Override
    public void setUnifiedInterstitialAD(UnifiedInterstitialAD unifiedInterstitialAD) {
        this.unifiedInterstitialAD = unifiedInterstitialAD;
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    @Override
    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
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
