/*
 * Builds a full-screen WebView with a close button in code, loads the companion page's URL from
 * AdStore, and hands user actions and load outcomes to the AdManager2 singleton. The loadReported
 * flag makes the load result count once: the first finished page reports success unless an error
 * came first. As on the video screen, closing is left to AdManager2 and nothing here finishes the
 * activity.
 */
package com.pelnotra.tgsdklib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.pelnotra.tgsdklib.ad.AdManager2;
import com.pelnotra.tgsdklib.ad.AdStore;
import com.pelnotra.tgsdklib.request.TrackingEvent;

/**
 * Shows the companion page (AdStore.companionAd's "url") after the video and reports close (its
 * button or the back key), click (a link followed in the page), and the page's load or load failure
 * to AdManager2.
 */
public class TGWebActivity extends Activity {
    /**
     * Set by the first finished page or by any load error; once it is set, no success is reported
     * again.
     */
    private boolean loadReported = false;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TGWebActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AdManager2 manager = AdManager2.getInstance();
        FrameLayout root = new FrameLayout(this);
        WebView web = new WebView(this);
        root.addView(web, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageButton close = new ImageButton(this);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.onWebClosed(TGWebActivity.this);
            }
        });
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                manager.onWebClick();
                // Returning false lets the WebView load the link itself, so each link the page
                // navigates to reports a click and then opens in this same view.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!loadReported) {
                    loadReported = true;
                    manager.trackEvent(TrackingEvent.WEBLOADSUCCESS);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // WebView still calls onPageFinished after a failed load, so the flag is set here
                // to keep that call from also reporting success.
                loadReported = true;
                manager.onWebLoadFailed(description);
            }
        });
        web.loadUrl(AdStore.getInstance().companionAd.optString("url"));
    }

    @Override
    public void onBackPressed() {
        AdManager2.getInstance().onWebClosed(this);
    }
}
