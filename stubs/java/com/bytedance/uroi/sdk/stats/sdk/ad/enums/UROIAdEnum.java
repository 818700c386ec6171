// Plain stand-in for the U-ROI ad statistics SDK's enums: ad network names, channels, event kinds and pricing kinds.
package com.bytedance.uroi.sdk.stats.sdk.ad.enums;

public class UROIAdEnum {
    public enum ADN {
        bytedance_pangle, gdt, quick_worker
    }

    public enum Channel {
        bytedance_pangle
    }

    public enum Operate {
        ad_show, ad_click
    }

    public enum UnionType {
        bidding
    }
}
