// Stand-in for the push SDK's manager (push SDK not served by any registry): records the push service and
// the intent service the app registers; feedback is only logged. Nothing is received from a server.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<?> pushService, intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<?> pushServiceClass) {
        pushService = pushServiceClass;
        Log.i("PushManager", "initialize " + pushServiceClass);
    }

    public synchronized void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        intentService = intentServiceClass;
        Log.i("PushManager", "registerPushIntentService " + intentServiceClass);
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        Log.i("PushManager", "feedback " + taskId + "/" + messageId + " " + actionId);
        return true;
    }
}
