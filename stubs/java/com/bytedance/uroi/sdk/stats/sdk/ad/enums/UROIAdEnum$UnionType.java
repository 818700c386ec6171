// Plain stand-in for the U-ROI ad statistics SDK's pricing kinds (its type is named UROIAdEnum$UnionType).
package com.bytedance.uroi.sdk.stats.sdk.ad.enums;

public enum UROIAdEnum$UnionType {
    bidding
}
