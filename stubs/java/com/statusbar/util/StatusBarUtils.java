// Stand-in for the status-bar helper (not served by any registry). It does the work on the Activity's
// Window: a coloured status bar (the alpha blended in as a black overlay), a see-through status bar
// over the content with a view pushed below it, and dark icons.
package com.statusbar.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

public class StatusBarUtils {
    // Views already pushed down by the status-bar height (callers repeat the call on every scroll state).
    private static final Map<View, Boolean> OFFSET = new WeakHashMap<>();

    // Status bar of the given colour, its RGB darkened by alpha (0 = the colour as is, 255 = black).
    public static void setColor(Activity activity, int color, int alpha) {
        Window w = window(activity);
        if (w == null) return;
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(blend(color, alpha));
    }

    // Content drawn under a see-through status bar (black at the given alpha); offsetView, if any, is
    // moved down by the status-bar height once so it stays visible.
    public static void setTranslucentForView(Activity activity, int alpha, View offsetView) {
        Window w = window(activity);
        if (w == null) return;
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = w.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        w.setStatusBarColor(Color.argb(clamp(alpha), 0, 0, 0));
        if (offsetView != null && !OFFSET.containsKey(offsetView)) {
            OFFSET.put(offsetView, Boolean.TRUE);
            int h = statusBarHeight(activity);
            ViewGroup.LayoutParams lp = offsetView.getLayoutParams();
            if (lp != null && lp.height > 0) {
                lp.height += h;
                offsetView.setLayoutParams(lp);
            }
            offsetView.setPadding(offsetView.getPaddingLeft(), offsetView.getPaddingTop() + h,
                    offsetView.getPaddingRight(), offsetView.getPaddingBottom());
        }
    }

    // Dark status-bar icons for a light background (API 23+).
    public static void setLightMode(Activity activity) {
        Window w = window(activity);
        if (w == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decor = w.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private static Window window(Activity activity) {
        return activity == null ? null : activity.getWindow();
    }

    private static int clamp(int alpha) {
        return Math.max(0, Math.min(255, alpha));
    }

    private static int blend(int color, int alpha) {
        float k = 1 - clamp(alpha) / 255f;
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * k + 0.5f),
                (int) (Color.green(color) * k + 0.5f), (int) (Color.blue(color) * k + 0.5f));
    }

    private static int statusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) return activity.getResources().getDimensionPixelSize(id);
        return (int) (24 * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
