/*
 * In onCreate, which runs before any activity, it keeps the application as a static context,
 * initialises GlobalConfig, records the process name and registers UnionActivityUtils for activity
 * lifecycle callbacks.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.appbox.baseutils.GlobalConfig;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

import org.litepal.LitePalApplication;

import java.io.FileInputStream;

/**
 * The manifest's application class: gives the libraries the context and tells them which
 * activity is in front.
 */
public class BaseApplication extends LitePalApplication {

    public static String processName;
    private static Context hostContext;

    public static Context getHostContext() {
        return hostContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        hostContext = this;
        GlobalConfig.init(this);
        processName = currentProcessName();
        // From here on UnionActivityUtils sees each activity change; AdManager.init asks it for
        // the current activity.
        registerActivityLifecycleCallbacks(UnionActivityUtils.getInstance());
    }

    private static String currentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buffer = new byte[256];
            int length = 0;
            int read;
            // Before Android P, reads /proc/self/cmdline up to its first NUL byte, the end of the
            // file or 256 bytes, whichever comes first; any failure returns null.
            while (length < buffer.length && (read = in.read()) > 0) {
                buffer[length++] = (byte) read;
            }
            return new String(buffer, 0, length, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
