/*
 * Drives the banner and feed-image ad calls through AppActivity's static methods after privacy
 * consent, then checks the ad container views and the tracker events they leave. Each step that
 * loads an ad is followed by idle(), because the ad view only appears once the main looper has run
 * its queued work. AdTool is given a different slot JSON partway through to drive the close and
 * error cases.
 */
package org.cocos2dx.javascript;

import android.view.View;
import android.widget.RelativeLayout;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.wdxk.stall.R;

import org.cocos2dx.javascript.ad.AdManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The game's ad calls (banner, feed image) through AppActivity's statics, once the SDKs started. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest extends AppTestBase {

    /**
     * Starts with no stored consent, then consents and drains the main looper, so the ad SDKs are
     * set up before the first ad call.
     */
    private static AppActivity startWithAds() {
        AppActivity activity = start(false).get();
        JavaScriptHelper.agreePrivacy();
        idle();
        return activity;
    }

    /** The feed slot's networks all with an empty unit id: the stand-ins' error case. */
    private static void emptyUnits(long slotId) {
        // The JSON holds one slot named feed, whose slot_id is the given id, with two waterfall
        // sources whose si is empty. Passing the feed-image slot id makes the next feed load fail.
        AdTool.getAdTool().init(BaseApplication.getHostContext(), "{\"data\":{\"as\":[{\"slot_id\":" + slotId
                + ",\"name\":\"feed\",\"wf\":{\"so\":[{\"id\":\"gdt\",\"si\":\"\"},{\"id\":\"tt\",\"si\":\"\"}]}}]}}");
    }

    @Test
    public void bannerShowsWithItsMarginsHidesShowsRemovesDropsALateAdIsClosedByTheUserAndReportsAnError() {
        AppActivity activity = startWithAds();
        RelativeLayout banner = activity.findViewById(R.id.express_container_banner);
        AppActivity.showBannerAd(10, 20, 30, 40, 320, 50);
        idle();
        assertEquals(1, banner.getChildCount());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        // The first four arguments of showBannerAd become the left, top, right and bottom margins
        // of the banner container, here 10, 20, 30 and 40.
        assertEquals("10 20 30 40", params.leftMargin + " " + params.topMargin + " " + params.rightMargin + " " + params.bottomMargin);
        AppActivity.hideBannerAd();
        assertEquals(View.GONE, banner.getVisibility());
        AppActivity.showBannerAd();
        assertEquals(View.VISIBLE, banner.getVisibility());
        AppActivity.removeBannerAd();
        assertEquals(0, banner.getChildCount());

        AppActivity.showBannerAd(0, 0, 0, 0, 320, 50);
        // The banner is hidden before idle() runs the load, so the ad that arrives afterwards must
        // not be added and the container stays empty.
        AppActivity.hideBannerAd();
        idle();
        assertEquals(0, banner.getChildCount());

        // With one banner slot, 1003, and a single source, the next show loads an ad view, and a
        // long click on that view must take it out of the container.
        AdTool.getAdTool().init(BaseApplication.getHostContext(), "{\"data\":{\"as\":[{\"slot_id\":1003,"
                + "\"name\":\"banner\",\"wf\":{\"so\":[{\"id\":\"tt\",\"si\":\"tt-1003\"}]}}]}}");
        AppActivity.showBannerAd(0, 0, 0, 0, 320, 50);
        idle();
        banner.getChildAt(0).performLongClick();
        assertEquals(0, banner.getChildCount());

        // An empty config has no slots, so the banner load fails. A b_ad_banner_error event with
        // null params is expected in the BoxTracker log.
        AdTool.getAdTool().init(BaseApplication.getHostContext(), "{}");
        AppActivity.showBannerAd(0, 0, 0, 0, 320, 50);
        idle();
        BoxTracker.onPause();
        assertTrue(logs("BoxTracker").contains("event b_ad_banner_error null"));
    }

    @Test
    public void feedImageShowsHidesRemovesReloadsAfterADislikeAndIsRemovedOnError() {
        AppActivity activity = startWithAds();
        RelativeLayout img = activity.findViewById(R.id.express_container_img);
        AppActivity.showAdImg(0, 100, 0, 0, 600, 300);
        idle();
        assertEquals(1, img.getChildCount());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
        // The feed image takes the fifth argument as its width and the second as its top margin,
        // and is centred horizontally.
        assertEquals(600, params.width);
        assertEquals(100, params.topMargin);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
        AppActivity.hideAdImg();
        assertEquals(View.GONE, img.getVisibility());
        AppActivity.showAdImg();
        assertEquals(View.VISIBLE, img.getVisibility());
        AppActivity.removeAdImg();
        assertEquals(0, img.getChildCount());

        idle();
        // Shows the feed image with only a top margin. The later no-argument showAdImg keeps this
        // 200 after its reload.
        AppActivity.showAdImg2(200);
        idle();
        assertEquals(1, img.getChildCount());
        // A long click on the ad must empty the container and leave it INVISIBLE rather than GONE.
        // The next showAdImg then loads a fresh ad.
        img.getChildAt(0).performLongClick();
        assertEquals(View.INVISIBLE, img.getVisibility());
        assertEquals(0, img.getChildCount());
        AppActivity.showAdImg();
        idle();
        assertEquals(View.VISIBLE, img.getVisibility());
        assertEquals(1, img.getChildCount());
        assertEquals(200, ((RelativeLayout.LayoutParams) img.getLayoutParams()).topMargin);

        // With the cache emptied, the next show has to load through the slot config, which
        // emptyUnits has made fail.
        AdCacheStore.feedAds.clear();
        emptyUnits(AdManager.getAdIdImg());
        AppActivity.showAdImg(0, 100, 0, 0, 600, 300);
        idle();
        assertEquals(0, img.getChildCount());
        BoxTracker.onPause();
        assertTrue(logs("BoxTracker").contains("event b_ad_feed_error null"));
    }
}
