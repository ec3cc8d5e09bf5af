/*
 * Checks the answer tab of MainActivity: the coin bubbles in the wv_water group, the countdown box
 * and answer card, the reward-video red packet, the activity rows and the start button, plus the
 * guest path. bubble() finds each bubble by its description text and coins() reads the header
 * total. The assertions therefore follow the running total after each grant. Time-based steps move
 * both the main looper clock and the test server's clock, and the server shift is undone in a
 * finally block.
 */
package com.jalmerio.ansquestion.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.model.UserSession;
import com.jalmerio.ansquestion.view.activity.AnswerCategoryActivity;
import com.jalmerio.ansquestion.view.activity.AnswerOnrushActivity;
import com.jalmerio.ansquestion.view.activity.AntiepidemicAnswerActivity;
import com.jalmerio.ansquestion.view.activity.GetCardTaskActivity;
import com.jalmerio.ansquestion.view.activity.MillionChallengeActivity;
import com.jalmerio.ansquestion.view.activity.MainActivity;
import com.jalmerio.ansquestion.view.activity.login.LoginActivity;
import com.obdeno.common.qrcode.ConfigHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AnswerTabTest {

    @Before
    public void setUp() {
        AppUnderTest.start();
    }

    @Test
    public void bubblesGrantCoinsShownInTheHeader() {
        AppUnderTest.logIn("13800000301");
        MainActivity main = AppUnderTest.launch();
        ViewGroup water = main.findViewById(R.id.wv_water);
        AppUnderTest.waitFor(() -> bubble(water, "签到奖励") != null);
        assertEquals("金币 0", coins(main));
        // Each bubble shows what it grants.
        assertEquals("10", amount(bubble(water, "签到奖励")));
        assertEquals("20", amount(bubble(water, "金币奖励")));

        // Coin total traced: it starts at 0, becomes 10 after the sign-in bubble, then 30 after
        // the 20-coin bubble.
        bubble(water, "签到奖励").performClick();
        AppUnderTest.waitFor(() -> coins(main).equals("金币 10"));
        bubble(water, "金币奖励").performClick();
        AppUnderTest.waitFor(() -> coins(main).equals("金币 30"));
        // The sign-in bubble is gone after one claim, while the coin bubble comes back showing 30,
        // which takes the total from 30 to 60.
        assertNull(bubble(water, "签到奖励"));
        assertEquals("30", amount(bubble(water, "金币奖励")));
        bubble(water, "金币奖励").performClick();
        AppUnderTest.waitFor(() -> coins(main).equals("金币 60"));

        // The treasure box and the next answer card count down; then the card leads to the card
        // tasks and the box opens for its points.
        assertEquals(2, AppUnderTest.visibleTexts(water).stream().filter(s -> s.matches("\\d\\d分\\d\\d秒")).count());
        // The looper and the server are both moved 600 seconds ahead, so the countdowns end on
        // screen and the server also treats them as over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        AppUnderTest.server.passTime(600);
        try {
            assertEquals(GetCardTaskActivity.class.getName(), AppUnderTest.opens(bubble(water, "领取")).getComponent().getClassName());
            bubble(water, "开箱领金币").performClick();
            // The box adds 50: 60 + 50 = 110, which matches the 50-coin award dialog checked
            // below.
            AppUnderTest.waitFor(() -> coins(main).equals("金币 110"));
        } finally {
            // Undone in finally so that a failing assertion does not leave the server clock
            // shifted.
            AppUnderTest.server.passTime(-600);
        }
        Dialog award = ShadowDialog.getLatestDialog();
        assertTrue(AppUnderTest.visibleTexts(award.getWindow().getDecorView()).contains("获得50金币"));
        award.dismiss();

        // The red packet plays a reward video, then its points; the award's button brings the
        // home info again.
        bubble(water, "看视频领红包").performClick();
        // Waits until a dialog other than the dismissed award is the latest one, which is the
        // video dialog.
        AppUnderTest.waitFor(() -> ShadowDialog.getLatestDialog() != award);
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(AppUnderTest.visibleTexts(video.getWindow().getDecorView()).contains("观看视频领金币"));
        video.findViewById(R.id.btn_done).performClick();
        // The video pays 50 more: 110 + 50 = 160.
        AppUnderTest.waitFor(() -> coins(main).equals("金币 160"));

        // Each activity row follows its link to its screen, the start button leads to the categories.
        RecyclerView list = main.findViewById(R.id.rv_activity);
        // Row i is expected to open screens[i], so this order must match the order of the activity
        // list.
        Class<?>[] screens = {AnswerCategoryActivity.class, AnswerOnrushActivity.class,
                MillionChallengeActivity.class, AntiepidemicAnswerActivity.class};
        for (int i = 0; i < screens.length; i++) {
            AppUnderTest.idle(1000);
            // getChildAt(i) is the laid-out child, which lines up with adapter position i only
            // while the list is unscrolled.
            assertEquals(screens[i].getName(), AppUnderTest.opens(list.getChildAt(i)).getComponent().getClassName());
        }
        main.findViewById(R.id.tv_start_answer).performClick();
        assertEquals(AnswerCategoryActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestIsAskedToLogInAndTheHeaderStretchesOnceAtStart() {
        // Cleared so the tab is shown to a guest, whatever the session held before, since this
        // class has no tearDown.
        UserSession.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = main.findViewById(R.id.appBarLayout);
        // MainActivity's flag stretches the header once (the flag is used up), then it springs back.
        assertFalse(ConfigHelper.getInstance().getBoolean("is_start_home_pull", false));
        // Three seconds on the main looper cover the stretch and the spring back; equal height and
        // bottom mean the bar's top is back at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(bar.getHeight(), bar.getBottom());
        // As a guest, the start button opens the login screen instead of the categories.
        main.findViewById(R.id.tv_start_answer).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the whole header text including its label, for example 金币 30 when the total is 30.
     */
    private static String coins(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_coin_total)).getText().toString();
    }

    private static String amount(View bubble) {
        return ((TextView) bubble.findViewById(R.id.tv_water)).getText().toString();
    }

    /**
     * Returns the first visible child whose tv_desc equals desc exactly, or null, so a hidden
     * claimed bubble counts as gone and callers can poll it through waitFor. Every child needs a
     * tv_desc view, or the text lookup fails.
     */
    private static View bubble(ViewGroup water, String desc) {
        for (int i = 0; i < water.getChildCount(); i++) {
            TextView d = water.getChildAt(i).findViewById(R.id.tv_desc);
            if (water.getChildAt(i).getVisibility() == View.VISIBLE && d.getText().toString().equals(desc)) {
                return water.getChildAt(i);
            }
        }
        return null;
    }
}
