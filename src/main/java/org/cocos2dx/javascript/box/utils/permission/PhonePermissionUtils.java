package org.cocos2dx.javascript.box.utils.permission;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.appbox.baseutils.SHP;

import org.cocos2dx.javascript.BaseApplication;
import org.cocos2dx.javascript.box.boxtracker.MultiProcessBoxTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhonePermissionUtils {

    /**
     * Whether the user lets the app post notifications (always so before Android 7).
     */
    public static boolean checkNotifySetting(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing notification service counts as not allowed.
        return manager != null && manager.areNotificationsEnabled();
    }

    /**
     * Reports those of the permissions that are still not granted. When a location permission is
     * among them, denied_location is recorded, so later requests leave location out.
     */
    public static void reportPermissionDenied(boolean neverAsk, String[] permissions) {
        // Checked again now, so permissions granted since the request are not reported.
        List<String> denied = MPermission.deniedPermissions(BaseApplication.getHostContext(), permissions);
        if (denied.isEmpty()) {
            return;
        }
        if (denied.contains(Manifest.permission.ACCESS_FINE_LOCATION) || denied.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Only ever set here, never cleared.
            SHP.putBoolean("file_user_data", "denied_location", true);
        }
        Map<String, String> params = new HashMap<>();
        // For example "a,b" for two denied permissions.
        params.put("permissions", TextUtils.join(",", denied));
        params.put("never_ask", neverAsk ? "1" : "0");
        MultiProcessBoxTracker.onEvent("u_permission_denied", params);
    }
}
