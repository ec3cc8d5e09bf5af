// Stand-in for the ad SDK's ad loader (ad SDK not served by any registry): every load succeeds, and the
// listener's loaded callback is posted on the main Looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class TTAdNative {
    private static Handler main;
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoCached();

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    /**
     * In this stub, timeoutMs is ignored and the loaded callback is always posted, so onTimeout
     * and onError never come. The real SDK loads over the network and can time out or fail.
     */
    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeoutMs) {
        final TTSplashAd ad = new TTSplashAd(context);
        post(new Runnable() {
            public void run() { listener.onSplashAdLoad(ad); }
        });
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        final TTRewardVideoAd ad = new TTRewardVideoAd(slot);
        post(new Runnable() {
            public void run() {
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached();
            }
        });
    }

    private void loadExpress(AdSlot slot, final NativeExpressAdListener listener) {
        final List<TTNativeExpressAd> ads = Collections.singletonList(new TTNativeExpressAd(context, slot));
        post(new Runnable() {
            public void run() { listener.onNativeExpressAdLoad(ads); }
        });
    }

    static void post(Runnable r) {
        postDelayed(r, 0);
    }

    static synchronized void postDelayed(Runnable r, long delayMs) {
        if (main == null) main = new Handler(Looper.getMainLooper());
        main.postDelayed(r, delayMs);
    }
}
