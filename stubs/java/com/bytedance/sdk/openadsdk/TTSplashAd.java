// Plain stand-in for the Pangle SDK's TTSplashAd: one loaded splash ad.
package com.bytedance.sdk.openadsdk;

public class TTSplashAd {
    TTSplashAd() {
    }
}
