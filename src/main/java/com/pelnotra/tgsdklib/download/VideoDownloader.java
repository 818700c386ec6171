/*
 * Downloads one URL through FileDownloader into a media file named by the caller and reports the
 * outcome to a PreloadCallback. Start, failure and success are posted through SdkContext, with
 * success further delayed 800 ms on the main looper, while progress is forwarded directly. Failure
 * type 3 means an empty file name, a collected activity or an exception outside the inner setup
 * block; type 2 also covers FileDownloader's own error.
 */
package com.pelnotra.tgsdklib.download;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelnotra.tgsdklib.SdkContext;
import com.pelnotra.tgsdklib.util.AppUtils;
import com.pelnotra.tgsdklib.request.FileDownloader;

import java.io.File;
import java.lang.ref.WeakReference;

public class VideoDownloader {
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so a pending download doesn't keep the activity alive; once it is collected,
     * download reports type 3.
     */
    private final WeakReference<Activity> activityRef;
    private PreloadCallback callback;

    public VideoDownloader(Activity activity, PreloadCallback callback) {
        activityRef = new WeakReference<Activity>(activity);
        this.callback = callback;
    }

    /**
     * Returns once the download is started; results arrive later through the callback. An empty
     * name fails synchronously with type 3, unlike the other failures, which are posted.
     */
    public void download(final String url, final String file) {
        try {
            Activity activity = activityRef.get();
            if (TextUtils.isEmpty(file)) {
                if(callback != null){
                    callback.onFailure(3);
                }
                return;
            }
            if (null != activity) {
                try {
                    final String mediaPath = AppUtils.getMediaPath(activity, file);
                    final File mediaFile = new File(mediaPath);
                    // An earlier file at this path is deleted first, so this download starts
                    // without the old file in place.
                    if (mediaFile.exists()) {
                        mediaFile.delete();
                    }

                    // Posted before FileDownloader is called; AdManager2's onStart resets
                    // readiness, sets loading and tracks LOADBEGIN.
                    SdkContext.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback) {
                                callback.onStart();
                            }
                        }
                    });

                    FileDownloader.getInstance().download(url, mediaPath,
                        new FileDownloader.DownloadCallback() {
                            @Override
                            public void onComplete() {
                                SdkContext.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success is reported 800 ms after completion with the
                                        // full media path, which AdManager2 appends to
                                        // cachedPaths.
                                        mainHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(null != callback){
                                                    callback.onSuccess(mediaPath);
                                                }
                                            }
                                        },800);
                                    }
                                });
                            }

                            @Override
                            public void onProgress(float progress) {
                                if(null != callback){
                                    callback.onProgress(progress);
                                }
                            }

                            @Override
                            public void onError() {
                                SdkContext.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(null != callback){
                                            callback.onFailure(2);
                                        }
                                    }
                                });
                            }
                        });

                } catch (SecurityException e) {
                    // A SecurityException from the file checks is the device's, type 1; other
                    // setup errors are reported as type 2.
                    e.printStackTrace();
                    SdkContext.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if(null != callback){
                                callback.onFailure(1);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    SdkContext.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if(null != callback){
                                callback.onFailure(2);
                            }
                        }
                    });
                }
            } else {
                // Activity already collected: nothing is downloaded and type 3 is reported.
                SdkContext.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if(null != callback){
                            callback.onFailure(3);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Anything thrown outside the inner try is reported as type 3.
            e.printStackTrace();
            SdkContext.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if(null != callback){
                        callback.onFailure(3);
                    }
                }
            });
        }
    }
}
