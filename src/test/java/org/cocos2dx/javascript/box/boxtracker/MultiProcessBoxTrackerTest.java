package org.cocos2dx.javascript.box.boxtracker;

import com.appbox.baseutils.SHP;
import com.lannevel.stat.boxtracker.core.BoxTracker;

import org.cocos2dx.javascript.AppTestBase;
import org.cocos2dx.javascript.JavaScriptHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MultiProcessBoxTrackerTest extends AppTestBase {

    @Test
    public void eventsWaitInTheCacheUntilConsentThenGoStraightToTheTracker() throws Exception {
        start(false);
        MultiProcessBoxTracker.onEvent("b_before", null);
        MultiProcessBoxTracker.onEvent("b_before_params", Collections.singletonMap("k", "v"));
        BoxTracker.onPause();
        assertEquals("", logs("BoxTracker").replaceAll("page_resume .*\n", ""));

        JavaScriptHelper.agreePrivacy();
        await(() -> SHP.getString(F, "key_tracker_cache", "x").isEmpty());
        MultiProcessBoxTracker.onEvent("b_after", null);
        assertEquals("", SHP.getString(F, "key_tracker_cache", ""));
        BoxTracker.onPause();
        assertTrue(logs("BoxTracker").endsWith("event b_before {}\nevent b_before_params {k=v}\nevent b_after null\n"));
    }
}
