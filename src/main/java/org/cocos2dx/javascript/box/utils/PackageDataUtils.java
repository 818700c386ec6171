/*
 * Reads string values for outside services from the host package's manifest meta-data. Each public
 * getter names one key and goes through getMetaData, so every lookup asks the package manager
 * again and no value is cached.
 */
package org.cocos2dx.javascript.box.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.cocos2dx.javascript.BaseApplication;

/**
 * Keys of the outside services, from the manifest's meta-data.
 */
public class PackageDataUtils {

    public static String getMQAppKey() {
        return getMetaData("MEIQIA_APPKEY");
    }

    public static String getTalkingDataKey() {
        return getMetaData("TD_APP_ID");
    }

    public static String getBuglyAppID() {
        return getMetaData("BUGLY_APPID");
    }

    public static String getUpdateUrl() {
        return getMetaData("APP_UPDATE_URL");
    }

    /**
     * The package looked up is the app's own, taken from BaseApplication's host context.
     */
    private static String getMetaData(String key) {
        try {
            ApplicationInfo info = BaseApplication.getHostContext().getPackageManager().getApplicationInfo(
                    BaseApplication.getHostContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A manifest without any meta-data gives a null Bundle, so that case and an absent key
            // both come back as "".
            return metaData == null ? "" : metaData.getString(key, "");
        } catch (PackageManager.NameNotFoundException e) {
            // Callers always get a string, never null, and cannot tell a failed lookup from a key
            // that is missing or empty.
            return "";
        }
    }
}
