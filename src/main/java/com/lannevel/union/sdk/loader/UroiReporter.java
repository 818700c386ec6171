/*
 * Sends rewarded-video show and click events to UroiTracker once setup has succeeded. initialize
 * reads the enable flag and app id from the ADX manager. When both allow it and setup has not yet
 * succeeded, it initializes AppLog and UroiTracker and reports the result to AdEventTracker.
 * reportAdEvent does nothing until then.
 */
package com.lannevel.union.sdk.loader;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.uroi.sdk.stats.sdk.ad.enums.UROIAdEnum;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.model.AdInfo;
import com.lannevel.union.sdk.report.AdEventTracker;
import uroi.stats.sdk.core.api.UroiTracker;
import uroi.stats.sdk.core.api.event.ad.model.UroiEventRecord;

import java.text.DecimalFormat;

public class UroiReporter {

    /**
     * Set only after every setup call has returned; a thrown exception leaves it false, so a later
     * initialize tries again.
     */
    public static boolean initialized = false;

    public static void initialize(Context context, boolean isDebug, String channel) {
        boolean isUROIEnable = AdTool.getAdTool().getAdxManager().isUROIEnable();
        String UROIAppId = AdTool.getAdTool().getAdxManager().getUROIAppId();
        BLogger.d("UAD_LOG", "isUROIEnable=" + isUROIEnable + " channel=" + channel);
        // Setup needs a non-empty app id, the enable flag and no earlier success.
        if (!TextUtils.isEmpty(UROIAppId) && !initialized && isUROIEnable) {
            try {
                InitConfig initConfig = new InitConfig(UROIAppId, channel);
                initConfig.a(0);
                initConfig.c(true);
                initConfig.a(true);
                initConfig.b(true);
                AppLog.init(context, initConfig);
                UroiTracker.init(context, UROIAppId);
                UroiTracker.setDebugEnabled(isDebug);
                initialized = true;
                AdEventTracker.reportInit("ur",1,"");
                BLogger.d("UAD_LOG", "U-ROI广告统计SDK初始化成功",true);
            } catch (Exception e) {
                // A failure is reported with the exception message, or with an empty string when
                // the exception has none.
                AdEventTracker.reportInit("ur",0,e.getMessage()!=null? e.getMessage():"");
                BLogger.e("UAD_LOG","U-ROI广告统计SDK初始化失败",true);
                e.printStackTrace();
            }
        }
    }

    public static void reportAdEvent(AdInfo adInfo, boolean isShow) {
        if (!initialized) {
            return;
        }
        // 3: 激励视频广告
        if (adInfo != null && adInfo.getAdType() == AdInfo.AD_TYPE_REWARD_VIDEO) {
            // Only reward-video records are reported; null records and other ad types are ignored.
            // Sdk names other than "tt", "gdt" and "ks" keep this default network.
            UROIAdEnum.ADN adn = UROIAdEnum.ADN.bytedance_pangle;
            switch (adInfo.getSdkName()) {
                case "tt":
                    adn = UROIAdEnum.ADN.bytedance_pangle;
                    break;
                case "gdt":
                    adn = UROIAdEnum.ADN.gdt;
                    break;
                case "ks":
                    adn = UROIAdEnum.ADN.quick_worker;
                    break;
            }
            // The price is divided by 1000 and formatted with two decimals, so 1500 becomes
            // "1.50". Prices of 0 and 1 are sent as an empty string.
            String price = new DecimalFormat("0.00")
                    .format(adInfo.getPrice() / 1000.0f);
            if (adInfo.getPrice() == 0 || adInfo.getPrice() == 1) {
                price = "";
            }
            UroiEventRecord.UroiEventBuilder builder = new UroiEventRecord.UroiEventBuilder();
            builder.setSlotId(adInfo.getSlotId());
            builder.setUnitId(adInfo.getUnitId());
            builder.setOperate(isShow ? UROIAdEnum.Operate.ad_show :
                    UROIAdEnum.Operate.ad_click);//点击/展示事件
            builder.setAdn(adn);//广告平台
            // The bidding union type, channel, sub tag and scene type are fixed for every event;
            // only ids, operation, network and price vary.
            builder.setUnionType(UROIAdEnum.UnionType.bidding);//广告竞价类型
            builder.setPrice(price);//单次事件发生,该广告的单次价格
            builder.setChannel(UROIAdEnum.Channel.bytedance_pangle);
            builder.setSubTag("bytedance_pangle_second");
            builder.setSceneType("rewarded");
            UroiTracker.report(builder.build());
        }
    }
}
