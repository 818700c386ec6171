// Replacement for the maker's com.appbox.baseutils.ChannelUtils (not available): the channel is the
// string meta-data CHANNEL of the manifest's application.
package com.appbox.baseutils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtils {
    public static final String META_CHANNEL = "CHANNEL";

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? "" : info.metaData.getString(META_CHANNEL, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
