/*
 * Returns the display metrics of the context's resources, giving pixel sizes and density.
 */
package com.obdeno.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
