package org.cocos2dx.javascript.box.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Knows the activity in front (BaseApplication registers it for the activity lifecycle) and the
 * answer to the phone-state permission request.
 */
public class ActivityManagerUtils implements Application.ActivityLifecycleCallbacks {

    private static final ActivityManagerUtils INSTANCE = new ActivityManagerUtils();

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private Boolean phoneStatusGranted;

    public static ActivityManagerUtils getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void grantedPhoneStatus() {
        phoneStatusGranted = true;
    }

    public void deniedPhoneStatus() {
        phoneStatusGranted = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }
}
