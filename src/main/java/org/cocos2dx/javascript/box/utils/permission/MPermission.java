/*
 * Runs a runtime permission request as a small builder: with, then addRequestCode and permissions,
 * then request. The activity must pass the system's answer to the static
 * onRequestPermissionsResult. Both paths end in invoke, which uses reflection to find a public
 * no-arg method on the activity whose annotation value equals the request code, and calls it. The
 * request code is the only link between a request and its callback, so a code with no annotated
 * method makes the answer vanish silently.
 */
package org.cocos2dx.javascript.box.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import org.cocos2dx.javascript.box.utils.permission.annotation.OnMPermissionDenied;
import org.cocos2dx.javascript.box.utils.permission.annotation.OnMPermissionGranted;
import org.cocos2dx.javascript.box.utils.permission.annotation.OnMPermissionNeverAskAgain;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests. The answer is dispatched to the target's public no-arg method
 * annotated with the request code: granted, denied, or denied for good (never ask again).
 */
public class MPermission {

    private final Activity activity;
    /**
     * Stays 0 unless addRequestCode is called, and is matched against the annotations' values.
     */
    private int requestCode;
    /**
     * Starts empty, so calling request without permissions finds nothing denied and runs the
     * granted method at once.
     */
    private String[] permissions = new String[0];

    private MPermission(Activity activity) {
        this.activity = activity;
    }

    public static MPermission with(Activity activity) {
        return new MPermission(activity);
    }

    public MPermission addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Asks for the permissions not yet granted; when all are granted already, the granted
     * method runs at once.
     */
    public void request() {
        List<String> denied = deniedPermissions(activity, permissions);
        // Activity.requestPermissions only exists from Android 6, so older systems skip the
        // request and report everything granted.
        if (denied.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            invoke(activity, OnMPermissionGranted.class, requestCode);
        } else {
            // Only the subset still missing is asked for; with CAMERA already granted, a request
            // for CAMERA and a location permission shows only the location prompt.
            activity.requestPermissions(denied.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        // Stops at the shorter of the two arrays, so an unmatched name is neither granted nor
        // denied.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            invoke(activity, OnMPermissionGranted.class, requestCode);
            return;
        }
        // A denied permission for which the system shows no rationale any more was denied with
        // "don't ask again".
        for (String permission : denied) {
            // The first denied permission without a rationale decides the answer, so
            // never-ask-again wins over a plain denial whenever any single permission qualifies.
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                invoke(activity, OnMPermissionNeverAskAgain.class, requestCode);
                return;
            }
        }
        invoke(activity, OnMPermissionDenied.class, requestCode);
    }

    /**
     * Package-private so that PhonePermissionUtils can reuse it. The check runs against this
     * process's own pid and uid and keeps the input order, including duplicates.
     */
    static List<String> deniedPermissions(Context context, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private static void invoke(Object target, Class<? extends Annotation> type, int requestCode) {
        // getMethods lists only public methods, inherited ones too. The first match is called and
        // the rest are skipped. The order of that list is not fixed, so two methods with the same
        // annotation and code give no set choice.
        for (Method method : target.getClass().getMethods()) {
            Annotation annotation = method.getAnnotation(type);
            if (annotation != null && requestCode == code(annotation) && method.getParameterTypes().length == 0) {
                try {
                    method.invoke(target);
                } catch (Exception e) {
                    // Whatever the callback throws reaches the caller, wrapped as an unchecked
                    // exception.
                    throw new RuntimeException(e);
                }
                return;
            }
        }
    }

    /**
     * Only invoke calls this, with one of the three annotation types, so anything that is neither
     * granted nor denied is treated as never-ask-again.
     */
    private static int code(Annotation annotation) {
        if (annotation instanceof OnMPermissionGranted) {
            return ((OnMPermissionGranted) annotation).value();
        } else if (annotation instanceof OnMPermissionDenied) {
            return ((OnMPermissionDenied) annotation).value();
        }
        return ((OnMPermissionNeverAskAgain) annotation).value();
    }
}
