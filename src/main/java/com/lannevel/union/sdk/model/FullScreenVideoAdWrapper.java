/*
 * Wraps one network's full-screen video behind UnionFullScreenVideoAd. Each constructor fills one
 * ad field, and show picks the first non-null field in a fixed order, falling back to TGSDK when
 * none is set. GDT and Sigmob ads go to static loader calls, and Kuaishou ads show directly. For
 * Pangle, showPangle installs a listener that forwards each SDK event to the caller's listener and
 * then reports it through AdEventTracker. The Pangle callbacks read and update the show time and
 * click flag in fields between show and close.
 */
package com.lannevel.union.sdk.model;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.loader.AdLoader;
import com.lannevel.union.sdk.loader.SigmobAdLoader;
import com.lannevel.union.sdk.loader.TgAdManager;
import com.lannevel.union.sdk.report.AdEventTracker;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.sigmob.windad.interstitial.WindInterstitialAd;
import com.sigmob.windad.interstitial.WindInterstitialAdRequest;

import java.util.Collections;

/**
 * A full-screen video of one network. GDT, Sigmob and TGSDK ads show through their loaders, which
 * report; the Pangle one reports through the listener set here on show.
 */
public class FullScreenVideoAdWrapper implements UnionFullScreenVideoAd {
    private UnifiedInterstitialAD interstitialAD;
    private TTFullScreenVideoAd ttFullScreenVideoAd;
    private KsFullScreenVideoAd ksFullScreenVideoAd;
    private WindInterstitialAd windInterstitialAd;
    private WindInterstitialAdRequest windRequest;
    private final String placement;
    private AdInfo adInfo;
    private boolean hasClick;
    private long showTime;
    /**
     * Read inside each Pangle callback rather than captured at show, so a listener set after show
     * still receives later events.
     */
    private FullScreenVideoAdInteractionListener adInteractionListener;

    /** A TGSDK ad of the given placement ("ymb", "mvt", "upy"); GDT's starts empty. */
    public FullScreenVideoAdWrapper(AdInfo adInfo, String placement) {
        this.adInfo = adInfo;
        this.placement = placement;
    }

    public FullScreenVideoAdWrapper(TTFullScreenVideoAd ttFullScreenVideoAd, AdInfo adInfo) {
        this.ttFullScreenVideoAd = ttFullScreenVideoAd;
        this.adInfo = adInfo;
        this.placement = "";
    }

    /** A Kuaishou full-screen video: KsAdLoader's listener on the ad reports its show. */
    public FullScreenVideoAdWrapper(KsFullScreenVideoAd ksFullScreenVideoAd, AdInfo adInfo) {
        this.ksFullScreenVideoAd = ksFullScreenVideoAd;
        this.adInfo = adInfo;
        this.placement = "";
    }

    /**
     * No AdInfo is taken here: it stays null, and getAdInfo returns null, until setAdInfo is
     * called.
     */
    public FullScreenVideoAdWrapper(WindInterstitialAd windInterstitialAd, WindInterstitialAdRequest windRequest, String placement) {
        this.windInterstitialAd = windInterstitialAd;
        this.windRequest = windRequest;
        this.placement = placement;
    }

    @Override
    public void show(Activity activity) {
        // GDT is tested first because its ad arrives through setInterstitialAD rather than a
        // constructor, so a wrapper built with (adInfo, placement) turns into a GDT one once that
        // setter is called.
        if (interstitialAD != null) {
            AdLoader.showFullScreenAd(interstitialAD, activity);
        } else if (windInterstitialAd != null) {
            SigmobAdLoader.showInterstitialAd(windInterstitialAd, windRequest, activity);
        } else if (ttFullScreenVideoAd != null) {
            showPangle(activity);
        } else if (ksFullScreenVideoAd != null) {
            ksFullScreenVideoAd.showFullScreenVideoAd(activity);
        } else {
            // Reached only when no network ad is held: placement "mvt" gives "mobvista", "upy"
            // gives "uniplay", and any other value gives "pelnotra".
            TgAdManager.showAd(activity, RewardVideoAdWrapper.tgPlatform(placement), adInfo);
        }
    }

    private void showPangle(Activity activity) {
        // Set before showFullScreenVideoAd below so that onAdShow, which stamps showTime, reaches
        // this listener.
        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                // Start of the duration reported in onAdClose; it stays 0 until this callback
                // runs.
                showTime = System.currentTimeMillis();
                if (adInteractionListener != null) {
                    adInteractionListener.onAdShow();
                }
                AdEventTracker.reportExposure(adInfo);
            }

            @Override
            public void onAdVideoBarClick() {
                if (adInteractionListener != null) {
                    adInteractionListener.onAdVideoBarClick();
                }
                // The stored flag goes to AdClicks.click and is replaced by its return, so each
                // later click passes on the result of the one before.
                hasClick = AdClicks.click(adInfo, hasClick);
            }

            @Override
            public void onVideoComplete() {
                if (adInteractionListener != null) {
                    adInteractionListener.onVideoComplete();
                }
                AdEventTracker.reportVideoComplete(adInfo);
            }

            @Override
            public void onAdClose() {
                if (adInteractionListener != null) {
                    adInteractionListener.onAdClose();
                }
                AdEventTracker.reportClose(adInfo);
                // Close time minus show time, e.g. shown at 10 000 ms and closed at 25 000 ms
                // gives 15 000.
                AdEventTracker.reportShowDuration(adInfo, System.currentTimeMillis() - showTime);
                // After closing, asks the cache store to preload a waterfall video for this ad's
                // slot, with 0L and true as fixed arguments; adInfo must be non-null here for
                // getSlotId.
                AdCacheStore.getInstance().preLoadWfVideoAd(0L, Collections.singletonList(adInfo.getSlotId()), true);
            }
        });
        ttFullScreenVideoAd.showFullScreenVideoAd(activity);
    }

    public UnifiedInterstitialAD getInterstitialAD() {
        return interstitialAD;
    }

    /**
     * Once set, show takes the GDT path ahead of every other field.
     */
    public void setInterstitialAD(UnifiedInterstitialAD interstitialAD) {
        this.interstitialAD = interstitialAD;
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public void setAdInteractionListener(FullScreenVideoAdInteractionListener adInteractionListener) {
        this.adInteractionListener = adInteractionListener;
    }

    @Override
    public FullScreenVideoAdInteractionListener getAdInteractionListener() {
        return adInteractionListener;
    }
}
