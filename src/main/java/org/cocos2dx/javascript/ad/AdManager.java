/*
 * Wraps the union ad SDK for the game. init reads assets/ad_setting.json, hands the same JSON to
 * AdTool and AdUnionTool, then starts each network SDK with the app id AdUnionTool holds for its
 * key. Slot ids are looked up by slot name. Banner ads walk the slot's So layers one at a time,
 * and feed ads come from AdCacheStore's preloaded list before falling back to WaterFeedAdBackup.
 * Listeners get onAdShow with an ad, or with null when a load succeeds with an empty list, and
 * onError when nothing loads.
 */
package org.cocos2dx.javascript.ad;

import android.app.Activity;
import android.content.Context;

import com.appbox.baseutils.DebugHelper;
import com.appbox.baseutils.GlobalConfig;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.loader.AdLoader;
import com.lannevel.union.sdk.loader.KsAdLoader;
import com.lannevel.union.sdk.loader.SigmobAdLoader;
import com.lannevel.union.sdk.loader.TgAdManager;
import com.lannevel.union.sdk.loader.UnionAdLoader;
import com.lannevel.union.sdk.loader.UroiReporter;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.lannevel.union.sdk.waterfall.WaterFeedAdBackup;

import org.cocos2dx.javascript.BaseApplication;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The app's ads through the union SDK. The ad settings (assets/ad_setting.json) name the app's
 * slots: the "name" of an "as" entry (AdSetting.Data.As) is banner, feed or interstitial.
 */
public class AdManager {

    private static final String TAG = "AdManager";
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public static long getAdIdImg() {
        return slotId("feed");
    }

    public static long getAdIdInsert() {
        return slotId("interstitial");
    }

    private static long slotId(String name) {
        AdSetting adSetting = AdTool.getAdTool().getAdSetting();
        if (adSetting != null && adSetting.getData() != null && adSetting.getData().getAs() != null) {
            for (AdSetting.Data.As as : adSetting.getData().getAs()) {
                if (name.equals(as.getName())) {
                    return as.getSlotId();
                }
            }
        }
        // Returns 0 when the settings, their data or the as list are missing, or when no entry has
        // that name. Example: as entries banner 101 and feed 102 give getAdIdImg() 102 and
        // getAdIdInsert() 0.
        return 0;
    }

    /** Gives the union SDK the ad settings and starts each network with its app id. */
    public void init() {
        Context context = BaseApplication.getHostContext();
        // A missing or unreadable asset becomes "{}", so init carries on with empty settings
        // instead of failing.
        String json = readAsset(context, "ad_setting.json");
        AdTool.getAdTool().init(context, json);
        AdUnionTool.getAdTool().init(context, json);
        AdUnionTool tool = AdUnionTool.getAdTool();
        AdLoader.initSdk(context, tool.getAppId("gdt"), true);
        UnionAdLoader.initSdk(context, tool.getAppId("tt"), false, false);
        SigmobAdLoader.initSigmob(context, tool.getAppId("smb"), false);
        KsAdLoader.initSdk(context, tool.getAppId("ks"));
        // TgAdManager needs an activity, so it is started and preloaded only when
        // UnionActivityUtils already knows one; otherwise this init skips it.
        Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
        if (activity != null) {
            TgAdManager.initSdk(activity, false);
            TgAdManager.preloadAds();
        }
        UroiReporter.initialize(context, false, GlobalConfig.getInstance().getChannel());
    }

