// Plain stand-in for the U-ROI ad statistics SDK's ad network names (its type is named UROIAdEnum$ADN).
package com.bytedance.uroi.sdk.stats.sdk.ad.enums;

public enum UROIAdEnum$ADN {
    bytedance_pangle, gdt, quick_worker
}
