// Plain stand-in for the U-ROI ad statistics SDK's channels (its type is named UROIAdEnum$Channel).
package com.bytedance.uroi.sdk.stats.sdk.ad.enums;

public enum UROIAdEnum$Channel {
    bytedance_pangle
}
