// Plain stand-in for Tencent Bugly's CrashReport (its job is uploading crashes to the vendor's
// servers, which can't be reached here): records the strategy it is given, and on an uncaught
// exception asks the crash callback for its extra fields, logs them and hands on to the previous
// handler (or prints the exception as the JVM does).
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class CrashReport {
    private static final String TAG = "CrashReport";

    public static class UserStrategy {
        private String deviceId;
        private String appChannel;
        private CrashHandleCallback crashHandleCallback;
        private boolean uploadProcess;

        public UserStrategy(Context context) {
        }

        public void setDeviceID(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setCrashHandleCallback(CrashHandleCallback crashHandleCallback) {
            this.crashHandleCallback = crashHandleCallback;
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }
    }

    public static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType,
                String errorMessage, String errorStack) {
            return null;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug,
            final UserStrategy strategy) {
        // isDebug is ignored and a null strategy throws here; Bugly accepts null and uses its
        // defaults.
        Log.i(TAG, "init appId=" + appId + " deviceId=" + strategy.deviceId + " channel="
                + strategy.appChannel + " uploadProcess=" + strategy.uploadProcess);
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                if (strategy.crashHandleCallback != null) {
                    Map<String, String> extra = strategy.crashHandleCallback.onCrashHandleStart(
                            0, e.getClass().getName(), e.getMessage(), Log.getStackTraceString(e));
                    Log.e(TAG, "crash " + e + " extra=" + extra);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                } else {
                    System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                    e.printStackTrace();
                }
            }
        });
    }
}
