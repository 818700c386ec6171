// Plain stand-in for the U-ROI ad statistics SDK's event kinds (its type is named UROIAdEnum$Operate).
package com.bytedance.uroi.sdk.stats.sdk.ad.enums;

public enum UROIAdEnum$Operate {
    ad_show, ad_click
}
