/*
 * Wraps one network's rewarded video behind UnionRewardVideoAd. show walks the ad fields in a
 * fixed order (GDT, Sigmob, Pangle, Kuaishou, adx). When none is held, it uses the placement to
 * pick TGSDK, or Baidu for an empty or null placement. setAdInfo tags the AdInfo as a rewarded
 * video and stamps loadTime, which getCacheTime turns into the cache age attached before the
 * Pangle exposure. The Pangle listener forwards every event to the caller's listener, reports it,
 * and after close asks the cache store to refill this slot's waterfall video.
 */
package com.lannevel.union.sdk.model;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.lannevel.adx.sdk.ad.AdxRewardVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.loader.AdLoader;
import com.lannevel.union.sdk.loader.BaiduAdLoader;
import com.lannevel.union.sdk.loader.SigmobAdLoader;
import com.lannevel.union.sdk.loader.TgAdManager;
import com.lannevel.union.sdk.report.AdEventTracker;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.sigmob.windad.rewardedVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;

import java.util.Collections;

/**
 * A rewarded video of one network. GDT, Sigmob, TGSDK and Baidu ads show through their loaders,
 * which report; the Pangle one reports through the listener set here on show.
 */
public class RewardVideoAdWrapper implements UnionRewardVideoAd {
    private RewardVideoAD rewardVideoAD;
    private TTRewardVideoAd ttRewardVideoAd;
    private KsRewardVideoAd ksRewardVideoAd;
    private AdxRewardVideoAd adxRewardVideoAd;
    private WindRewardedVideoAd windRewardedVideoAd;
    private WindRewardAdRequest windRequest;
    private final String placement;
    private AdInfo adInfo;
    /**
     * Set by setAdInfo with a non-null AdInfo and otherwise 0, in which case getCacheTime returns
     * the current epoch time.
     */
    private long loadTime;
    private boolean hasClick;
    private long showTime;
    private RewardAdInteractionListener adInteractionListener;

    /** A TGSDK ad of the given placement ("ymb", "mvt", "upy"); GDT's and Baidu's start empty. */
    public RewardVideoAdWrapper(AdInfo adInfo, String placement) {
        // placement is assigned before setAdInfo, and the sdk name is written after it, so the
        // placement code is the name left on the AdInfo.
        this.placement = placement;
        setAdInfo(adInfo);
        if (adInfo != null) {
            adInfo.setSdkName(placement);
        }
    }

    public RewardVideoAdWrapper(TTRewardVideoAd ttRewardVideoAd, AdInfo adInfo) {
        this.ttRewardVideoAd = ttRewardVideoAd;
        this.placement = "";
        setAdInfo(adInfo);
    }

    /** A Kuaishou rewarded video: KsAdLoader's listener on the ad reports its show. */
    public RewardVideoAdWrapper(KsRewardVideoAd ksRewardVideoAd, AdInfo adInfo) {
        this.ksRewardVideoAd = ksRewardVideoAd;
        this.placement = "";
        setAdInfo(adInfo);
    }

    /** One of the adx SDK's own rewarded videos: AdxAdLoader's listener on the ad reports its show. */
    public RewardVideoAdWrapper(AdxRewardVideoAd adxRewardVideoAd, AdInfo adInfo) {
        this.adxRewardVideoAd = adxRewardVideoAd;
        this.placement = "";
        setAdInfo(adInfo);
    }

    /**
     * No AdInfo here: it stays null until setAdInfo, which then also names the network "smb"
     * because windRewardedVideoAd is already set.
     */
    public RewardVideoAdWrapper(WindRewardedVideoAd windRewardedVideoAd, WindRewardAdRequest windRequest, String placement) {
        this.windRewardedVideoAd = windRewardedVideoAd;
        this.windRequest = windRequest;
        this.placement = placement;
    }

