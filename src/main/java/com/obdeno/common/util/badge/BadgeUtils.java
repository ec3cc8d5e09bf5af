package com.obdeno.common.util.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Launcher icon badge (unread count). Sends the badge broadcast that launchers supporting it
 * listen for; launchers without badge support ignore it. Never throws.
 */
public final class BadgeUtils {

    private BadgeUtils() {
    }

    /** Shows count on the app icon; 0 clears the badge. */
    public static void setBadgeCount(Context context, int count) {
        if (context == null) return;
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            ComponentName component = launch == null ? null : launch.getComponent();
            if (component == null) return;
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", Math.max(count, 0));
            intent.putExtra("badge_count_package_name", component.getPackageName());
            intent.putExtra("badge_count_class_name", component.getClassName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
