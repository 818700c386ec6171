// Plain stand-in for the Pangle SDK's TTAdNative: each load answers on the main thread with the number of ads the
// slot asks for (an empty code id is its error, onError with a code and a message).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import stub.ads.UnitTerms;

public class TTAdNative {
    private static final int ERROR_EMPTY_CODE_ID = 40001;

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    // Runs the answer on the main thread, or the error when the slot has no code id.
    private static void answer(AdSlot slot, ErrorCallback error, Runnable success) {
        // The answer comes at once on the main thread without any network request, and an empty
        // code id is its only failure; the real SDK loads over the network and can report other
        // errors.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (slot.getCodeId() == null || slot.getCodeId().isEmpty()) {
                error.onError(ERROR_EMPTY_CODE_ID, "empty code id");
            } else {
                success.run();
            }
        });
    }

    private interface ErrorCallback {
        void onError(int code, String message);
    }

    private static <T> List<T> ads(AdSlot slot, Supplier<T> ad) {
        List<T> ads = new ArrayList<>();
        for (int i = 0; i < slot.getAdCount(); i++) {
            ads.add(ad.get());
        }
        return ads;
    }

    private static Map<String, Object> mediaExtra(AdSlot slot) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("code_id", slot.getCodeId());
        extra.put("user_id", slot.getUserID());
        extra.put("reward_name", slot.getRewardName());
        extra.put("reward_amount", slot.getRewardAmount());
        // the ad's ticket, under the key UnionAdLoader reads (hidden in its source): the code id's ticket term, if any
        extra.put("", UnitTerms.get(slot.getCodeId(), "ticket"));
        return extra;
    }

    /**
     * The timeout argument is ignored here, so onTimeout is never called; the real SDK uses the
     * timeout to give up on a slow splash load.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        answer(slot, listener::onError, () -> listener.onSplashAdLoad(new TTSplashAd(context, slot.getCodeId())));
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        answer(slot, listener::onError, () -> listener.onNativeExpressAdLoad(ads(slot, () -> new TTNativeExpressAd(context, slot.getCodeId()))));
    }

    /**
     * Both cached callbacks fire right after the load callback; the real SDK sends them only once
     * the video has been downloaded.
     */
    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        answer(slot, listener::onError, () -> {
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd(mediaExtra(slot));
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        answer(slot, listener::onError, () -> {
            TTRewardVideoAd ad = new TTRewardVideoAd(mediaExtra(slot));
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    public void loadDrawFeedAd(AdSlot slot, DrawFeedAdListener listener) {
        answer(slot, listener::onError, () -> listener.onDrawFeedAdLoad(ads(slot, TTDrawFeedAd::new)));
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        answer(slot, listener::onError, () -> listener.onFeedAdLoad(ads(slot, () -> new TTFeedAd(slot.getCodeId()))));
    }
}
