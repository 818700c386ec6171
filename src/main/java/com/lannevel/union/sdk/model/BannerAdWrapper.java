/*
 * Holds one banner from either GDT or Pangle, chosen by the constructor used, together with the
 * AdInfo its reports use. Only one of the two ad fields is set. getView returns whichever view
 * exists, and render attaches report listeners for the Pangle ad only, then asks it to render.
 */
package com.lannevel.union.sdk.model;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.report.AdEventTracker;
import com.qq.e.ads.banner2.UnifiedBannerView;

/** A banner of one network. The GDT banner reports through AdLoader's listener, the Pangle one through the listener set on render. */
public class BannerAdWrapper implements UnionBannerAd {
    private UnifiedBannerView bannerView;
    private TTNativeExpressAd ttNativeExpressAd;
    private final AdInfo adInfo;
    private boolean hasClick;
    private DislikeCallback dislikeCallback;

    public BannerAdWrapper(UnifiedBannerView bannerView, AdInfo adInfo) {
        this.bannerView = bannerView;
        this.adInfo = adInfo;
    }

    public BannerAdWrapper(TTNativeExpressAd ttNativeExpressAd, AdInfo adInfo) {
        this.ttNativeExpressAd = ttNativeExpressAd;
        this.adInfo = adInfo;
    }

    @Override
    public View getView() {
        // The ad passed to the constructor must not be null; otherwise the Pangle branch throws
        // NullPointerException.
        return bannerView != null ? bannerView : ttNativeExpressAd.getExpressAdView();
    }

    @Override
    public void render() {
        if (ttNativeExpressAd == null) {
            return;
        }
        // The listener is attached before render() so the first show is already reported.
        ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdShow(View view) {
                AdEventTracker.reportExposure(adInfo);
            }

            @Override
            public void onAdClicked(View view) {
                // hasClick limits the download-start report and the caching to the first click.
                hasClick = AdClicks.click(adInfo, hasClick);
            }

            @Override
            public void onAdDismiss() {
                if (dislikeCallback != null) {
                    dislikeCallback.onSelected(1, "", true);
                }
            }
        });
        ttNativeExpressAd.render();
    }

    @Override
    public void setDislikeCallback(DislikeCallback dislikeCallback) {
        this.dislikeCallback = dislikeCallback;
    }
}
