/*
 * Listens for connectivity broadcasts and classifies the active network as wifi, 2G, 3G, 4G,
 * unknown mobile or none. It posts a NetworkChangeEvent on the default EventBus only when that
 * class differs from the last one seen. The last class is kept in a static field shared by every
 * receiver instance. UserSession.onNetworkChanged is called after every broadcast, whether or not
 * an event was posted.
 */
package com.jalmerio.ansquestion.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import de.greenrobot.event.EventBus;

import com.obdeno.common.util.Logger;
import com.jalmerio.ansquestion.base.model.UserSession;
import com.jalmerio.ansquestion.base.model.misc.NetworkChangeEvent;

public class NetworkBroadCast extends BroadcastReceiver {

    /**
     * Starts as unnetwork, so a first broadcast reporting no connection posts nothing, while a
     * first connected broadcast does. Because the field is public, other code can read it as the
     * current network class.
     */
    public static NetworkChangeEvent.NetworkType currentNetworkType = NetworkChangeEvent.NetworkType.unnetwork;

    @Override
    public void onReceive(Context context, Intent intent) {
        //获取网络连接的管理对象
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取具体网络管理信息
        NetworkInfo info = cm.getActiveNetworkInfo();
        //判断网络是否可以使用
        if (info != null && info.isConnected()) {
            //能上网了
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                Logger.info("wifi网络已连接");
                // Posting only on change keeps repeated broadcasts for the same network from
                // producing duplicate events; for example, wifi then wifi posts once, and wifi
                // then LTE posts _4g.
                if (!currentNetworkType.equals(NetworkChangeEvent.NetworkType.wifi)) {
                    EventBus.getDefault().post(new NetworkChangeEvent(NetworkChangeEvent.NetworkType.wifi));
                    currentNetworkType = NetworkChangeEvent.NetworkType.wifi;
                }
            }
            // A connection that is neither wifi nor mobile matches neither check, so no event is
            // posted and the stored type is left as it was.
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                Logger.info("手机网络已连接");
                //手机网络连接， 判断具体网络类型
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA://2G
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        if (!currentNetworkType.equals(NetworkChangeEvent.NetworkType._2g)) {
                            EventBus.getDefault().post(new NetworkChangeEvent(NetworkChangeEvent.NetworkType._2g));
                            currentNetworkType = NetworkChangeEvent.NetworkType._2g;
                        }
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP://3G
                        if (!currentNetworkType.equals(NetworkChangeEvent.NetworkType._3g)) {
                            EventBus.getDefault().post(new NetworkChangeEvent(NetworkChangeEvent.NetworkType._3g));
                            currentNetworkType = NetworkChangeEvent.NetworkType._3g;
                        }
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE://4G
                        if (!currentNetworkType.equals(NetworkChangeEvent.NetworkType._4g)) {
                            EventBus.getDefault().post(new NetworkChangeEvent(NetworkChangeEvent.NetworkType._4g));
                            currentNetworkType = NetworkChangeEvent.NetworkType._4g;
                        }
                        break;
                    default:
                        if (!currentNetworkType.equals(NetworkChangeEvent.NetworkType.unknown)) {
                            EventBus.getDefault().post(new NetworkChangeEvent(NetworkChangeEvent.NetworkType.unknown));
                            currentNetworkType = NetworkChangeEvent.NetworkType.unknown;
                        }
                }
            }
        } else {
            //不可以使用
            Logger.debug("网络不可以用");
            if (!currentNetworkType.equals(NetworkChangeEvent.NetworkType.unnetwork)) {
                EventBus.getDefault().post(new NetworkChangeEvent(NetworkChangeEvent.NetworkType.unnetwork));
                currentNetworkType = NetworkChangeEvent.NetworkType.unnetwork;
            }
        }
        // Runs on every broadcast, including ones that change nothing.
        UserSession.onNetworkChanged();
    }
}
