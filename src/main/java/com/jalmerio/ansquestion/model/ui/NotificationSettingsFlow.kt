package com.jalmerio.ansquestion.model.ui

import android.content.Context
import android.content.Intent
import android.provider.Settings

/** The push-message task: takes the user to this app's notification settings to allow them. */
object NotificationSettingsFlow {
    fun start(context: Context) {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
