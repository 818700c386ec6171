package org.cocos2dx.javascript.box.utils;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppTestBase;
import org.cocos2dx.javascript.JavaScriptHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import stub.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class APKUpdateUtilsTest extends AppTestBase {

    @Test
    public void theOfferOpensTheDownloadAndIsNotMadeForANotNewerVersionNorWithNotificationsOff() throws Exception {
        LocalServer server = LocalServer.start();
        server.reset();
        try {
            AppActivity activity = start(false).get();
            APKUpdateUtils.instance().checkUpdate(activity, "official");
            await(() -> ShadowDialog.getLatestDialog() != null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Intent download = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(server.base + "/files/stall-1.1.0.apk", download.getDataString());

            ShadowDialog.reset();
            server.route("/update", exchange -> LocalServer.send(exchange, 200, "application/json",
                    "{\"versionCode\": 1, \"versionName\": \"1.0\"}".getBytes(StandardCharsets.UTF_8)));
            APKUpdateUtils.instance().checkUpdate(activity, "official");
            await(() -> server.count("/update?channel=official") == 2);
            Thread.sleep(200);
            idle();
            assertNull(ShadowDialog.getLatestDialog());

            shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
            JavaScriptHelper.agreePrivacy();
            idleMainLooper(10, TimeUnit.SECONDS);
            Thread.sleep(200);
            assertEquals(2, server.count("/update"));
        } finally {
            server.reset();
        }
    }
}
