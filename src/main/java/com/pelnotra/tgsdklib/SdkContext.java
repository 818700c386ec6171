package com.pelnotra.tgsdklib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * The SDK's process-wide context: the current activity, the device's advertising id and the main
 * thread.
 */
public class SdkContext {
    private static SdkContext instance;

    public WeakReference<Activity> activityRef = new WeakReference<Activity>(null);

    public String adId = "";

    /**
     * Creates the single instance on first use; synchronized so callers on different threads all
     * get the same one.
     */
    public static synchronized SdkContext getInstance() {
        if (instance == null) {
            instance = new SdkContext();
        }
        return instance;
    }

    /**
     * Runs the task on the main thread.
     */
    public void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