    private static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            DebugHelper.debug(TAG, "no ad settings: " + e);
            return "{}";
        }
    }

    /**
     * Width and height set the express view size. The preloads and the showNativeAd overload
     * without a size pass 0 for both.
     */
    private static UnionAdSlot slot(long slotId, float width, float height) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(slotId);
        slot.setExpressViewWidth(width);
        slot.setExpressViewHeight(height);
        return slot;
    }

    public void preloadWfUnionFeedAd(long slotId) {
        AdCacheStore.getInstance().preloadFeedWf(slot(slotId, 0, 0));
    }

    public void preloadWfUnionInteractionAd(long slotId) {
        AdCacheStore.getInstance().preloadInteractionAdWf(slot(slotId, 0, 0));
    }

    /** Tries the banner slot's networks in turn; the first ad loaded is shown. */
    public void showBannerViewAd(int width, int height, OnBannerAdListener listener) {
        long slotId = slotId("banner");
        loadBanner(slot(slotId, width, height), AdTool.getAdTool().getAdxManager().getSoList(slotId), listener);
    }

    private void loadBanner(final UnionAdSlot slot, final List<AdSetting.Data.As.Wf.So> layers, final OnBannerAdListener listener) {
        // The waterfall ends here: an empty list, whether given at the start or reached after
        // every layer failed or was skipped, reports onError.
        if (layers.isEmpty()) {
            listener.onError();
            return;
        }
        // Takes the layer out of the list it was given, so each recursive step sees only the
        // layers not yet tried.
        AdSetting.Data.As.Wf.So layer = layers.remove(0);
        slot.setUnitId(layer.getSi());
        slot.setAppId(AdUnionTool.getAdTool().getAppId(layer.getId()));
        UnionBannerAd.UnionBannerAdListener bannerListener = new UnionBannerAd.UnionBannerAdListener() {
            @Override
            public void onError(int code, String message) {
                DebugHelper.debug(TAG, "banner error " + code + " " + message);
                loadBanner(slot, layers, listener);
            }

            @Override
            public void onLoad(List<UnionBannerAd> ads) {
                // A load with no ads still calls onAdShow, with null, and the waterfall stops
                // there.
                listener.onAdShow(ads.isEmpty() ? null : ads.get(0));
            }
        };
        // Only gdt and tt layers can load banners, and any other network is skipped. Example:
        // layers gdt, ks, tt try gdt, then after a gdt error skip ks and try tt.
        if ("gdt".equals(layer.getId())) {
            AdLoader.loadBannerAd(slot, bannerListener, null, "");
        } else if ("tt".equals(layer.getId())) {
            UnionAdLoader.loadBannerAd(slot, bannerListener, "");
        } else {
            loadBanner(slot, layers, listener);
        }
    }

    public void showNativeAd(int width, int height, OnImgAdListener listener) {
        showFeed(slot(getAdIdImg(), width, height), listener);
    }

    public void showNativeAd(OnImgAdListener listener) {
        showFeed(slot(getAdIdImg(), 0, 0), listener);
    }

    /** A preloaded feed ad of the slot when there is one (its exposure preloads the next), else the slot's waterfall. */
    private void showFeed(final UnionAdSlot slot, final OnImgAdListener listener) {
        List<UnionFeedAd> cached = AdCacheStore.feedAds.get(slot.getSlotId());
        if (cached != null && !cached.isEmpty()) {
            // Removes the ad from the cached list so it is shown only once.
            listener.onAdShow(cached.remove(0));
            return;
        }
        // Here the waterfall runs inside WaterFeedAdBackup with the slot's So list, and its
        // onError goes straight to the listener.
        new WaterFeedAdBackup(slot, AdTool.getAdTool().getAdxManager().getSoList(slot.getSlotId()), new UnionFeedAd.UnionFeedAdListener() {
            @Override
            public void onError(int code, String message) {
                DebugHelper.debug(TAG, "feed error " + code + " " + message);
                listener.onError();
            }

            @Override
            public void onLoad(List<UnionFeedAd> ads) {
                listener.onAdShow(ads.isEmpty() ? null : ads.get(0));
            }
        }, false).loadNextAd("");
    }

    public interface OnBannerAdListener {
        void onAdShow(UnionBannerAd ad);

        void onError();
    }

    public interface OnImgAdListener {
        void onAdShow(UnionFeedAd ad);

        void onError();
    }
}
