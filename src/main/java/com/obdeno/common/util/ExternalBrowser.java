/*
 * Static helpers: canClick throttles clicks app-wide through one shared timestamp, open and
 * openWeChat build intents and pass them to start, which adds NEW_TASK and logs instead of failing
 * when no app handles them, and format prints money.
 */
package com.obdeno.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import java.util.Locale;

/**
 * Opens links outside the app, guards against repeated clicks (canClick: true when the last
 * allowed click was at least CLICK_INTERVAL ms ago), and formats money.
 */
public class ExternalBrowser {

    private static final long CLICK_INTERVAL = 800;

    /**
     * Zero means no click yet, so the very first call always passes.
     */
    private static long lastClick = 0;

    public static synchronized boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        // A refused click does not move lastClick, so clicks at 0, 500 and 900 ms pass, fail and
        // pass; elapsedRealtime does not jump with wall-clock changes.
        if (lastClick != 0 && now - lastClick < CLICK_INTERVAL) {
            return false;
        }
        lastClick = now;
        return true;
    }

    /** Two decimals: 1.5 gives "1.50". */
    public static String format(float money) {
        // Locale.US keeps a dot as the decimal sign whatever the device locale.
        return String.format(Locale.US, "%.2f", money);
    }

    public static void open(Context context, String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openWeChat(Context context) {
        // Null means the package is not installed or has no launch screen.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent == null) {
            ToastUtils.INSTANCE.showToast("未安装微信");
            return;
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        try {
            // NEW_TASK lets a non-activity context start the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("no app for " + intent);
        }
    }
}
