// Plain stand-in for the Pangle SDK's TTDrawFeedAd: one loaded draw (vertical video feed) ad.
package com.bytedance.sdk.openadsdk;

public class TTDrawFeedAd {
    TTDrawFeedAd() {
    }
}
