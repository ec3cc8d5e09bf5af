// Stand-in for the ad SDK's express (template) ad (ad SDK not served by any registry): render() hands the
// app a TextView saying "Ad" at the requested size; it reports being shown when the app adds it.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class TTNativeExpressAd {
    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener l) {
        listener = l;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public int getInteractionType() {
        return 0; // never a download
    }

    public void setDownloadListener(TTAppDownloadListener l) {
    }

    public void render() {
        final ExpressAdInteractionListener l = listener;
        if (l == null) return;
        final TextView view = new TextView(context);
        view.setText("Ad");
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { l.onAdClicked(v, 0); }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            public void onViewAttachedToWindow(View v) { l.onAdShow(v, 0); }

            public void onViewDetachedFromWindow(View v) { }
        });
        TTAdNative.post(new Runnable() {
            public void run() { l.onRenderSuccess(view, slot.expressWidth, slot.expressHeight); }
        });
    }
}
