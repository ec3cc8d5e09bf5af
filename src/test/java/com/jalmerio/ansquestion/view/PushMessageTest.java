/*
 * Feeds push intents straight into GeTuiIntentService and checks the notifications it posts.
 * deliver creates the service and runs one start command. message builds an intent that carries a
 * payload with fixed task, message and client ids. The content intent of a shown notification is
 * then replayed through BlankActivity to check that a tap routes the link in Data.
 */
package com.jalmerio.ansquestion.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.view.BlankActivity;
import com.jalmerio.ansquestion.view.activity.MainActivity;
import com.jalmerio.ansquestion.view.activity.login.LoginActivity;
import com.obdeno.common.qrcode.ConfigHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/** A push message through the push stand-in (messages reach the intent service as the SDK hands them over). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushMessageTest {

    private Application app;

    @Before
    public void setUp() {
        app = AppUnderTest.start();
    }

    private void deliver(Intent intent) {
        // Each call builds a new service instance; the client id saved in ConfigHelper is what
        // carries over between deliveries.
        Robolectric.buildService(GeTuiIntentService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Every message carries the client id cid-27, which the second test reads back after a payload
     * that cannot be parsed.
     */
    private Intent message(String payload) {
        return new Intent(app, GeTuiIntentService.class).putExtra("payload", payload)
                .putExtra("taskid", "task-1").putExtra("messageid", "msg-1").putExtra("clientid", "cid-27");
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void messageBecomesANotificationWhoseTapOpensItsLink() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Once the main screen registers for push, the SDK hands the intent service the client id.
        Intent registered = AppUnderTest.nextStartedService(GeTuiIntentService.class.getName());
        deliver(registered);
        // The client id from that intent is saved under gtcid.
        assertEquals(registered.getStringExtra("clientid"), ConfigHelper.getInstance().getString("gtcid"));

        // Title and Msg become the notification's title and text; Data is the link that a tap
        // later opens.
        deliver(message("{\"Type\":1,\"Title\":\"新题上线\",\"Msg\":\"快来答题\",\"Data\":\"qbansquestion://qbansquestion.com/login\"}"));
        Notification shown = notifications().get(0);
        assertEquals("新题上线", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("快来答题", shown.extras.getString(Notification.EXTRA_TEXT));

        // The pending intent targets BlankActivity, so building that activity with it replays a
        // tap, which must start LoginActivity from the link in Data.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(BlankActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(BlankActivity.class, tap).setup();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void untitledMessageTakesTheAppNameAndAPayloadThatIsNotJsonShowsNothing() {
        // A payload that is not JSON posts nothing, yet the client id from the same intent is
        // still saved.
        deliver(message("not json"));
        assertTrue(notifications().isEmpty());
        assertEquals("cid-27", ConfigHelper.getInstance().getString("gtcid"));

        // With no Title the app name is used, and an empty Data still gets a content intent.
        deliver(message("{\"Msg\":\"今日签到\",\"Data\":\"\"}"));
        Notification shown = notifications().get(0);
        assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(shadowOf(shown.contentIntent).getSavedIntent());
    }
}
