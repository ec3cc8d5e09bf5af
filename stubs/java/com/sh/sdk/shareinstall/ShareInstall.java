// Stand-in for the install-attribution SDK (not served by any registry). It has no server, so it knows no
// install or wake-up parameters and never calls the app's callbacks; it only tells a first launch apart.
package com.sh.sdk.shareinstall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.sh.sdk.shareinstall.f.c_2;
import com.sh.sdk.shareinstall.f.e_2;

public class ShareInstall {
    private static final ShareInstall INSTANCE = new ShareInstall();
    private boolean firstInstall;

    public static ShareInstall getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences("shareinstall_stub", Context.MODE_PRIVATE);
        firstInstall = !sp.getBoolean("installed", false);
        sp.edit().putBoolean("installed", true).apply();
    }

    // Called right after init; its meaning is unclear from the call site (likely "report the install"). Logs only.
    public void b() {
        Log.i("ShareInstall", "started, first install=" + firstInstall);
    }

    // Whether this is the first launch since install (as seen by init).
    public synchronized boolean isFirstInstall() {
        return firstInstall;
    }

    // Install-parameters request: there are none, so the callback is not called.
    public void a(c_2 callback) {
    }

    // Wake-up parameters from the launching Intent: there are none, so the listener is not called.
    public void a(Intent intent, e_2 listener) {
    }
}
