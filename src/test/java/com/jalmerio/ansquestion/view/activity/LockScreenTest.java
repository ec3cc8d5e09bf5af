/*
 * Tests the lock-screen clock. MainActivity is set up first, the service it starts is built from
 * the intent that was sent, and a screen-off broadcast then starts LockScreenActivity. The test
 * checks that this screen shows the current time, month, day and weekday, and that back does not
 * close it. screenOff sends the broadcast, idles the main looper so the receiver runs, and returns
 * the next started activity, or null when there is none.
 */
package com.jalmerio.ansquestion.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.view.MyAppService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Calendar;

/** The app's service shows the lock-screen clock when the screen goes off. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LockScreenTest {

    /**
     * Set in setUp; screenOff broadcasts through it and reads the activities it started.
     */
    private Application app;

    @Before
    public void setUp() {
        app = AppUnderTest.start();
    }

    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenOffShowsTheClockUntilSlidAway() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = AppUnderTest.nextStartedService(MyAppService.Companion.getClassName());
        // create then startCommand with flags 0 and start id 1 runs the service's start path. The
        // activities started so far are then cleared, so the next one found is the one the
        // broadcast caused.
        ServiceController<MyAppService> service = Robolectric.buildService(MyAppService.class, started).create().startCommand(0, 1);
        shadowOf(app).clearNextStartedActivities();

        Intent lock = screenOff();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        LockScreenActivity clock = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        Calendar now = Calendar.getInstance();
        // The time must be two digits, a colon and two digits. The month adds one to
        // Calendar.MONTH because Calendar counts months from 0, so January shows as 1 with the
        // month suffix.
        assertTrue(((TextView) clock.findViewById(R.id.lockScreenTimeTv)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals((now.get(Calendar.MONTH) + 1) + "月", ((TextView) clock.findViewById(R.id.lockScreenDateMonthTv)).getText().toString());
        assertEquals(now.get(Calendar.DATE) + "日", ((TextView) clock.findViewById(R.id.lockScreenDateDayTv)).getText().toString());
        // The weekday is one character from Sunday through Saturday, after the week prefix.
        assertTrue(((TextView) clock.findViewById(R.id.lockScreenWeekTv)).getText().toString().matches("周[日一二三四五六]"));

        // Back doesn't leave the clock; once the service is gone the screen going off shows nothing.
        clock.onBackPressed();
        assertFalse(clock.isFinishing());
        service.destroy();
        assertNull(screenOff());
    }
}
