/*
 * Checks the permission flow: which permissions the activity asks for at start once consent is
 * stored, and what PhonePermissionUtils.reportPermissionDenied caches and records. Granted
 * permissions are set on Robolectric's application shadow, and the reports show up as events in
 * key_tracker_cache.
 */
package org.cocos2dx.javascript.box.utils.permission;

import android.Manifest;
import android.app.Application;

import com.appbox.baseutils.SHP;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MPermissionTest extends AppTestBase {

    @Test
    public void grantedPermissionsAreNotAskedAgainAndGoStraightToTheGrantedMethod() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppActivity activity = start(true).get();
        // With all four permissions granted, no request is made, yet the finish callback still
        // reaches the game once.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, count("window.callAndroid.onGetAuthorityFinish()"));
    }

    @Test
    public void onlyPermissionsStillDeniedAreReportedAndLocationIsLeftOutOnceDenied() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PhonePermissionUtils.reportPermissionDenied(false, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        // The only reported permission is already granted, so no event is cached.
        assertEquals("", SHP.getString(USER_DATA_FILE, "key_tracker_cache", ""));
        PhonePermissionUtils.reportPermissionDenied(true, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE});
        String cache = SHP.getString(USER_DATA_FILE, "key_tracker_cache", "");
        // Of the three reported permissions, FINE is granted, so the event lists the other two
        // joined by a comma. never_ask is "1" because true was passed.
        assertTrue(cache.contains("\"permissions\":\"android.permission.ACCESS_COARSE_LOCATION,android.permission.READ_PHONE_STATE\""));
        assertTrue(cache.contains("\"never_ask\":\"1\""));

        AppActivity activity = start(true).get();
        // FINE is granted and COARSE was reported denied, so location is left out and only phone
        // state and storage are requested.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        PhonePermissionUtils.reportPermissionDenied(false, new String[]{Manifest.permission.READ_PHONE_STATE});
        SHP.putBoolean(USER_DATA_FILE, "denied_location", false);
        PhonePermissionUtils.reportPermissionDenied(false, new String[]{Manifest.permission.READ_PHONE_STATE});
        // A report without any location permission leaves denied_location false after it was
        // cleared.
        assertFalse(SHP.getBoolean(USER_DATA_FILE, "denied_location", false));
    }
}
