/*
 * Answers whether the screen has a notch through classes and features that only some vendors'
 * systems provide, found by name at run time. Each method stands alone, reads no shared state, and
 * answers false when the lookup fails.
 */
package org.cocos2dx.javascript.box.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Notch checks through each phone vendor's own API (for Android before 9). Where the vendor's
 * API is absent, the answer is false.
 */
public class Utils {

    private static final int VIVO_NOTCH = 0x00000020;

    public static boolean hasNotchHw(Context context) {
        try {
            Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // The static method is invoked with the class object as receiver, which is ignored. A
            // missing class, a missing method or a null result all end in the catch and give
            // false.
            return (Boolean) util.getMethod("hasNotchInScreen").invoke(util);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasNotchXiaoMi(Context context) {
        try {
            Class<?> properties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method getInt = properties.getMethod("getInt", String.class, int.class);
            // The property defaults to 0 when unset, and only the value 1 counts as a notch.
            return (Integer) getInt.invoke(properties, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasNotchOPPO(Context context) {
        // Unlike its siblings, this check needs no reflection, so nothing here is caught.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasNotchVIVO(Context context) {
        try {
            Class<?> feature = context.getClassLoader().loadClass("android.util.FtFeature");
            // VIVO_NOTCH is passed as the int feature id that the static isFeatureSupport is asked
            // about.
            return (Boolean) feature.getMethod("isFeatureSupport", int.class).invoke(feature, VIVO_NOTCH);
        } catch (Exception e) {
            return false;
        }
    }
}
