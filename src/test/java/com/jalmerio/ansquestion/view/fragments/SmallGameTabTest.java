/*
 * Runs MainActivity under Robolectric, opens the small-game tab and checks how time spent in its
 * game turns into coins. Each test calls openTab first, which fills controller and tab; play and
 * coins read through tab. Play time is faked by moving the main Looper's clock with idleFor
 * between starting a game with play and ending it with a second tap. The resulting dialogs are
 * read as the latest ShadowDialog.
 */
package com.jalmerio.ansquestion.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.model.UserSession;
import com.jalmerio.ansquestion.view.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The small-game tab of MainActivity: the game view, the play-time reward and its dialogs. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SmallGameTabTest {

    /**
     * Set by openTab and kept so a test can drive the activity's lifecycle later.
     */
    private ActivityController<MainActivity> controller;
    private View tab;

    @Before
    public void setUp() {
        AppUnderTest.start();
    }

    @Test
    public void playTimeEarnsCoinsAfterTheVideo() {
        AppUnderTest.logIn("13800001601");
        openTab();
        // The first visit greets with the play-game dialog.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rl_banner));
        TextView game = play();
        assertTrue(game.getText().toString(), game.getText().toString().contains(UserSession.userName + " playing"));
        // Advances the clock that play time is measured with, so ending the game next reports 60
        // seconds, which earns the +10 offer below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        game.performClick();
        // dialogText gives null while no such dialog or view exists, so the constant goes first in
        // equals.
        AppUnderTest.waitFor(() -> "+10".equals(dialogText(R.id.tv_sign_mpt)));

        // Taking the offer replaces its dialog with the award dialog, whose same text view then
        // reads the 10 coins earned.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_button_layout).performClick();
        AppUnderTest.waitFor(() -> "获得10金币".equals(dialogText(R.id.tv_sign_mpt)));
        // The award's button refreshes the tab's coins.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        AppUnderTest.waitFor(() -> "10".equals(coins()));
    }

    @Test
    public void noPlayTimeOrAGivenUpRewardPaysNothing() {
        AppUnderTest.logIn("13800001602");
        openTab();
        Dialog greeting = ShadowDialog.getLatestDialog();
        TextView game = play();
        // Ending the game right after starting it plays 0 seconds, which yields a plain dialog
        // with a countdown and no reward button.
        game.performClick();
        AppUnderTest.waitFor(() -> true);
        Dialog plain = ShadowDialog.getLatestDialog();
        // The identity check makes sure a new dialog opened, rather than the greeting still being
        // the latest.
        assertTrue(plain != greeting && plain.findViewById(R.id.rl_button_layout) == null);
        assertNotNull(plain.findViewById(R.id.tv_count_time));

        // Starts a second game on the same entry, which game still points to.
        play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        game.performClick();
        AppUnderTest.waitFor(() -> "+5".equals(dialogText(R.id.tv_sign_mpt)));
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        assertEquals("放弃领取游戏5金币奖励", ShadowToast.getTextOfLatestToast());
        // The balance must still read 0 after the activity is paused and resumed.
        controller.pause().resume();
        AppUnderTest.waitFor(() -> true);
        assertEquals("0", coins());
    }

    /**
     * Picks the third indicator item. If several fragments are SmallGameFragment, the last one
     * found wins; if none is, tab stays null.
     */
    private void openTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((ViewGroup) main.findViewById(R.id.mMainIndicator)).getChildAt(2).performClick();
        AppUnderTest.waitFor(() -> true);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SmallGameFragment) {
                tab = f.getView();
            }
        }
    }

    /** Taps the game view's entry, which starts a game; tapping it again leaves the game. */
    private TextView play() {
        // The entry is the game view's first child, the label that toggles between starting and
        // leaving a game.
        TextView entry = (TextView) ((ViewGroup) tab.findViewById(R.id.gameView)).getChildAt(0);
        entry.performClick();
        return entry;
    }

    private String coins() {
        return ((TextView) tab.findViewById(R.id.tv_game_count)).getText().toString();
    }

    /**
     * Returns null when no dialog has been shown or the dialog lacks the view.
     */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
