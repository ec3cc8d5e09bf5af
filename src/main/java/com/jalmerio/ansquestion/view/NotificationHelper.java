/*
 * Builds and posts system notifications for push messages. showPushNotification wraps the given
 * extras in an Intent for BlankActivity and passes it to showNotification. That method picks a
 * random id, uses it as both the PendingIntent request code and the notification id, and builds
 * the notification in one of three ways depending on the device's API level.
 */
package com.jalmerio.ansquestion.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.obdeno.common.util.StringUtils;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.view.App;
import com.jalmerio.ansquestion.base.view.BlankActivity;

import java.util.Random;

public class NotificationHelper {

    /**
     * Reassigned on every showNotification call; it only holds a handle to the system service.
     */
    private static NotificationManager notificationManager;

    public static void showPushNotification(Context context, Bundle bundle, String title, String msg) {
        Intent intent = new Intent(context, BlankActivity.class);
        intent.putExtras(bundle);
        // Icon id 0 means no custom icon, so the builders below fall back to the logo or to
        // notify_logo.
        showNotification(context, 0, title, msg, intent);
    }

    /**
     * 显示一个通知栏
     */
    private static void showNotification(Context context, int iconResId, String title, String msg, Intent intent) {
        //新建一个PendingIntent类型的对象 表示一种即将发生的意图
        //比如说启动一个activity 发送一条广播 并且这个操作是有用户触发的
        int notificationId = randomNotificationId();
        // A distinct request code per notification gives each one its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras unless the
        // random ids collide.
        PendingIntent pi = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //获取系统服务来初始化对象
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        Notification notification;
        if (StringUtils.isEmpty(title)) {
            // An empty title falls back to the app name.
            title = context.getResources().getString(R.string.app_name);
        }

        String channelname = context.getResources().getString(R.string.app_name) + "通知";

        // From API 26 every notification needs a channel. Creating a channel whose id already
        // exists does not add a second one, so this runs for every notification without
        // duplicating the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建一个channelId
            String CHANNEL_MSG = "com.jalmerio.ansquestion.msg";
            // Low importance posts without sound, and private visibility hides the notification's
            // content on a secure lock screen.
            NotificationChannel channel = new NotificationChannel(CHANNEL_MSG, channelname, NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);

            builder = new Notification.Builder(App.getInstance(), CHANNEL_MSG);
            builder.setContentTitle(title)
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setContentIntent(pi);
            builder.setSmallIcon(R.mipmap.notify_logo);
            builder.setColor(context.getResources().getColor(R.color.common_btn_normal));
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo));
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder = new Notification.Builder(context);
            builder.setContentTitle(title)
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(pi);
            // Before API 21 the caller's icon, or the full logo, is the small icon. From API 21
            // notify_logo is used instead, with an accent colour and the logo as the large icon.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(iconResId > 0 ? iconResId : R.mipmap.logo);
            } else {
                builder.setSmallIcon(R.mipmap.notify_logo);
                builder.setColor(context.getResources().getColor(R.color.common_btn_normal));
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo));
            }
            notification = builder.build();
        } else {
            // Below API 16 the notification is filled in field by field, with the message as
            // ticker text and a custom layout as the content view.
            notification = new Notification();
            if (iconResId > 0) {
                notification.icon = iconResId;
            } else {
                notification.icon = R.mipmap.logo;
            }
            notification.tickerText = msg;
            notification.contentView = new RemoteViews(context.getPackageName(), R.layout.upload);
            notification.contentIntent = pi;
        }
        // The notification id is the request code drawn above. An id that matches a notification
        // still showing replaces it.
        notificationManager.notify(notificationId, notification);//通知
    }

    private static int randomNotificationId() {
        // Any non-negative int, so notifications still showing are rarely replaced.
        return new Random().nextInt(Integer.MAX_VALUE);
    }
}
