/*
 * Small helpers for the SDK: debug logging under the tag TGSDK, a check for whether a package is
 * installed, and paths under the tgads folder of the app's internal files directory.
 */
package com.pelnotra.tgsdklib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

public class AppUtils {
    public static void log(String message) {
        Log.d("TGSDK", String.valueOf(message));
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The absolute path of a media file in the app's own storage.
     */
    public static String getMediaPath(Activity activity, String fileName) {
        File dir = new File(activity.getFilesDir(), "tgads");
        dir.mkdirs();
        // Example: ad1.mp4 maps to <filesDir>/tgads/ad1.mp4, and the folder is created if it is
        // missing.
        return new File(dir, fileName).getAbsolutePath();
    }
}
