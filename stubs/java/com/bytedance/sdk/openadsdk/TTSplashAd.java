// Stand-in for the ad SDK's splash ad (ad SDK not served by any registry): its view is a TextView saying
// "Ad"; once the app sets its listener the ad shows, and a second later its time is over.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class TTSplashAd {
    static final long SHOW_MS = 1000;
    private final TextView view;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context) {
        view = new TextView(context);
        view.setText("Ad");
    }

    public View getSplashView() {
        return view;
    }

    public int getInteractionType() {
        return 0; // never a download
    }

    public void setSplashInteractionListener(final AdInteractionListener listener) {
        if (listener == null) return;
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { listener.onAdClicked(v, 0); }
        });
        TTAdNative.post(new Runnable() {
            public void run() { listener.onAdShow(view, 0); }
        });
        TTAdNative.postDelayed(new Runnable() {
            public void run() { listener.onAdTimeOver(); }
        }, SHOW_MS);
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }
}
