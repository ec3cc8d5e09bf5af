// Stand-in for the status-bar helper (not served by any registry): another name the app uses for it;
// each call goes to com.statusbar.util.StatusBarUtils, which does the work.
package com.d.a;

import android.app.Activity;
import android.view.View;

public class StatusBarUtils {
    public static void setStatusBarColor(Activity a, int alpha, View offsetView) { com.statusbar.util.StatusBarUtils.setTranslucentForView(a, alpha, offsetView); }

    public static void setStatusBarColor(Activity a, int color, int alpha) { com.statusbar.util.StatusBarUtils.setColor(a, color, alpha); }

    public static void setTranslucent(Activity a) { com.statusbar.util.StatusBarUtils.setLightMode(a); }
}
