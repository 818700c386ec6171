// Plain stand-in for the GDT SDK's NativeExpressADView: a placeholder block with the word AD. Its exposure is
// reported once, when the view is attached; a click on it is the ad's click, a long click the user's close;
// render reports a rendered view.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import stub.ads.UnitTerms;

public class NativeExpressADView extends TextView {
    private final String posId;
    private final NativeExpressAD.NativeExpressADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean exposed;

    NativeExpressADView(Context context, String posId, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.posId = posId;
        this.listener = listener;
        setText("AD");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.GRAY);
        setMinHeight(200);
        setOnClickListener(v -> listener.onADClicked(this));
        setOnLongClickListener(v -> {
            listener.onADClosed(this);
            return true;
        });
    }

    public String getAppPackage() {
        return UnitTerms.get(posId, "app");
    }

    /**
     * This stub always reports success; the GDT view can report onRenderFail instead.
     */
    public void render() {
        handler.post(() -> listener.onRenderSuccess(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!exposed) {
            exposed = true;
            handler.post(() -> listener.onADExposure(this));
        }
    }
}
