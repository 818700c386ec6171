// Part of the plain stand-in for the Kuaishou ad SDK: the placeholder view of a feed or splash ad, a solid block with
// the word AD. Its first attach to a window is the ad's show (posted to the main thread); a click on it is the ad's click.
package com.kwad.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

final class KsViews {
    private KsViews() {
    }

    static View placeholder(Context context, Runnable onShow, View.OnClickListener onClick) {
        TextView view = new TextView(context) {
            private boolean shown;

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (!shown) {
                    shown = true;
                    new Handler(Looper.getMainLooper()).post(onShow);
                }
            }
        };
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.GRAY);
        view.setMinHeight(200);
        view.setOnClickListener(onClick);
        return view;
    }
}
