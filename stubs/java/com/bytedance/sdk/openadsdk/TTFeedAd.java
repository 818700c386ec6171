// Plain stand-in for the Pangle SDK's TTFeedAd: one loaded feed (native) ad.
package com.bytedance.sdk.openadsdk;

public class TTFeedAd {
    TTFeedAd() {
    }
}
