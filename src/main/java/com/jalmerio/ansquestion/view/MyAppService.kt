/*
 * Runs a started foreground service that opens LockScreenActivity whenever the screen turns off.
 * onCreate records the instance, builds an AnswerApi through ProxyFactory, promotes the service to
 * the foreground and registers the screen-off receiver. onStart repeats the foreground promotion.
 * onDestroy undoes the registration and the foreground state. Binding is refused, so the service
 * lives only through start requests.
 */
package com.jalmerio.ansquestion.view

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import com.obdeno.common.proxy.ProxyFactory
import com.obdeno.common.util.Logger
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.model.api.AnswerApi
import com.jalmerio.ansquestion.model.api.ApiRequest
import com.jalmerio.ansquestion.view.activity.LockScreenActivity

class MyAppService : Service() {

    companion object {
        private var className: String = "com.jalmerio.ansquestion.view.MyAppService"
        private var instance: MyAppService? = null

        // 获取类名
        fun getClassName(): String {
            return className
        }
    }

    private var api: AnswerApi? = null

    // 锁屏时打开锁屏时钟
    private val screenOffReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
            // context, which has no task of its own.
            startActivity(Intent(context, LockScreenActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        api = ProxyFactory<ApiRequest, AnswerApi>().create(
            this, ApiRequest::class.java, AnswerApi::class.java
        )
        startForegroundChannel()
        // ACTION_SCREEN_OFF is delivered only to receivers registered in code, so the receiver is
        // registered here and must be unregistered in onDestroy.
        registerReceiver(screenOffReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF))
    }

    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
        Logger.log("MyAppService-onStart")
        startForegroundChannel()
    }

    /**
     * 开启前台Service
     */
    @SuppressLint("ServiceCast")
    fun startForegroundChannel() {
        // Below API 26 this does nothing, and the service is not promoted to the foreground on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "com.jalmerio.ansquestion"
            val channelName = "王者答题"
            val importance = NotificationManager.IMPORTANCE_LOW

            val channel = NotificationChannel(channelId, channelName, importance)

            val manager =
                this@MyAppService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose id already exists does not make a second channel, so calls
            // repeated from onStart reuse it.
            manager.createNotificationChannel(channel)

            val builder = Notification.Builder(applicationContext, channelId)
            builder.setSmallIcon(R.mipmap.notify_logo)

            // The id must be non-zero. Calling again with the same id replaces the same
            // notification instead of adding one.
            startForeground(1, builder.build())
        }
    }

    override fun onDestroy() {
        Logger.log("MyAppService-onDestroy")
        unregisterReceiver(screenOffReceiver)
        // Passing true also removes the notification posted by startForeground.
        stopForeground(true)
        super.onDestroy()
    }

    /**
     * Returning null means clients cannot bind to this service.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
