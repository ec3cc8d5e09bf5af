// Stand-in for the push SDK's message-receiving service (push SDK not served by any registry): an Android
// Service the app extends. A start Intent carrying a pass-through message (extras "payload" as byte[] or
// String, "taskid", "messageid", "appid", "clientid") is handed to onReceiveMessageData; one carrying only
// "clientid" to onReceiveClientId.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String cid = intent.getStringExtra("clientid");
            byte[] payload = intent.getByteArrayExtra("payload");
            if (payload == null && intent.getStringExtra("payload") != null) {
                payload = intent.getStringExtra("payload").getBytes();
            }
            if (payload != null) {
                onReceiveMessageData(this, new GTTransmitMessage(intent.getStringExtra("appid"),
                        intent.getStringExtra("taskid"), intent.getStringExtra("messageid"),
                        getPackageName(), cid, payload));
            } else if (cid != null) {
                onReceiveClientId(this, cid);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
