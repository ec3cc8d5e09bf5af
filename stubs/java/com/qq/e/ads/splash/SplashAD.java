// Stand-in for the second ad SDK's splash ad (ad SDK not served by any registry): fetchAndShowIn puts a
// TextView saying "Ad" in the container, reports loaded/present/exposed and one tick, and a second later
// removes it and reports dismissed; all posted on the main Looper.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAD {
    static final long SHOW_MS = 1000;
    private final Activity activity;
    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        final Handler main = new Handler(Looper.getMainLooper());
        final TextView view = new TextView(activity);
        view.setText("Ad");
        main.post(new Runnable() {
            public void run() {
                container.addView(view);
                if (listener == null) return;
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { listener.onADClicked(); }
                });
                listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L);
                listener.onADPresent();
                listener.onADExposure();
                listener.onADTick(SHOW_MS);
            }
        });
        main.postDelayed(new Runnable() {
            public void run() {
                container.removeView(view);
                if (listener != null) listener.onADDismissed();
            }
        }, SHOW_MS);
    }
}
