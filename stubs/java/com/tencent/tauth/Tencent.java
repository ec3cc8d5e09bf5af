// Stand-in for the QQ sign-in/share SDK (not served by any registry): the app only creates the instance,
// which records the app id; it makes no sign-in or share call.
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context == null ? null : context.getApplicationContext());
    }
}
