/*
 * Checks two dialogs built by MainActivity and DialogFactory. The task award's confirm button
 * posts refresh events on the default EventBus and dismisses the dialog. The points-to-money
 * dialog's text is checked for three sums. setUp builds a fresh MainActivity for each test.
 */
package com.jalmerio.ansquestion.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.model.state.EventType;
import com.jalmerio.ansquestion.view.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DialogsTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppUnderTest.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppUnderTest.waitFor(() -> true);
    }

    /** Records the refresh events the screens listen for. */
    public static class Listener {
        /**
         * Filled by onEvent, which EventBus finds by its name and calls on the posting thread, so
         * events posted during the click are already here when it returns.
         */
        final List<EventType> events = new ArrayList<>();

        public void onEvent(EventType event) {
            events.add(event);
        }
    }

    @Test
    public void awardDialogConfirmRefreshesTheScreensAndCloses() {
        Map<String, String> task = new HashMap<>();
        task.put("task_id", "5");
        task.put("points", "30");
        // task_id 5 and points 30 lead to an award dialog reading 获得30金币.
        main.handleTaskReward(task);
        AppUnderTest.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_done) != null);
        Dialog award = ShadowDialog.getLatestDialog();
        assertEquals("获得30金币", ((TextView) award.findViewById(R.id.tv_sign_mpt)).getText().toString());

        Listener listener = new Listener();
        // The listener is registered only around the click, so it sees just the events posted
        // while the confirm button runs.
        EventBus.getDefault().register(listener);
        award.findViewById(R.id.btn_done).performClick();
        EventBus.getDefault().unregister(listener);

        assertTrue(listener.events.contains(EventType.REFRESH_ANSWER));
        assertTrue(listener.events.contains(EventType.REFRESH_MAKEMONEY));
        assertTrue(listener.events.contains(EventType.REFRESH_HOME));
        assertFalse(award.isShowing());
    }

    @Test
    public void pointsTurnIntoMoneyCutToTwoDecimals() {
        // Points are divided by 10000 and cut, not rounded: 19999 gives 1.9999, shown as 1.99, and
        // 99 gives 0.0099, shown as 0.00.
        assertEquals("1.23", money(12345));
        assertEquals("1.99", money(19999));
        assertEquals("0.00", money(99));
    }

    private String money(int points) {
        Dialog dialog = DialogFactory.INSTANCE.showPointChangeMoneyDialog(main, points);
        return ((TextView) dialog.findViewById(R.id.tv_chang_money)).getText().toString();
    }
}
