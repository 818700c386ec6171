/*
 * Runs the check on a background-priority thread named apk_update. It fetches the latest version
 * JSON for the channel, compares its versionCode with the installed package's, and only if it is
 * newer moves to the UI thread to show a dialog. Any network, parse or package lookup failure is
 * logged and ends the check without showing anything. The dialog's update button hands the given
 * url to whichever app handles a view intent.
 */
package org.cocos2dx.javascript.box.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appbox.baseutils.DebugHelper;
import com.wdxk.stall.R;

import org.cocos2dx.javascript.box.ThreadPriorityFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Asks the update endpoint (manifest meta-data APP_UPDATE_URL) for the channel's newest version,
 * {"versionCode", "versionName", "content", "url"}, and offers it in a dialog when it is newer than
 * the installed one.
 */
public class APKUpdateUtils {

    private static final APKUpdateUtils INSTANCE = new APKUpdateUtils();

    public static APKUpdateUtils instance() {
        return INSTANCE;
    }

    public void checkUpdate(final Activity activity, final String channel) {
        ThreadPriorityFactory.newThread("apk_update", new Runnable() {
            @Override
            public void run() {
                final JSONObject latest;
                final int installed;
                try {
                    // The channel is URL-encoded as a query value, and the base URL comes from
                    // PackageDataUtils.
                    latest = JSON.parseObject(get(PackageDataUtils.getUpdateUrl() + "?channel=" + URLEncoder.encode(channel, "UTF-8")));
                    installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    DebugHelper.debug("APKUpdateUtils", "update check failed: " + e);
                    return;
                }
                // Example: with installed 12, a latest versionCode of 13 shows the dialog, while
                // 12 or lower, or a body that parses to null, shows nothing. A missing versionCode
                // reads as 0.
                if (latest == null || latest.getIntValue("versionCode") <= installed) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished while the request ran, and a dialog on a
                        // finishing activity has no usable window.
                        if (!activity.isFinishing()) {
                            showUpdateDialog(activity, latest);
                        }
                    }
                });
            }
        }).start();
    }

    private void showUpdateDialog(final Activity activity, final JSONObject latest) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.dialog_update_title) + " " + latest.getString("versionName"))
                .setMessage(latest.getString("content"))
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(latest.getString("url"))));
                    }
                })
                .show();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each give up after 10 seconds, so a stalled server ends the check
        // instead of holding the thread.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 is an error, which checkUpdate catches and logs.
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
