package com.obdeno.common.qrcode;

import android.app.Application;

/** Set up once at start: opens the key-value store of this package for the application. */
public class QrCodeManager {

    private static final QrCodeManager instance = new QrCodeManager();

    public static QrCodeManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        ConfigHelper.getInstance().init(application);
    }
}
