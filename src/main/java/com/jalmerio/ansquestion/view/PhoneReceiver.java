/*
 * Turns call and alarm broadcasts into string states and publishes them through a static
 * Observable to its observers. Ringing calls and alarm alerts publish "1", idle calls and finished
 * alarms publish "0", and outgoing calls publish the outgoing-call action name itself. An off-hook
 * call state publishes nothing.
 */
package com.jalmerio.ansquestion.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.obdeno.common.util.Logger;

import java.util.Observable;

public class PhoneReceiver extends BroadcastReceiver {

    /**
     * A single instance shared by every broadcast this class handles, so observers on it are not
     * tied to one receiver instance.
     */
    private static Notifier notifier = new Notifier();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null)
            return;

        String action = intent.getAction();
        Logger.debug("onReceive - > " + action);

        if (action == null)
            return;
        switch (action) {
            case Intent.ACTION_NEW_OUTGOING_CALL:
                Logger.debug("ACTION_NEW_OUTGOING_CALL");
                if (null != notifier) {
                    notifier.dispatchState(Intent.ACTION_NEW_OUTGOING_CALL);
                }
                break;

            case "com.android.deskclock.ALARM_ALERT":
                Logger.debug("com.android.deskclock.ALARM_ALERT");
                if (null != notifier) {
                    notifier.dispatchState("1");
                }
                break;

            case "com.android.deskclock.ALARM_DONE":
                Logger.debug("com.android.deskclock.ALARM_DONE");
                if (null != notifier) {
                    notifier.dispatchState("0");
                }
                break;

            default:
                // Any other action is resolved by querying the current call state rather than
                // reading the intent's extras.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        Logger.debug("CALL_STATE_RINGING");
                        if (null != notifier) {
                            notifier.dispatchState("1");
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Logger.debug("CALL_STATE_OFFHOOK");
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        Logger.debug("CALL_STATE_IDLE");
                        if (null != notifier) {
                            notifier.dispatchState("0");
                        }
                        break;
                }
                break;
        }
    }

    public static class Notifier extends Observable {
        public void dispatchState(String state) {
            // Observable.notifyObservers does nothing unless the changed flag is set, so
            // setChanged must come first; notifyObservers then clears the flag again.
            this.setChanged();
            this.notifyObservers(state);
        }
    }
}
