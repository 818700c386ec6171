// Plain stand-in for the Pangle SDK's TTRewardVideoAd: one loaded rewarded video ad; its media extra map holds what the slot asked for.
package com.bytedance.sdk.openadsdk;

import java.util.Map;

public class TTRewardVideoAd {
    private final Map<String, Object> mediaExtraInfo;

    TTRewardVideoAd(Map<String, Object> mediaExtraInfo) {
        this.mediaExtraInfo = mediaExtraInfo;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }
}
