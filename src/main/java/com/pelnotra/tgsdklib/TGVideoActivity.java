/*
 * Builds a full-screen video view with a close button in code, plays the file that
 * AdStore.prevIndex picks from the comma-separated AdStore.lastCachedPaths, and hands taps,
 * completion, errors and closes to the AdManager2 singleton. The completed flag decides whether a
 * tap counts as a video click or a page click. A check that reschedules itself on the view's queue
 * reports the midpoint once.
 */
package com.pelnotra.tgsdklib;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.pelnotra.tgsdklib.ad.AdManager2;
import com.pelnotra.tgsdklib.ad.AdStore;
import com.pelnotra.tgsdklib.request.TrackingEvent;

/**
 * Plays the creative that AdManager2 prepared (the shown entry of AdStore.lastCachedPaths) and
 * reports midpoint, completion, close (its button or the back key), error and click to AdManager2.
 * Once the video is over (no companion page follows), a click is a click on the ad's page.
 */
public class TGVideoActivity extends Activity {
    private boolean completed = false;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TGVideoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AdManager2 manager = AdManager2.getInstance();
        FrameLayout root = new FrameLayout(this);
        VideoView video = new VideoView(this);
        root.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ImageButton close = new ImageButton(this);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.onVideoClosed(TGVideoActivity.this);
            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (completed) {
                    manager.onWebClick();
                } else {
                    manager.onVideoClick();
                }
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Set before the manager is called, so any later tap already goes to onWebClick.
                completed = true;
                manager.onVideoComplete(TGVideoActivity.this);
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                manager.onVideoError("Video play error: " + what + "," + extra);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener, and a failed play reports no completion.
                return true;
            }
        });
        AdStore store = AdStore.getInstance();
        String[] paths = store.lastCachedPaths.split(",");
        // Example: lastCachedPaths "a.mp4,b.mp4" with prevIndex 1 plays b.mp4, while prevIndex 2
        // is past the end and reports an error instead.
        if (store.prevIndex < paths.length) {
            video.setVideoPath(paths[store.prevIndex]);
            video.start();
            // Checks the position twice a second until playback passes half of the duration.
            video.post(new Runnable() {
                @Override
                public void run() {
                    int duration = video.getDuration();
                    // Duration is not positive until the player is prepared, so early runs only
                    // reschedule. Example: a 30000 ms video reports once the position reaches
                    // 15000, and then the check stops posting itself. It also stops when the
                    // activity is finishing.
                    if (duration > 0 && video.getCurrentPosition() * 2 >= duration) {
                        manager.trackEvent(TrackingEvent.MIDPOINT);
                    } else if (!isFinishing()) {
                        video.postDelayed(this, 500);
                    }
                }
            });
        } else {
            manager.onVideoError("Video file missing");
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity by itself; that is left to
        // onVideoClosed.
        AdManager2.getInstance().onVideoClosed(this);
    }
}
