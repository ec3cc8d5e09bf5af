// Stand-in for the push SDK's long-running service (push SDK not served by any registry): an Android
// Service the app extends unchanged; it does nothing.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
