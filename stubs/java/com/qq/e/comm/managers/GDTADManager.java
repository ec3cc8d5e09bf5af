// Stand-in for the second ad SDK's set-up manager (ad SDK not served by any registry): initWith only
// records the context and app id.
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();
    private Context context;
    private String appId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean initWith(Context context, String appId) {
        this.context = context == null ? null : context.getApplicationContext();
        this.appId = appId;
        Log.i("GDTADManager", "initWith " + appId);
        return true;
    }
}
