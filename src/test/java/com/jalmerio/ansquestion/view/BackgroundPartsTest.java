/*
 * Tests three background parts by driving them with system broadcasts and a service start. The
 * test class is itself an EventBus subscriber through onEvent; it registers only in the network
 * test, unregisters after every test, and collects each NetworkChangeEvent posted. After each
 * broadcast the main looper is idled to deliver it, so the assertions see its effects straight
 * away.
 */
package com.jalmerio.ansquestion.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.base.model.misc.NetworkChangeEvent;
import com.jalmerio.ansquestion.view.activity.MainActivity;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/** The foreground service, the network-change receiver and the phone-state receiver. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackgroundPartsTest {

    private Application app;
    /**
     * Filled by onEvent; its size is the number of changes posted.
     */
    private final List<NetworkChangeEvent> networkEvents = new ArrayList<>();

    @Before
    public void setUp() {
        app = AppUnderTest.start();
    }

    @After
    public void tearDown() {
        // Removes this test object from the bus so that later posts don't reach a finished test.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The greenrobot EventBus imported here finds subscriber methods by the name onEvent and the
     * parameter type.
     */
    public void onEvent(NetworkChangeEvent event) {
        networkEvents.add(event);
    }

    @Test
    public void mainScreenStartsTheForegroundService() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Takes the service start that MainActivity queued and runs it; the foreground
        // notification must be on the app's own channel.
        Intent started = AppUnderTest.nextStartedService(MyAppService.Companion.getClassName());
        MyAppService service = Robolectric.buildService(MyAppService.class, started).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(shown);
        assertEquals("com.jalmerio.ansquestion", shown.getChannelId());
    }

    private void network(NetworkInfo info) {
        // Sets the active network before broadcasting the change; idling the main looper then
        // delivers the broadcast before the caller asserts. Passing null leaves no active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkChangesArePostedOnceEachAndALossIsPosted() {
        // The receiver keeps the last type in a static field, so it is reset here to no network;
        // otherwise a value left by an earlier test would change which broadcast counts as a
        // change.
        NetworkBroadCast.currentNetworkType = NetworkChangeEvent.NetworkType.unnetwork;
        EventBus.getDefault().register(this);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        network(wifi);
        // The same wifi twice posts once, because the second broadcast brings no change of type.
        network(wifi);
        assertEquals(1, networkEvents.size());
        assertEquals(NetworkChangeEvent.NetworkType.wifi, NetworkBroadCast.currentNetworkType);

        // Losing the network is a change from wifi, so it posts a second event.
        network(null);
        assertEquals(2, networkEvents.size());
        assertEquals(NetworkChangeEvent.NetworkType.unnetwork, NetworkBroadCast.currentNetworkType);
    }

    @Test
    public void phoneStatesReachTheNotifiersObservers() throws Exception {
        // The notifier is a private static Observable on PhoneReceiver; reflection reads it so
        // that an observer can be attached.
        Field field = PhoneReceiver.class.getDeclaredField("notifier");
        field.setAccessible(true);
        List<Object> states = new ArrayList<>();
        ((Observable) field.get(null)).addObserver((o, state) -> states.add(state));
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Granted before any broadcast, so READ_PHONE_STATE is held through the whole phone-state
        // path.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);

        // Ringing, off-hook, then idle, each with its own broadcast and looper idle, so the states
        // arrive one at a time and in order.
        int[] calls = {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE};
        for (int call : calls) {
            shadowOf(phone).setCallState(call);
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Four broadcasts yield three notifications, so one of them posts nothing; the assertion
        // fixes the exact sequence.
        app.sendBroadcast(new Intent("com.android.deskclock.ALARM_ALERT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("1", "0", "1"), states);
    }
}
