/*
 * Receives callbacks from the push SDK and turns pass-through messages into local notifications.
 * When a message arrives, the service acknowledges it to the SDK and stores the client id under
 * the "gtcid" config key. It then parses the payload as JSON and hands the title, text, type and
 * data to NotificationHelper, whose notification opens BlankActivity with those extras.
 * onReceiveClientId writes the same "gtcid" key, so whichever callback runs last decides the
 * stored id. The remaining callbacks only log.
 */
package com.jalmerio.ansquestion.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonObject;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.obdeno.common.qrcode.ConfigHelper;
import com.obdeno.common.util.GsonUtils;
import com.obdeno.common.util.Logger;
import com.obdeno.common.util.UrlUtil;
import com.jalmerio.ansquestion.base.view.App;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class GeTuiIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d("GeTuiIntentService", "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // Reports receipt of this task and message back to the push service with a fixed action
        // code. The returned flag only affects the log line below.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Log.d("GeTuiIntentService", "call sendFeedbackMessage = " + (result ? "success" : "failed"));

        Log.d("GeTuiIntentService", "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid
                + "\npkg = " + pkg
                + "\ncid = " + cid);

        //保存个推用来推送的用户id
        ConfigHelper.getInstance().putString("gtcid", UrlUtil.nullToEmpty(cid));

        // Without a payload, only the client id is saved and no notification is shown. new String
        // uses the platform default charset, which is UTF-8 on Android.
        byte[] payload = msg.getPayload();
        if (payload != null) {
            String data = new String(payload);
            Logger.info("push --- " + data);

            JsonObject jsonObject = GsonUtils.toJsonObject(data);
            // When the parser yields null, the message is dropped without a notification.
            if (jsonObject == null)
                return;

            // Type defaults to 1 and is overwritten only when present and different, so the net
            // result is the payload's Type, or 1 when it is absent; for example, {"Type":3} gives
            // 3.
            int type = 1;
            if (jsonObject.has("Type") && jsonObject.get("Type").getAsInt() != 1) {
                type = jsonObject.get("Type").getAsInt();
            }

            // get returns null for a missing key, so an absent Title, Msg or Data becomes an empty
            // string. The nullToEmpty calls below keep all three non-null for the Bundle.
            String title = jsonObject.get("Title") == null ? "" : jsonObject.get("Title").getAsString();
            String content = jsonObject.get("Msg") == null ? "" : jsonObject.get("Msg").getAsString();
            String pushData = jsonObject.get("Data") == null ? "" : jsonObject.get("Data").getAsString();
            title = UrlUtil.nullToEmpty(title);
            content = UrlUtil.nullToEmpty(content);
            pushData = UrlUtil.nullToEmpty(pushData);
            // Whatever reads these extras must use the exact keys, including upper-case DATA next
            // to lower-case type and msg.
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            bundle.putString("msg", content);
            bundle.putString("DATA", pushData);
            //前台消息通知
            NotificationHelper.showPushNotification(App.getInstance(), bundle, title, content);
        }
        Log.d("GeTuiIntentService", "----------------------------------------------------------------------------------------------");
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GeTuiIntentService", "onReceiveClientId -> " + "clientid = " + clientid);

        // Uses the same key as onReceiveMessageData, so the stored id is replaced on every
        // client-id callback.
        ConfigHelper.getInstance().putString("gtcid", UrlUtil.nullToEmpty(clientid));
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d("GeTuiIntentService", "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d("GeTuiIntentService", "onReceiveCommandResult -> " + cmdMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        Log.d("GeTuiIntentService", "onNotificationMessageArrived -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid
                + "\npkg = " + pkg
                + "\ncid = " + cid + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        Log.d("GeTuiIntentService", "onNotificationMessageClicked -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid
                + "\npkg = " + pkg
                + "\ncid = " + cid + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }

}
