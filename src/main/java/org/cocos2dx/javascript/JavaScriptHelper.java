package org.cocos2dx.javascript;

import com.appbox.baseutils.SHP;

import org.cocos2dx.javascript.ad.AdManager;

/**
 * Statics that the game's JavaScript calls through the engine's bridge.
 */
public class JavaScriptHelper {

    private static final JavaScriptHelper INSTANCE = new JavaScriptHelper();

    private AppActivity activity;

    public static JavaScriptHelper getInstance() {
        return INSTANCE;
    }

    public void setContext(AppActivity activity) {
        this.activity = activity;
    }

    public static void preLoadImgAd(long slotId) {
        AdManager.getInstance().preloadWfUnionFeedAd(slotId);
    }

    /**
     * Called once the player has agreed to the terms: from then on the app starts its SDKs,
     * tracks pages and asks for the basic permissions at start. The first time, it asks now.
     */
    public static void agreePrivacy() {
        final AppActivity activity = INSTANCE.activity;
        // Until setContext has given an activity, nothing happens; the agreement is not recorded
        // either.
        if (activity == null) {
            return;
        }
        // The bridge calls on the GL thread; the SDKs and the permission request want the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before acting, so permissions are asked only on the first
                // agreement. The SDKs are started on every call.
                boolean firstEnter = SHP.getBoolean("file_user_data", "is_first_enter", true);
                SHP.putBoolean("file_user_data", "is_first_enter", false);
                if (firstEnter) {
                    activity.requestBasicPermission();
                }
                activity.initSdk();
            }
        });
    }
}
