package org.cocos2dx.javascript.box.utils;

import android.app.Activity;

import com.lannevel.union.sdk.utils.UnionActivityUtils;

/**
 * Knows the activity in front (from UnionActivityUtils, which BaseApplication registers for the
 * activity lifecycle) and the answer to the phone-state permission request.
 */
public class ActivityManagerUtils {

    /**
     * Created when the class loads, so getInstance needs no locking and always returns this one
     * object.
     */
    private static final ActivityManagerUtils INSTANCE = new ActivityManagerUtils();

    private Boolean phoneStatusGranted;

    public static ActivityManagerUtils getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        return UnionActivityUtils.getInstance().getCurrentActivity();
    }

    public void grantedPhoneStatus() {
        phoneStatusGranted = true;
    }

    public void deniedPhoneStatus() {
        phoneStatusGranted = false;
    }
}
