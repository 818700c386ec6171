// Plain stand-in for the Pangle SDK's TTFullScreenVideoAd: one loaded full-screen video ad; its media extra map holds what the slot asked for.
package com.bytedance.sdk.openadsdk;

import java.util.Map;

public class TTFullScreenVideoAd {
    private final Map<String, Object> mediaExtraInfo;

    TTFullScreenVideoAd(Map<String, Object> mediaExtraInfo) {
        this.mediaExtraInfo = mediaExtraInfo;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }
}
