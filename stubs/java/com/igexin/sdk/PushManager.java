// Stand-in for the push SDK's manager (push SDK not served by any registry): starts the push service the
// app names and hands the intent service it registers this device's client id, as the SDK does once it is
// online; feedback is only logged. Messages come to the intent service as its start Intents (see
// GTIntentService); nothing is received from a server.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<?> pushService, intentService;
    private final String clientId = UUID.randomUUID().toString().replace("-", "");

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<?> pushServiceClass) {
        pushService = pushServiceClass;
        Log.i("PushManager", "initialize " + pushServiceClass);
        context.startService(new Intent(context, pushServiceClass));
    }

    public synchronized void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        intentService = intentServiceClass;
        Log.i("PushManager", "registerPushIntentService " + intentServiceClass);
        context.startService(new Intent(context, intentServiceClass).putExtra("clientid", clientId));
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        Log.i("PushManager", "feedback " + taskId + "/" + messageId + " " + actionId);
        return true;
    }
}
