// Plain stand-in for the Baidu ad SDK's BaiduNative (native feed ads). makeRequest answers on the main thread with one
// ad (an empty ad place id is its error).
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduNative {
    private final String adPlaceId;
    private final BaiduNativeNetworkListener listener;

    public interface BaiduNativeNetworkListener {
        void onNativeFail(NativeErrorCode errorCode);

        void onNativeLoad(List<NativeResponse> responses);
    }

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    /**
     * Parameters are ignored and no request is sent here, unlike Baidu's SDK.
     */
    public void makeRequest(RequestParameters parameters) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adPlaceId == null || adPlaceId.isEmpty()) {
                listener.onNativeFail(NativeErrorCode.EMPTY_PLACEMENT_ID);
                return;
            }
            List<NativeResponse> responses = new ArrayList<>();
            responses.add(new NativeResponse(adPlaceId));
            listener.onNativeLoad(responses);
        });
    }
}
