// Stand-in for the status-bar helper (not served by any registry): another name the app uses for it;
// each call goes to com.statusbar.util.StatusBarUtils, which does the work.
package com.d.a;

import android.app.Activity;
import android.view.View;

public class b_2 {
    // see-through status bar, offsetView pushed below it
    public static void a(Activity a, int alpha, View offsetView) { com.statusbar.util.StatusBarUtils.setTranslucentForView(a, alpha, offsetView); }

    // coloured status bar
    public static void a(Activity a, int color, int alpha) { com.statusbar.util.StatusBarUtils.setColor(a, color, alpha); }

    // dark icons
    public static void a(Activity a) { com.statusbar.util.StatusBarUtils.setLightMode(a); }

    // same as a(Activity, int, View); called with no view
    public static void b(Activity a, int alpha, View offsetView) { com.statusbar.util.StatusBarUtils.setTranslucentForView(a, alpha, offsetView); }
}
