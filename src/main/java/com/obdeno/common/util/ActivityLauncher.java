/*
 * Builds one intent from a target class, optional extras and a clearTop switch, then starts it:
 * start forwards to launch, and the launch overload with a request code asks for a result only
 * when the context is an activity.
 */
package com.obdeno.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Starts an activity with optional extras; clearTop brings an existing one to the front. */
public class ActivityLauncher {

    public static void launch(Context context, Class<?> target, boolean clearTop, Bundle extras) {
        context.startActivity(intent(context, target, clearTop, extras));
    }

    public static void launch(Context context, Class<?> target, boolean clearTop, Bundle extras, int requestCode) {
        Intent intent = intent(context, target, clearTop, extras);
        // Only an activity can receive a result; from any other context the request code is
        // dropped and the intent is started plainly.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    public static void start(Context context, Class<?> target, boolean clearTop, Bundle extras) {
        launch(context, target, clearTop, extras);
    }

    private static Intent intent(Context context, Class<?> target, boolean clearTop, Bundle extras) {
        Intent intent = new Intent(context, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing instance of the
        // target and hands that instance the intent instead of creating a new one.
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // A context that is not an activity, such as the application, has no task of its own, so
        // starting an activity from it needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
