package com.pelnotra.tgsdklib.download;

/**
 * Failure types as labelled by AdManager2: 1 device error, 2 HTTP error, 3 data error.
 */
public interface PreloadCallback {
    /**
     * 开始下载
     */
    void onStart();
    /**
     * 下载网络视频Callback
     * @param progress 进度
     */
    void onProgress(double progress);

    /**
     * 下载失败
     * @param type 失败原因
     */
    void onFailure(int type);

    /**
     * 下载成功
     */
    void onSuccess(String path);
}