    /** TGSDK's platform name of a placement code, as TgAdManager.showAd takes it. */
    static String tgPlatform(String placement) {
        // Case-insensitive, e.g. "MVT" gives "mobvista", "upy" gives "uniplay", and any other
        // value, null included, gives "pelnotra".
        return "mvt".equalsIgnoreCase(placement) ? "mobvista" : "upy".equalsIgnoreCase(placement) ? "uniplay" : "pelnotra";
    }

    @Override
    public void show(Activity activity) {
        // GDT comes first because its ad is set by setRewardVideoAD after construction, on a
        // wrapper that would otherwise fall through to TGSDK or Baidu.
        if (rewardVideoAD != null) {
            AdLoader.showRewardVideoAd(rewardVideoAD);
        } else if (windRewardedVideoAd != null) {
            SigmobAdLoader.showRewardVideoAd(windRewardedVideoAd, windRequest, activity);
        } else if (ttRewardVideoAd != null) {
            showPangle(activity);
        } else if (ksRewardVideoAd != null) {
            ksRewardVideoAd.showRewardVideoAd(activity);
        } else if (adxRewardVideoAd != null) {
            adxRewardVideoAd.show(activity);
        } else if (placement != null && !placement.isEmpty()) {
            TgAdManager.showAd(activity, tgPlatform(placement), adInfo);
        } else {
            BaiduAdLoader.showRewardVideo();
        }
    }

    private void showPangle(Activity activity) {
        ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                showTime = System.currentTimeMillis();
                if (adInteractionListener != null) {
                    adInteractionListener.onAdShow();
                }
                // The cache age is written into adInfo before the exposure is reported, so the
                // AdInfo handed to the tracker holds it, e.g. loaded at 2 000 ms and shown at 62
                // 000 ms gives 60 000.
                adInfo.setCacheTime(getCacheTime());
                AdEventTracker.reportExposure(adInfo);
            }

            @Override
            public void onAdVideoBarClick() {
                if (adInteractionListener != null) {
                    adInteractionListener.onAdVideoBarClick();
                }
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
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                if (adInteractionListener != null) {
                    adInteractionListener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
                }
                // Reported whatever rewardVerify says, after the caller's listener has seen the
                // values.
                AdEventTracker.reportReward(adInfo);
            }

            @Override
            public void onAdClose() {
                if (adInteractionListener != null) {
                    adInteractionListener.onAdClose();
                }
                AdEventTracker.reportClose(adInfo);
                // Measured from showTime, which onAdShow sets.
                AdEventTracker.reportShowDuration(adInfo, System.currentTimeMillis() - showTime);
                // adInfo must be non-null here for getSlotId; the refill request passes 0L and
                // true as fixed arguments.
                AdCacheStore.getInstance().preLoadWfVideoAd(0L, Collections.singletonList(adInfo.getSlotId()), true);
            }
        });
        ttRewardVideoAd.showRewardVideoAd(activity);
    }

    /** How long the ad has been loaded, in ms. */
    public long getCacheTime() {
        return System.currentTimeMillis() - loadTime;
    }

    public RewardVideoAD getRewardVideoAD() {
        return rewardVideoAD;
    }

    public void setRewardVideoAD(RewardVideoAD rewardVideoAD) {
        this.rewardVideoAD = rewardVideoAD;
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    /** Marks the ad a rewarded video (a Sigmob one by its network's name) and starts its cache time. */
    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
        if (adInfo != null) {
            adInfo.setAdType(AdInfo.AD_TYPE_REWARD_VIDEO);
            // The Sigmob name is set only when this runs after the Sigmob constructor has stored
            // its ad; constructors that call this earlier leave the name unchanged.
            if (windRewardedVideoAd != null) {
                adInfo.setSdkName("smb");
            }
            // Each call with a non-null AdInfo restarts the cache age from that moment.
            loadTime = System.currentTimeMillis();
        }
    }

    @Override
    public void setAdInteractionListener(RewardAdInteractionListener adInteractionListener) {
        this.adInteractionListener = adInteractionListener;
    }

    @Override
    public RewardAdInteractionListener getAdInteractionListener() {
        return adInteractionListener;
    }
}
