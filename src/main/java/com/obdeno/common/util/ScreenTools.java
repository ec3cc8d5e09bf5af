/*
 * Each call to instance wraps the context in a new object; screenWidth reads the width in pixels
 * afresh on every call.
 */
package com.obdeno.common.util;

import android.content.Context;

/** Screen sizes of a context. */
public class ScreenTools {

    private final Context context;

    private ScreenTools(Context context) {
        this.context = context;
    }

    public static ScreenTools instance(Context context) {
        return new ScreenTools(context);
    }

    public int screenWidth() {
        return ScreenUtils.getDisplayMetrics(context).widthPixels;
    }
}
