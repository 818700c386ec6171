package com.lannevel.union.sdk.model;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.loader.AdLoader;
import com.lannevel.union.sdk.loader.BaiduAdLoader;
import com.lannevel.union.sdk.loader.UnionAdLoader;
import com.lannevel.union.sdk.report.AdEventTracker;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

/** What the wrappers share: the click report and the view of a self-rendered ad. */
final class AdClicks {

    /**
     * Only static helpers; never instantiated.
     */
    private AdClicks() {
    }

    /**
     * Reports a click. The first click of an ad that downloads an app also keeps the ad by its key
     * with its network's loader, as the loaders do for theirs. Returns whether the ad has been clicked.
     */
    static boolean click(AdInfo adInfo, boolean hasClick) {
        AdEventTracker.reportClick(adInfo);
        // Every click is reported first. A repeat click, a null adInfo or an ad without a download
        // key stops here and returns the flag unchanged.
        if (hasClick || adInfo == null || !adInfo.isDownloadType()) {
            return hasClick;
        }
        AdEventTracker.reportDownloadStart(adInfo);
        // Pangle and Baidu ads go to their own loaders' stores; every other network goes to
        // AdLoader's.
        if ("tt".equals(adInfo.getSdkName())) {
            UnionAdLoader.cacheAd(adInfo.getDownloadKey(), adInfo);
        } else if ("baidu".equals(adInfo.getSdkName())) {
            BaiduAdLoader.cacheAdInfo(adInfo.getDownloadKey(), adInfo);
        } else {
            AdLoader.putAdInfo(adInfo.getDownloadKey(), adInfo);
        }
        return true;
    }

    /** The view a self-rendered ad is drawn in: a plain block with the word AD. */
    static View nativeView() {
        Context context = UnionActivityUtils.getInstance().getCurrentActivity();
        // Falls back to the tool's context when no activity is current.
        TextView view = new TextView(context != null ? context : AdUnionTool.getAdTool().getContext());
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setMinHeight(200);
        return view;
    }
}
