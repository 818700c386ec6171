/*
 * Wraps one network's splash ad behind UnionSplashAd and shows it into a caller's ViewGroup. A
 * Kuaishou ad adds its own view. A wrapper without a Pangle ad hands the container and the GDT ad
 * from setSplashAd to AdLoader. A Pangle ad gets a listener first, and then its splash view is
 * added. That listener forwards show, click and skip to the caller's listener and reports them; no
 * close or duration is reported on this path.
 */
package com.lannevel.union.sdk.model;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.loader.AdLoader;
import com.lannevel.union.sdk.report.AdEventTracker;
import com.qq.e.ads.splash.SplashAD;

/**
 * A splash ad of one network. The GDT one shows through AdLoader and reports through its listener;
 * the Pangle one reports through the listener set here on show.
 */
public class SplashAdWrapper implements UnionSplashAd {
    private SplashAD splashAD;
    private TTSplashAd ttSplashAd;
    private KsSplashScreenAd ksSplashScreenAd;
    private AdInfo adInfo;
    private boolean hasClick;
    private InteractionListener interactionListener;

    /**
     * The placement argument is not kept.
     */
    public SplashAdWrapper(AdInfo adInfo, String placement) {
        this.adInfo = adInfo;
    }

    public SplashAdWrapper(TTSplashAd ttSplashAd, AdInfo adInfo) {
        this.ttSplashAd = ttSplashAd;
        this.adInfo = adInfo;
    }

    /** A Kuaishou splash ad: KsAdLoader's listener on the ad reports its show. */
    public SplashAdWrapper(KsSplashScreenAd ksSplashScreenAd, AdInfo adInfo) {
        this.ksSplashScreenAd = ksSplashScreenAd;
        this.adInfo = adInfo;
    }

    @Override
    public void show(ViewGroup container) {
        if (ksSplashScreenAd != null) {
            // container must be non-null, since its Context builds the Kuaishou view.
            container.addView(ksSplashScreenAd.getView(container.getContext()));
            return;
        }
        // Taken whether or not setSplashAd was called, so the GDT ad must be set before show.
        if (ttSplashAd == null) {
            AdLoader.showSplashAd(container, splashAD);
            return;
        }
        ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdShow(View view) {
                if (interactionListener != null) {
                    interactionListener.onAdShow(view);
                }
                AdEventTracker.reportExposure(adInfo);
            }

            @Override
            public void onAdClicked(View view) {
                if (interactionListener != null) {
                    interactionListener.onAdClick(view);
                }
                // The returned flag replaces the stored one, so each click passes on the previous
                // result.
                hasClick = AdClicks.click(adInfo, hasClick);
            }

            @Override
            public void onAdSkip() {
                // Unlike the other callbacks, the skip is reported before the caller's listener
                // runs.
                AdEventTracker.reportSkip(adInfo);
                if (interactionListener != null) {
                    interactionListener.onAdSkip();
                }
            }
        });
        // Added after the listener is set so the view's show and click events reach it.
        container.addView(ttSplashAd.getSplashView());
    }

    @Override
    public SplashAD getSplashAD() {
        return splashAD;
    }

    @Override
    public void setSplashAd(SplashAD splashAD) {
        this.splashAD = splashAD;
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
