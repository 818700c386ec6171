/*
 * Checks AppActivity's jobs one at a time. Each test starts the activity through the base class
 * and reads back the JavaScript it printed, android log tags, shared preferences and Robolectric
 * shadows. Consent splits several tests into two phases: before it, events are only cached and no
 * permissions are asked. After JavaScriptHelper.agreePrivacy, the SDKs start, the cache is
 * replayed and permissions are requested. The update check talks to a LocalServer and is waited
 * for with await, while timed main-looper work is advanced with idleMainLooper.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.appbox.baseutils.SHP;
import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.wdxk.stall.R;

import org.cocos2dx.javascript.ad.AdManager;
import org.cocos2dx.javascript.box.boxtracker.MultiProcessBoxTracker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import stub.server.LocalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** One test a job of AppActivity, through the activity as the manifest starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest extends AppTestBase {
    /**
     * The four permissions, in the exact order the activity is expected to request them when none
     * is granted yet.
     */
    private static final String[] BASIC = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void startLaysAdsOverTheGameAndAsksPermissionsOnceAgreed() {
        AppActivity activity = start(true).get();
        ViewGroup root = activity.findViewById(R.id.root_view);
        // The ad root shares its parent with the game's GL surface view, so the ad containers lie
        // over the game.
        assertSame(activity.getGLSurfaceView().getParent(), root.getParent());
        assertSame(root, activity.findViewById(R.id.express_container_banner).getParent());
        assertSame(root, activity.findViewById(R.id.express_container_img).getParent());
        assertArrayEquals(BASIC, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void everyLifecycleStepTellsTheGame() {
        ActivityController<AppActivity> controller = start(false);
        controller.pause().stop().restart();
        controller.get().onBackPressed();
        controller.destroy();
        idle();
        // Each step must appear after the one before it. The search for a step starts one past the
        // index where the previous step was found, so a step printed out of order fails.
        String[] steps = {"onAppStart()", "onAppResume()", "onAppPause()", "onAppStop()", "onAppRestart()", "onBackPressed()", "onAppDestory()"};
        int at = -1;
        for (String step : steps) {
            at = js().indexOf("window.callAndroid." + step, at + 1);
            assertTrue(step, at >= 0);
        }
    }

    @Test
    public void pauseReportsPageTimeAndTalkingDataTracksPagesAfterConsent() {
        ActivityController<AppActivity> controller = start(false);
        controller.pause();
        // The leave-page report is sent even before consent, while the TCAgent log stays empty
        // until consent.
        assertTrue(logs("ReportHandler").matches("(?s)b_leave_page \\{duration=\\d+, page_id=AppActivity}\n"));
        assertEquals("", logs("TCAgent"));
        controller.resume();
        JavaScriptHelper.agreePrivacy();
        controller.pause().resume().pause();
        // After consent, the last resume and pause leave one pageStart and one pageEnd at the end
        // of the TCAgent log.
        assertTrue(logs("TCAgent").endsWith("pageStart AppActivity\npageEnd AppActivity\n"));
    }

    @Test
    public void consentStartsTheSdksReplaysTheTrackerCacheAndChecksForUpdates() throws Exception {
        LocalServer server = LocalServer.start();
        ActivityController<AppActivity> controller = start(false);
        // Before consent, a notification click is only cached under key_tracker_cache, and so is
        // the b_before event.
        controller.newIntent(new Intent().putExtra("action", "start_home"));
        MultiProcessBoxTracker.onEvent("b_before", null);
        assertTrue(SHP.getString(USER_DATA_FILE, "key_tracker_cache", "").contains("u_click_notification"));
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());

        // A do-nothing default handler is set before consent. The handler read back near the end
        // must therefore be one that consent installed, as its CrashReport line shows. The base
        // class restores the original handler after the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
        JavaScriptHelper.agreePrivacy();
        assertFalse(SHP.getBoolean(USER_DATA_FILE, "is_first_enter", true));
        assertArrayEquals(BASIC, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
        assertTrue(AppActivity.isAdInit);
        assertTrue(logs("TCAgent").startsWith("init appId=stall-talkingdata-appid channel=official"));
        assertTrue(logs("X5_WebKit").contains("onCoreInitFinished"));
        assertTrue(logs("CrashReport").startsWith("init appId=stall-bugly-appid"));
        assertTrue(logs("MQConfig").contains("stall-meiqia-appkey"));
        // After idle(), the preloaded feed ad and interaction ad are each in the cache once.
        idle();
        assertEquals(1, AdCacheStore.feedAds.get(AdManager.getAdIdImg()).size());
        assertEquals(1, AdCacheStore.interactionAds.get(AdManager.getAdIdInsert()).size());
        // The default "x" stops a missing key from ending the wait. The loop ends only once the
        // cache exists and the replay, which runs off the main thread, has emptied it.
        await(() -> SHP.getString(USER_DATA_FILE, "key_tracker_cache", "x").isEmpty());
        MultiProcessBoxTracker.onEvent("b_after", null);
        assertEquals("", SHP.getString(USER_DATA_FILE, "key_tracker_cache", ""));
        BoxTracker.onPause();
        String events = logs("BoxTracker");
        // The replay keeps the cached order, the click before b_before, and the click carries
        // count=1.
        assertTrue(events.contains("event u_click_notification {count=1}\nevent b_before {}\n"));
        assertTrue(events.contains("event b_after null"));

        // A crash handed straight to the default handler must be logged together with the
        // activity's component name.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(logs("CrashReport").contains("crash_activity=ComponentInfo{com.wdxk.stall/org.cocos2dx.javascript.AppActivity}"));

        // The update check is due 10 s after start. At 9 s there is no dialog; one more second
        // starts the check, and await covers the server reply arriving on another thread.
        idleMainLooper(9, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("发现新版本 1.1.0", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the dialog opens the server's apk URL for the offered version with
        // ACTION_VIEW.
        Intent download = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.base + "/files/stall-1.1.0.apk", download.getDataString());
    }

    @Test
    public void noUpdateCheckWithNotificationsOffNorOfferOfAVersionNotNewer() throws Exception {
        LocalServer server = LocalServer.start();
        server.reset();
        try {
            AppActivity activity = start(false).get();
            NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            shadowOf(notifications).setNotificationsEnabled(false);
            JavaScriptHelper.agreePrivacy();
            idleMainLooper(10, TimeUnit.SECONDS);
            // The sleep gives a request that may still be in flight time to reach the server
            // before the count is read.
            Thread.sleep(200);
            assertEquals(0, server.count("/update"));

            // The server now replies with versionCode 1 and versionName 1.0, a version that must
            // not be offered.
            server.route("/update", exchange -> LocalServer.send(exchange, 200, "application/json",
                    "{\"versionCode\": 1, \"versionName\": \"1.0\"}".getBytes(StandardCharsets.UTF_8)));
            shadowOf(notifications).setNotificationsEnabled(true);
            start(false); // the app started again: the check runs 10 s after its start
            idleMainLooper(10, TimeUnit.SECONDS);
            await(() -> server.count("/update?channel=official") == 1);
            Thread.sleep(200);
            idle();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            // Reset in finally so the route added here is removed even when an assertion fails.
            server.reset();
        }
    }

    @Test
    public void wechatCodeIsEscapedEmptyCodeIgnoredAndSplashCloseEndsTheSplash() {
        AppActivity activity = start(false).get();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        broadcasts.sendBroadcast(new Intent("wx_login").putExtra("code", "a'b\\c"));
        broadcasts.sendBroadcast(new Intent("wx_login").putExtra("code", ""));
        broadcasts.sendBroadcast(new Intent("splash_ad_close"));
        idle();
        assertEquals(1, count("window.callAndroid.onGetWechatCode("));
        // Quote and backslash are escaped for the JavaScript string literal, so a'b\c is sent as
        // 'a\'b\\c'. The broadcast with the empty code adds no second call.
        assertTrue(js().contains("window.callAndroid.onGetWechatCode('a\\'b\\\\c');"));
        assertTrue(js().contains(" window.callAndroid.onSplashAdFinish()"));
    }

    @Test
    public void notificationClicksAreCountedPerDay() {
        ActivityController<AppActivity> controller = start(false);
        Intent click = new Intent().putExtra("action", "start_home");
        // Two clicks on the same day give the counts 1 and 2.
        controller.newIntent(click).newIntent(click);
        // Setting the stored day to yesterday makes the third click the first of a new day. On the
        // first day of the year this writes 0, which still differs from today.
        SHP.putInt(USER_DATA_FILE, "key_last_update_date", Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1);
        controller.newIntent(click);
        assertTrue(AppActivity.isNotificationClick);
        StringBuilder counts = new StringBuilder();
        for (Object event : JSON.parseArray(SHP.getString(USER_DATA_FILE, "key_tracker_cache", ""))) {
            counts.append(JSON.parseObject(event.toString()).getJSONObject("params").getString("count"));
        }
        // The counts of the three cached click events, in order: 1, 2, then 1 after the day
        // change.
        assertEquals("121", counts.toString());
    }

    @Test
    public void backTwiceWithinTheWindowGoesHomeOnceShowsTheToast() {
        AppActivity activity = start(false).get();
        back(activity);
        // The first press only shows the toast; nothing is started and the activity keeps running.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        back(activity);
        idle();
        // The second press starts a MAIN intent with the HOME category, and the game is told
        // onBackPressed exactly once.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertEquals(1, count("window.callAndroid.onBackPressed()"));
    }

    /** A press of the back key as the phone sends it: down, then up. */
    private static void back(AppActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void permissionAnswersGrantedDeniedAndNeverAskAgain() {
        AppActivity activity = start(true).get();
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        for (String permission : BASIC) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // 110 is passed as the request code. While a rationale is still shown for every
        // permission, a full denial reports the finish once, marks location as denied and opens no
        // dialog.
        activity.onRequestPermissionsResult(110, BASIC, denied);
        idle();
        assertEquals(1, count("window.callAndroid.onGetAuthorityFinish()"));
        assertTrue(SHP.getBoolean(USER_DATA_FILE, "denied_location", false));
        assertNull(ShadowDialog.getLatestDialog());

        // Without a rationale for READ_PHONE_STATE, the denial takes the never-ask-again path: a
        // dialog offers to open the app's settings page.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(BASIC[0], false);
        activity.onRequestPermissionsResult(110, BASIC, denied);
        idle();
        assertEquals(2, count("window.callAndroid.onGetAuthorityFinish()"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.wdxk.stall", settings.getDataString());

        shadowOf(activity.getApplication()).grantPermissions(BASIC);
        // new int[4] holds four PERMISSION_GRANTED values, which are 0. Two granted answers raise
        // the count from 2 to only 3, so a repeated granted answer is reported once.
        activity.onRequestPermissionsResult(110, BASIC, new int[4]);
        activity.onRequestPermissionsResult(110, BASIC, new int[4]);
        idle();
        assertEquals(3, count("window.callAndroid.onGetAuthorityFinish()"));
    }

    @Test
    public void notchAndStatusBarHeightAreReadOnAttach() {
        // Both statics are preset to values the activity would not produce, so the assertions show
        // they were written during start.
        AppActivity.statusBarHeight = -1;
        AppActivity.hasNotchInScreen = true;
        AppActivity activity = start(false).get();
        assertTrue(AppActivity.statusBarHeight > 0);
        assertEquals(activity.getStatusBarHeight(), AppActivity.statusBarHeight);
        assertFalse(AppActivity.hasNotchInScreen);
    }
}
