/*
 * Joins the Android id, maker and model with underscores into a StringBuilder the caller can
 * extend.
 */
package com.obdeno.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** A tag naming this device: its Android id, maker and model. */
public class DeviceTagBuilder {

    private final Context context;

    public DeviceTagBuilder(Context context) {
        this.context = context;
    }

    public StringBuilder build() {
        // A missing id becomes empty, so the tag then starts with an underscore.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new StringBuilder(UrlUtil.nullToEmpty(androidId)).append('_').append(Build.MANUFACTURER)
                .append('_').append(Build.MODEL);
    }
}
