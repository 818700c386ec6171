/*
 * Reads the ad server's base URL from the app's manifest once, when the object is built. Each
 * request then runs a GET on a new thread and hands the parsed JSON or the error text to the
 * callback through SdkContext.post, so callers only ever see results on the main thread. Tracking
 * URLs are fired separately, one thread each, and their bodies are discarded. The shared get
 * helper treats any status other than 200 as a failure.
 */
package com.pelnotra.tgsdklib.request;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelnotra.tgsdklib.SdkContext;
import com.pelnotra.tgsdklib.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the ad server for creatives off the main thread and answers on the main thread. The
 * server's address is the manifest meta-data TG_AD_SERVER.
 */
public class AdRequester {
    private final String serverUrl;
    private final ResponseCallback callback;

    public AdRequester(Activity activity, ResponseCallback callback) {
        this.callback = callback;
        String url = null;
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                url = info.metaData.getString("TG_AD_SERVER");
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppUtils.log(e.getLocalizedMessage());
        }
        // Stays null when the package lookup fails or the manifest has no meta-data; there is no
        // default.
        serverUrl = url;
    }

    public void request(final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Example: type video with adId "a b" gives serverUrl +
                    // /ads?type=video&adId=a+b, and only adId is URL-encoded. Network errors, a
                    // non-200 status and invalid JSON all land in the catch below.
                    final JSONObject response = new JSONObject(get(serverUrl + "/ads?type=" + type
                            + "&adId=" + URLEncoder.encode(SdkContext.getInstance().adId, "UTF-8")));
                    SdkContext.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(response);
                        }
                    });
                } catch (final Exception e) {
                    SdkContext.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns an exception without a message into the text
                            // "null" rather than passing a null string.
                            callback.onError(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends each URL of the array once, off the main thread; failures are only logged.
     */
    public static void sendTracking(JSONArray urls) {
        for (int i = 0; i < urls.length(); i++) {
            final String url = urls.optString(i);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        get(url);
                    } catch (Exception e) {
                        AppUtils.log("Tracking failed: " + url);
                    }
                }
            }).start();
        }
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // For example, a 404 becomes IOException("HTTP 404"), which request reports and
                // sendTracking logs.
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The whole body is buffered in memory and decoded as UTF-8.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
