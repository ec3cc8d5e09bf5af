package com.obdeno.common.util;

import android.app.Application;

import com.obdeno.common.qrcode.ConfigHelper;

/** Application-wide set-up of the helper library: opens the key-value store. */
public class AppInitializer {

    public static void init(Application application) {
        ConfigHelper.getInstance().init(application);
    }
}
