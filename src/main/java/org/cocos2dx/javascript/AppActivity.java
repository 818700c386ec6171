/*
 * Hosts the Cocos2d-x game view and bridges it to native Android services. Each lifecycle callback
 * is first forwarded to SDKWrapper and then announced to the script side by queuing a
 * `window.callAndroid` call with `runOnGLThread`. Results from permission prompts, WeChat login
 * broadcasts and splash-ad broadcasts also reach the script side this way. Native ad views are
 * placed into two containers that `createView` inflates over the GL surface and stores in static
 * fields. The static show, hide and remove methods work on those fields, so `createView` must run
 * before them. `initSdk` initialises the ad, analytics, crash and web SDKs once per process,
 * guarded by the static `isAdInit` flag.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.appbox.baseutils.ChannelUtils;
import com.appbox.baseutils.DebugHelper;
import com.appbox.baseutils.GlobalConfig;
import com.appbox.baseutils.SHP;
import com.appbox.baseutils.StringUtils;
import com.appbox.retrofithttp.CookieUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.meiqia.core.g.l;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.tendcloud.tenddata.TCAgent;
import com.wdxk.stall.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.cocos2dx.javascript.ad.AdManager;
import org.cocos2dx.javascript.box.ThreadPriorityFactory;
import org.cocos2dx.javascript.box.boxtracker.MultiProcessBoxTracker;
import org.cocos2dx.javascript.box.dialog.DialogHelper;
import org.cocos2dx.javascript.box.utils.APKUpdateUtils;
import org.cocos2dx.javascript.box.utils.ActivityManagerUtils;
import org.cocos2dx.javascript.box.utils.PackageDataUtils;
import org.cocos2dx.javascript.box.utils.Utils;
import org.cocos2dx.javascript.box.utils.permission.MPermission;
import org.cocos2dx.javascript.box.utils.permission.PhonePermissionUtils;
import org.cocos2dx.javascript.box.utils.permission.annotation.OnMPermissionDenied;
import org.cocos2dx.javascript.box.utils.permission.annotation.OnMPermissionGranted;
import org.cocos2dx.javascript.box.utils.permission.annotation.OnMPermissionNeverAskAgain;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.litepal.LitePalApplication;

/**
 * Most view and ad state is static, so the static ad methods can be called without an instance.
 * They act on the views of whichever instance last ran `createView`.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Stays false until the first `onAttachedToWindow` call measures the screen.
     */
    public static boolean hasNotchInScreen;
    /**
     * Holds 52 until `onAttachedToWindow` replaces it with the system value. That value is 0 when
     * the system dimension cannot be found.
     */
    public static int statusBarHeight = 52;
    private static final String TAG = "AppActivity";
    /**
     * Passed to MPermission when requesting and matched in `onRequestPermissionsResult`. It also
     * keys the three annotated handlers that finish the startup permission flow.
     */
    public static final int BASIC_PERMISSION_REQUEST_CODE = 110;

    /**
     * Keys the three phone-state handlers. Unlike the basic flow, these report to
     * ActivityManagerUtils and never call into the script side.
     */
    public static final int PHONESTATUS_PERMISSION_REQUEST_CODE = 4113;
    /**
     * Page name sent to TCAgent, MultiProcessBoxTracker and ReportHandler on every resume and
     * pause.
     */
    public String pageId = "AppActivity";

    private Cocos2dxGLSurfaceView glSurfaceView;

    private static RelativeLayout root_view;
    /**
     * Gate for late banner loads: an ad that arrives is attached only while this is false. Every
     * banner call except the positioned `showBannerAd` sets it true, so a hide or remove issued
     * before a load completes keeps that ad off screen.
     */
    private static Boolean isRemoveBanner = false;
    private static RelativeLayout express_container_img;
    /**
     * Gate for late feed loads. It is set true by `hideAdImg`, `removeAdImg` and the plain branch
     * of `showAdImg()`, and cleared by the positioned `showAdImg` and by `showAdImg2`.
     */
    private static Boolean isRemoveImgAd = false;
    private static RelativeLayout express_container_banner;
    /**
     * Set once by `initSdk` and kept for the life of the process. An activity created after the
     * SDKs are ready sees it true in `onCreate` and repeats the preloads there, because `initSdk`
     * will not run its body again.
     */
    public static boolean isAdInit = false;

    /**
     * Registered in `onCreate` and unregistered in `onDestroy`; both steps run only when the
     * instance is the task root.
     */
    private WxReceiver wxReceiver;
    /**
     * Requested while the `denied_location` preference is false. It is also the list reported when
     * the basic request is denied.
     */
    private String[] permissionList = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Same as `permissionList` without the two location permissions. It is used once
     * `denied_location` is true.
     */
    private String[] permissionListNew = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set by `onNewIntent` for a `start_home` action; nothing in this class clears it.
     */
    public static boolean isNotificationClick = false;


    /**
     * `FLAG_ACTIVITY_NEW_TASK` lets this start from a context that is not an activity. The
     * `action` extra is checked in `onNewIntent`, where `start_home` counts a notification click.
     */
    public static void startMainActivity(Context context, String action) {
        Intent intent = new Intent(context, AppActivity.class);
        intent.putExtra("action", action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Both values are measured here because on API 28+ `hasNotchInScreen` reads the decor view's
     * root window insets, which are only available once the view is attached to a window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        hasNotchInScreen = hasNotchInScreen();
        statusBarHeight = getStatusBarHeight();
    }

    /**
     * Looks up the platform `status_bar_height` dimension by name. An identifier of 0 means it was
     * not found, and 0 is returned.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Stores the resume time that `leavePage` subtracts. The TalkingData page start is skipped
     * while the first-enter flag is still true (its default when unset), matching the same check
     * before `onPageEnd` in `onPause`.
     */
    private void enterPage(){
        startTime = System.currentTimeMillis();
        if (!SHP.getBoolean("file_user_data", "is_first_enter", true)){
            TCAgent.onPageStart(BaseApplication.getHostContext(), pageId);
        }
        DebugHelper.debug(TAG, "enterPage:" + pageId);
        Map<String, String> map = new HashMap<>();
        MultiProcessBoxTracker.onPageResume(pageId, map);
        DebugHelper.debug(TAG, map.toString());
    }

    /**
     * Written by `enterPage` and read by `leavePage`. For example, a resume at 1,000 ms followed
     * by a pause at 4,500 ms reports a duration of "3500".
     */
    protected long startTime = 0;

    /**
     * Sends the same visible duration twice: to the tracker's page pause with a `duration` key,
     * and as a `b_leave_page` core event that also carries `page_id`.
     */
    private void leavePage(){
        Map<String, String> map = new HashMap<>();
        long spendTime = System.currentTimeMillis() - startTime;
        DebugHelper.debug(TAG, "leavePage:" + pageId + "===duration==" + spendTime);
        map.put("duration", String.valueOf(spendTime));
        MultiProcessBoxTracker.onPagePause(pageId, map);
        DebugHelper.debug(TAG, map.toString());
        HashMap<String,String> coreEventParams=new HashMap<>();
        coreEventParams.put("duration",String.valueOf(spendTime));
        coreEventParams.put("page_id",pageId);
        ReportHandler.onCoreEvent("b_leave_page",coreEventParams);
    }

    /**
     * On API 28+ a non-null display cutout means a notch. Older devices are checked through
     * vendor-specific helpers chosen by a case-insensitive manufacturer match; any other or empty
     * manufacturer counts as no notch.
     */
    public boolean hasNotchInScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null;
        } else {
            String manufacturer = Build.MANUFACTURER;
            if (StringUtils.isEmpty(manufacturer)) {
                return false;
            } else if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                return Utils.hasNotchHw(this);
            } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
                return Utils.hasNotchXiaoMi(this);
            } else if (manufacturer.equalsIgnoreCase("oppo")) {
                return Utils.hasNotchOPPO(this);
            } else if (manufacturer.equalsIgnoreCase("vivo")) {
                return Utils.hasNotchVIVO(this);
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance that is not the task root stops right after `super`. It registers no
        // receiver and creates no ad views, and `onDestroy` skips its cleanup by the same test.
        if (!isTaskRoot()) {
            return;
        }
        JavaScriptHelper.getInstance().setContext(this);
        // On the very first entry the permission prompt is not shown from here. The
        // `is_first_enter` flag defaults to true, so an unset flag also skips it.
        if (!SHP.getBoolean("file_user_data", "is_first_enter", true)) {
            requestBasicPermission();
        }
        SDKWrapper.getInstance().init(this);
        initImmersionBar();

        // Has to follow `super.onCreate`, which sets up the `mFrameLayout` that the overlay is
        // added to.
        createView();

        // Listens for the local `wx_login` and `splash_ad_close` broadcasts, which `WxReceiver`
        // forwards to the script side.
        wxReceiver = new WxReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wx_login");
        intentFilter.addAction("splash_ad_close");
        LocalBroadcastManager.getInstance(this).registerReceiver(wxReceiver, intentFilter);

        // Repeats the image and interstitial preloads and the delayed update check that `initSdk`
        // performs. This covers later instances, since `initSdk` does its work only once per
        // process.
        if (isAdInit){
            JavaScriptHelper.preLoadImgAd(AdManager.getAdIdImg());
            AdManager.getInstance().preloadWfUnionInteractionAd(AdManager.getAdIdInsert());
            // Waits 10 × 1000 = 10,000 ms, then checks for an APK update only if notifications are
            // enabled for the app.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DebugHelper.debug("AppActivity", "" + PhonePermissionUtils.checkNotifySetting(getContext()));
                    if (PhonePermissionUtils.checkNotifySetting(getContext())) {
                        APKUpdateUtils.instance().checkUpdate(AppActivity.this, GlobalConfig.getInstance().getChannel());
                    }
                }
            }, 10L * 1000L);
        }
    }

    /**
     * Inflates the ad overlay, adds it to the activity frame above the GL view, and stores its
     * containers in the static fields used by the ad methods. The `TRANSLUCENT` format gives the
     * GL surface an alpha channel.
     */
    public void createView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_native_express, null);
        mFrameLayout.addView(view);
        root_view = findViewById(R.id.root_view);
        express_container_img = findViewById(R.id.express_container_img);
        express_container_banner = findViewById(R.id.express_container_banner);
        getGLSurfaceView().getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugHelper.debug("AppActivity", ">>>onResume");
        SDKWrapper.getInstance().onResume();
        // Starts the page timer that `onPause` closes through `leavePage`.
        enterPage();
        // Script calls are queued with `runOnGLThread` so that `evalString` runs on the GL thread,
        // not the UI thread.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onAppResume()");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugHelper.debug("AppActivity", ">>>onPause");
        SDKWrapper.getInstance().onPause();
        // Runs before the TalkingData page end, so the tracker duration is computed from the
        // `startTime` that `enterPage` set.
        leavePage();
        if (!SHP.getBoolean("file_user_data", "is_first_enter", true)){
            TCAgent.onPageEnd(BaseApplication.getHostContext(), pageId);
        }
        BoxTracker.onPause();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onAppPause()");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The task-root test mirrors `onCreate`: only an instance that registered `wxReceiver`
        // unregisters it, so unregistering is never attempted for a receiver that was not
        // registered.
        super.onDestroy();
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.getInstance().onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxReceiver);
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onAppDestory()");
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later `getIntent` calls see this one rather than the
        // launch intent.
        setIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);

        // Counts notification clicks per day. The stored count defaults to 1 and resets to 1 when
        // the stored day-of-year differs from today. For example, on day 100 with day 99 stored,
        // "1" is reported and 2 stored; a second click that day reports "2" and stores 3.
        if ("start_home".equals(intent.getStringExtra("action"))) {
            isNotificationClick = true;
            int notificationCount = SHP.getInt("file_user_data", "key_notification_count", 1);
            int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            if (dayOfYear - SHP.getInt("file_user_data", "key_last_update_date", -1) != 0) {
                SHP.putInt("file_user_data", "key_last_update_date", dayOfYear);
                notificationCount = 1;
            }
            Map<String, String> params = new HashMap<>();
            params.put("count", "" + notificationCount);
            MultiProcessBoxTracker.onEvent("u_click_notification", params);
            SHP.putInt("file_user_data", "key_notification_count", notificationCount + 1);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onAppRestart()");
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onAppStop()");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // SDKWrapper sees the press before `super` handles it, and the script side is told
        // afterwards on the GL thread.
        SDKWrapper.getInstance().onBackPressed();
        super.onBackPressed();
        //通知js点击了按钮
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onBackPressed()");
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This and the two state callbacks below hand the data to SDKWrapper before `super`.
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // SDKWrapper is started before `super.onStart`, unlike `onResume`, where it follows
        // `super`.
        SDKWrapper.getInstance().onStart();
        super.onStart();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onAppStart()");
            }
        });
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        DebugHelper.debug("AppActivity", ">>>onCreateView");
        glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests an RGB565 surface with no alpha bits, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        // SDKWrapper gets both the surface and this activity before the view is returned to
        // Cocos2dxActivity.
        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView, this);

        return glSurfaceView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of a back press is considered, so key repeats and the up event
        // never count as a second press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            // A second press within 1,500 ms of the stored time tells the script side and sends
            // the app to the home screen instead of finishing. For example, presses at 10,000 and
            // 11,200 ms exit; presses at 10,000 and 12,000 ms show the toast twice and restart the
            // window.
            if (System.currentTimeMillis() - lastClickBackTime <= 1500) {
                //通知js点击了按钮
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onBackPressed()");
                    }
                });
                try {
                    Intent intent = new Intent();
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setAction(Intent.ACTION_MAIN);
                    startActivity(intent);
                } catch (Exception ignore) {
                    // If no home activity can be started, the activity finishes and the process
                    // exits.
                    finish();
                    System.exit(0);
                }
            } else {
                // The stored time is updated only on this branch, so every press after the window
                // has expired starts a new 1,500 ms window.
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                lastClickBackTime = System.currentTimeMillis();
            }
        }
        // The event still goes to `super` in every case, including the exit branch.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts at 0, so the first press after launch is always outside the 1,500 ms window.
     */
    long lastClickBackTime = 0;

    /**
     * Local broadcasts are delivered on the main thread, so each script call is posted to the GL
     * thread. A login broadcast with an empty or missing code does nothing.
     */
    private class WxReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("wx_login".equals(intent.getAction())) {
                // Declared final so the GL-thread runnable can capture it.
                final String code = intent.getStringExtra("code");
                if (StringUtils.isNotEmpty(code)) {
                    // escape the code before embedding it in a JS string literal
                    final String jsCode = code == null ? null : code.replace("\\", "\\\\").replace("'", "\\'");
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            DebugHelper.debug("mroe", ">>>onReceive     " + code);
                            System.out.println("WXTest >>>>onReceive  code = " + code);
                            Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onGetWechatCode('" + jsCode + "');");
                        }
                    });
                }
            } else if ("splash_ad_close".equals(intent.getAction())) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("WXTest >>>>splash_ad_close  ");
                        Cocos2dxJavascriptJavaBridge.evalString(" window.callAndroid.onSplashAdFinish()");
                    }
                });
            }
        }
    }

    /**
     * Called from `onCreate` after SDKWrapper is initialised and before the overlay views are
     * created.
     */
    public void initImmersionBar() {
        ImmersionBar.with(this).init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DebugHelper.debug("AppActivity", "onRequestPermissionsResult requestCode:" + requestCode);
        // Only code 110 is routed to MPermission, which invokes the matching annotated grant, deny
        // or never-ask method; other codes stop at `super`.
        switch (requestCode) {
            case BASIC_PERMISSION_REQUEST_CODE:
                MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Runs on a grant for code 110. Cookies are initialised every time, but `onGetAuthorityFinish`
     * reaches the script side only once ever, because `is_first_enter_pre` is cleared before the
     * call is queued.
     */
    @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void OnMPermissionGranted() {
        DebugHelper.debug("AppActivity", "requestLocationFailed OnMPermissionNeverAskAgain");
        CookieUtils.init();
        if (SHP.getBoolean("file_user_data", "is_first_enter_pre", true)) {
            SHP.putBoolean("file_user_data", "is_first_enter_pre", false);
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onGetAuthorityFinish()");
                }
            });
        }
    }

    /**
     * Unlike the granted path, this reports the full basic list and notifies the script side on
     * every denial.
     */
    @OnMPermissionDenied(BASIC_PERMISSION_REQUEST_CODE)
    public void OnMPermissionDenied() {
        DebugHelper.debug("AppActivity", "OnMPermissionDenied");
        PhonePermissionUtils.reportPermissionDenied(false, permissionList);
        CookieUtils.init();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onGetAuthorityFinish()");
            }
        });
    }

    /**
     * Shows the permission tips dialog and reports the denial with the never-ask flag set. It then
     * continues the same way as a plain denial.
     */
    @OnMPermissionNeverAskAgain(BASIC_PERMISSION_REQUEST_CODE)
    public void OnMPermissionNeverAskAgain() {
        DebugHelper.debug("AppActivity", "OnMPermissionNeverAskAgain");
        DialogHelper.showPermissionTipsDialog(this, getResources().getString(R.string.dialog_permission_main_content));
        PhonePermissionUtils.reportPermissionDenied(true, permissionList);
        CookieUtils.init();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onGetAuthorityFinish()");
            }
        });
    }

    /**
     * While `denied_location` is false (also its default), location is requested with phone state
     * and storage. Once it is true, only phone state and storage are requested.
     */
    public void requestBasicPermission() {
        if (!SHP.getBoolean("file_user_data", "denied_location", false)) {
            MPermission.with(AppActivity.this)
                    .addRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                    .permissions(permissionList)
                    .request();
        } else {
            DebugHelper.debug("jdoe", "requestBasicPermission 2 ");
            MPermission.with(AppActivity.this)
                    .addRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                    .permissions(permissionListNew)
                    .request();
        }
    }

    /**
     * Passes the phone-state grant to ActivityManagerUtils; nothing is sent to the script side.
     */
    @OnMPermissionGranted(PHONESTATUS_PERMISSION_REQUEST_CODE)
    public void grantedPhoneStatus() {
        DebugHelper.debug("AppActivity", "grantedPhoneStatus");
        ActivityManagerUtils.getInstance().grantedPhoneStatus();
    }

    @OnMPermissionDenied(PHONESTATUS_PERMISSION_REQUEST_CODE)
    public void deniedPhoneStatus() {
        DebugHelper.debug("AppActivity", "deniedPhoneStatus");
        ActivityManagerUtils.getInstance().deniedPhoneStatus();
        PhonePermissionUtils.reportPermissionDenied(false, new String[]{Manifest.permission.READ_PHONE_STATE});
    }

    @OnMPermissionNeverAskAgain(PHONESTATUS_PERMISSION_REQUEST_CODE)
    public void neverAskPhoneStatus() {
        // Shows the phone-permission tips dialog, then handles the denial like `deniedPhoneStatus`
        // but reports it with the never-ask flag true.
        DebugHelper.debug("AppActivity", "neverAskPhoneStatus");
        DialogHelper.showPermissionTipsDialog(this, getResources().getString(R.string.dialog_phone_permission_content)).show();
        ActivityManagerUtils.getInstance().deniedPhoneStatus();
        PhonePermissionUtils.reportPermissionDenied(true, new String[]{Manifest.permission.READ_PHONE_STATE});
    }

    /**
     * Setting the gate true means a banner still loading will not be attached. This call only
     * reveals whatever the container already holds, and the null check lets it run before
     * `createView`.
     */
    public static void showBannerAd() {
        isRemoveBanner = true;
        if (express_container_banner != null) {
            System.out.println("mroe >>>>>>showBannerAd >>>express_container_banner getChildCount " + express_container_banner.getChildCount());
            express_container_banner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After the user has dismissed a `showAdImg2` ad through its dislike menu, this requests a new
     * one at the remembered top margin. Otherwise it only reveals the container and blocks pending
     * loads.
     */
    public static void showAdImg() {
        if (isSelected){
            showAdImg2(mTop);
        }else {
            isRemoveImgAd = true;
            if (express_container_img != null) {
                express_container_img.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * `GONE` keeps the children, so a later show reveals the same ad again; `removeBannerAd` is
     * the call that discards it.
     */
    public static void hideBannerAd() {
        isRemoveBanner = true;
        if (express_container_banner != null) {
            express_container_banner.setVisibility(View.GONE);
        }
    }

    public static void hideAdImg() {
        isRemoveImgAd = true;
        if (express_container_img != null) {
            express_container_img.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the ad view and restores the transparent background that replaced the white one set
     * when the ad was attached.
     */
    public static void removeBannerAd() {
        isRemoveBanner = true;
        if (express_container_banner != null) {
            express_container_banner.removeAllViews();
            express_container_banner.setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * Also used as the failure path of both feed-ad loads.
     */
    public static void removeAdImg() {
        isRemoveImgAd = true;
        if (express_container_img != null) {
            express_container_img.removeAllViews();
            express_container_img.setBackgroundResource(R.color.transparent);
        }
    }


    public static void showBannerAd(int left, int top, int right, int bottom, int width, int height) {
        System.out.println("mroe >>>>>>showBannerAd >>> ");
        // Unlike the no-argument variants, this dereferences the static container directly, so
        // createView must have run first.
        express_container_banner.setVisibility(View.VISIBLE);
        isRemoveBanner = false;
        // This tracks the request; `b_ad_banner` is sent only when the listener receives an ad.
        MultiProcessBoxTracker.onEvent("b_ad_banner_load", null);
        // Copies the current size into margin parameters, applies the four margins, and wraps the
        // result as `RelativeLayout` parameters. The container keeps its size and moves by the
        // given offsets.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                express_container_banner.getLayoutParams());
        layoutParams.setMargins(left, top, right, bottom);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(layoutParams);
        express_container_banner.setLayoutParams(layoutParams1);
        // Any exception thrown while requesting the banner is swallowed, leaving the container
        // visible but empty.
        try {
            AdManager.getInstance().showBannerViewAd(width, height, new AdManager.OnBannerAdListener() {
                @Override
                public void onAdShow(UnionBannerAd unionBannerAd) {
                    if (unionBannerAd != null) {
                        // Clears the old ad before the new one is checked, so a null view or a
                        // hide issued in the meantime still leaves the container empty.
                        express_container_banner.removeAllViews();
                        if (unionBannerAd.getView() != null) {
                            if (!isRemoveBanner) {
                                unionBannerAd.render();
                                unionBannerAd.setDislikeCallback(new UnionBannerAd.DislikeCallback() {
                                    @Override
                                    public void onShow() {

                                    }

                                    @Override
                                    public void onSelected(int index, String name, boolean enforce) {
                                        // Drops the ad but keeps the white background and the
                                        // container's visibility.
                                        express_container_banner.removeAllViews();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }


                                });
                                express_container_banner.addView(unionBannerAd.getView());
                                express_container_banner.setBackgroundResource(R.color.colorWhite);
                            }
                        }
                        // Recorded for every non-null ad, even one that was not attached because
                        // the gate was set.
                        MultiProcessBoxTracker.onEvent("b_ad_banner", null);
                    }
                }

                @Override
                public void onError() {
                    MultiProcessBoxTracker.onEvent("b_ad_banner_error", null);
                }
            });
        } catch (Exception ee) {

        }
    }

    /**
     * Last top margin given to `showAdImg2`, reused by `showAdImg()` once a dislike has set
     * `isSelected`.
     */
    private static int mTop = 0;
    public static void showAdImg(int left, int top, int right, int bottom, int width, int height) {
        Log.e("AdLiquid", ">>>>>>> showAdImg ");
        isRemoveImgAd = false;
        // This needs createView to have run; the container is used without a null check.
        express_container_img.setVisibility(View.VISIBLE);
        MultiProcessBoxTracker.onEvent("b_ad_feed_load", null);
        // The width is fixed from the argument and the height wraps the content.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(left, top, right, bottom);
        // With both side margins at 0, the ad is centred horizontally. For example, width 600 with
        // left and right 0 gives a 600 px column centred in the overlay.
        if (left == 0 && right == 0) {
            layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        express_container_img.setLayoutParams(layoutParams1);
        AdManager.getInstance().showNativeAd(width, height, new AdManager.OnImgAdListener() {
            @Override
            public void onAdShow(UnionFeedAd unionFeedAd) {
                Log.e("AdLiquid", ">>>>>>> unionFeedAd " + unionFeedAd);
                if (unionFeedAd != null) {
                    express_container_img.removeAllViews();
                    if (unionFeedAd.getView() != null) {
                        if (!isRemoveImgAd) {
                            unionFeedAd.render();
                            unionFeedAd.setDislikeCallback(new UnionFeedAd.DislikeCallback() {
                                @Override
                                public void onShow() {

                                }

                                @Override
                                public void onSelected(int position, String value, boolean enforce) {
                                    // `INVISIBLE` hides the ad but still reserves its space,
                                    // unlike the `GONE` used by `hideAdImg`.
                                    express_container_img.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onRefuse() {

                                }
                            });
                            express_container_img.addView(unionFeedAd.getView());
                            express_container_img.setBackgroundResource(R.color.colorWhite);
                        }
                    }
                    MultiProcessBoxTracker.onEvent("b_ad_feed", null);
                }
            }

            @Override
            public void onError() {
                MultiProcessBoxTracker.onEvent("b_ad_feed_error", null);
                // On failure the container is emptied and the gate closed, so nothing from this
                // request is shown.
                removeAdImg();
            }
        });
    }

    /**
     * Set when the user picks a dislike option on a `showAdImg2` ad. Nothing here clears it, so
     * from then on every plain `showAdImg` call loads through `showAdImg2`.
     */
    private static boolean isSelected = false;
    public static void showAdImg2(int mTop) {
        // The parameter shadows the static field; it is stored first so a later `showAdImg()` can
        // repeat this placement.
        AppActivity.mTop = mTop;
        Log.e("AdLiquid", ">>>>>>> showAdImg ");
        isRemoveImgAd = false;
        express_container_img.setVisibility(View.VISIBLE);
        MultiProcessBoxTracker.onEvent("b_ad_feed_load", null);
        // The width matches the parent and the height wraps the content. The fixed 50 px
        // side margins leave the top margin as the only input.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Only the top offset varies; the container spans the parent's width, minus 50 px on each
        // side.
        layoutParams1.setMargins(50, mTop, 50, 0);
            layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams1.addRule(RelativeLayout.RIGHT_OF);
        express_container_img.setLayoutParams(layoutParams1);
        // Unlike the positioned variant, this uses the `showNativeAd` overload that takes no size.
        AdManager.getInstance().showNativeAd(new AdManager.OnImgAdListener() {
            @Override
            public void onAdShow(UnionFeedAd unionFeedAd) {
                Log.e("AdLiquid", ">>>>>>> unionFeedAd " + unionFeedAd);
                if (unionFeedAd != null) {
                    express_container_img.removeAllViews();
                    if (unionFeedAd.getView() != null) {
                        if (!isRemoveImgAd) {
                            unionFeedAd.render();
                            unionFeedAd.setDislikeCallback(new UnionFeedAd.DislikeCallback() {
                                @Override
                                public void onShow() {

                                }

                                @Override
                                public void onSelected(int position, String value, boolean enforce) {
                                    isSelected = true;
                                    Log.e("AdLiquid", ">>>>>>> onSelected ");
                                    express_container_img.setVisibility(View.INVISIBLE);
                                    // Besides hiding the view, this empties the container and
                                    // closes the gate, so a load still pending is not attached.
                                    removeAdImg();
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onRefuse() {

                                }
                            });
                            express_container_img.addView(unionFeedAd.getView());
                            express_container_img.setBackgroundResource(R.color.colorWhite);
                        }
                    }
                    MultiProcessBoxTracker.onEvent("b_ad_feed", null);
                }
            }

            @Override
            public void onError() {
                MultiProcessBoxTracker.onEvent("b_ad_feed_error", null);
                removeAdImg();
            }
        });
    }






    /**
     * Registers the app key from PackageDataUtils with the global context. Both callback methods
     * are empty, so the outcome is ignored.
     */
    private void initMQ() {
        MQConfig.a(LitePalApplication.getContext(), PackageDataUtils.getMQAppKey(), new l() {
            @Override
            public void a(int i, String s) {

            }

            @Override
            public void a(String s) {

            }
        });
    }

    public void initSdk() {
        // The flag makes the whole body run only once per process, no matter how many times or
        // from which instance this is called.
        if (!isAdInit) {
            AdManager.getInstance().init();
            System.out.println("AppActivity>>> initAd ");
            initX5shell();
            TCAgent.LOG_ON = false;
            // Logging is turned off before initialisation, and the channel from GlobalConfig is
            // passed along with the key.
            TCAgent.init(BaseApplication.getHostContext(), PackageDataUtils.getTalkingDataKey(), GlobalConfig.getInstance().getChannel());
            TCAgent.setReportUncaughtExceptions(true);
            // Set before the preloads below, so an instance created from here on repeats them in
            // its own `onCreate` instead.
            isAdInit = true;
            JavaScriptHelper.preLoadImgAd(AdManager.getAdIdImg());
            AdManager.getInstance().preloadWfUnionInteractionAd(AdManager.getAdIdInsert());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DebugHelper.debug("AppActivity", "" + PhonePermissionUtils.checkNotifySetting(getContext()));
                    if (PhonePermissionUtils.checkNotifySetting(getContext())) {
                        APKUpdateUtils.instance().checkUpdate(AppActivity.this, GlobalConfig.getInstance().getChannel());
                    }
                }
            }, 10L * 1000L);
            // Crash-report upload is enabled only in the process whose name equals the app
            // package; other processes still initialise Bugly without uploading.
            initBugLy(TextUtils.equals(BaseApplication.processName, "com.wdxk.stall"));
            initMQ();
            // Runs last, after the tracker-related SDKs above are initialised, so the cached
            // events are replayed into a ready tracker.
            setTracker();
        }
    }

    /**
     * On a separate thread, replays cached events and then empties the cache. The cache is a JSON
     * array of objects, each with an `event_name` and a `params` value parsed into a string map; a
     * missing map becomes empty. For example, one element with name `x` and params `{"a":"1"}` is
     * sent as event `x` with `a=1`.
     */
    private void setTracker() {
        ThreadPriorityFactory.newThread("tracker_cache", new Runnable() {
            @Override
            public void run() {
                String json = SHP.getString("file_user_data", "key_tracker_cache", "");
                if (!TextUtils.isEmpty(json)) {
                    JSONArray jsonArray = JSON.parseArray(json);
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject object = JSON.parseObject(jsonArray.getString(i));
                        if (object != null) {
                            String event_name = object.getString("event_name");
                            Map<String, String> params = JSON.parseObject(object.getString("params"), Map.class);
                            if (params == null) {
                                params = new HashMap<>();
                            }
                            DebugHelper.debug("saveString", event_name + "  " + params.toString());
                            MultiProcessBoxTracker.onEvent(event_name, params);
                        }
                    }
                }
                // Runs even when the cache was already empty, leaving the key set to an empty
                // string.
                SHP.putString("file_user_data", "key_tracker_cache", "");
            }
        }).start();
    }

    /**
     * Both callbacks only log, so web-engine setup continues in the background and nothing waits
     * for it.
     */
    private void initX5shell(){
        DebugHelper.debug("test_start", "initX5shell--------------start");
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                DebugHelper.debug("X5_WebKit", "X5 WebKit onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                DebugHelper.debug("X5_WebKit ui process", "X5 WebKit onViewInitFinished" + isX5);
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
        DebugHelper.debug("test_start", "initX5shell--------------end");
    }

    /**
     * The device ID and channel are each set in their own try block, so a failure in either one
     * only leaves that field at Bugly's default.
     */
    private void initBugLy(boolean isUploadSa){
        DebugHelper.debug("test_start", "appboxapplication initBugLy--------------start");
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        try {
            String deviceid = GlobalConfig.getInstance().getDeviceId();
            DebugHelper.debug("initBugLy", deviceid);
            strategy.setDeviceID(deviceid);
        } catch (Exception e) {
            DebugHelper.debug("initBugLy exception");
        }
        try {
            strategy.setAppChannel(ChannelUtils.getChannel(getApplicationContext()));
        } catch (Exception e) {
        }
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                // Insertion order keeps the activity entry ahead of the web engine crash text in
                // the extra data attached to each crash.
                Map<String, String> map = new LinkedHashMap<>();
                if (ActivityManagerUtils.getInstance().getCurrentActivity() != null){
                    map.put("crash_activity", String.valueOf(ActivityManagerUtils.getInstance().getCurrentActivity().getComponentName()));
                }
                try {
                    map.put("x5crashInfo", WebView.getCrashExtraMessage(LitePalApplication.getContext()));
                } catch (Exception e) {
                }
                return map;
            }
        });
        strategy.setUploadProcess(isUploadSa);
        // The third argument turns Bugly's debug mode off.
        CrashReport.initCrashReport(getApplicationContext(), PackageDataUtils.getBuglyAppID(), false, strategy);
        DebugHelper.debug("test_start", "appboxapplication initBugLy--------------end");
    }

}
