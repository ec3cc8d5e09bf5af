// Stand-in for the second ad SDK's banner view (ad SDK not served by any registry): a FrameLayout; loadAD
// fills it with a TextView saying "Ad" and reports it received (posted on the main Looper), and it reports
// being shown when the app adds it.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnifiedBannerView extends FrameLayout {
    private UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener == null) return; // destroyed meanwhile
                removeAllViews();
                TextView ad = new TextView(getContext());
                ad.setText("Ad");
                ad.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) listener.onADClicked();
                    }
                });
                addView(ad);
                listener.onADReceive();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null && getChildCount() > 0) listener.onADExposure();
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
