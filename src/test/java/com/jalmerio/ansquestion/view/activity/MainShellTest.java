/*
 * Robolectric tests for the main screen as a guest: setUp starts the app and clears the session,
 * so every launch runs without a logged-in user. One test follows the first-launch consent and
 * gift dialogs, then a later launch's activity pop-up and where its button leads. The other
 * switches bottom tabs, watches the treasure-box countdown fall, and checks that back must be
 * pressed twice to leave. The private helpers find the countdown text and test which fragment is
 * visible.
 */
package com.jalmerio.ansquestion.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.model.UserSession;
import com.jalmerio.ansquestion.view.activity.login.LoginActivity;
import com.jalmerio.ansquestion.view.fragments.HomeFragment;
import com.jalmerio.ansquestion.view.fragments.MakeMoneyFragment;
import com.jalmerio.ansquestion.view.widget.DialogFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainShellTest {

    @Before
    public void setUp() {
        AppUnderTest.start();
        UserSession.clear(); // these are a guest's launches
    }

    @Test
    public void firstLaunchAsksConsentThenOffersTheGiftOnlyOnce() {
        MainActivity main = AppUnderTest.launch();
        // On first launch the latest dialog is a consent CustomDialog; confirming it closes it and
        // opens the new-user gift dialog, recognised by sdv_new_user_gem.
        DialogFactory.CustomDialog consent = (DialogFactory.CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.getConfirmButton().performClick();
        Dialog gift = ShadowDialog.getLatestDialog();
        assertNotNull(gift.findViewById(R.id.sdv_new_user_gem));
        assertTrue(gift.isShowing());
        assertFalse(consent.isShowing());
        main.finish();

        // A later launch shows the activity pop-up instead; its button follows the activity's link.
        ShadowDialog.reset();
        MainActivity again = AppUnderTest.launch();
        AppUnderTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog activity = ShadowDialog.getLatestDialog();
        assertNotNull(activity.findViewById(R.id.sdv_activity_bg));
        // Tapping the pop-up's button closes it and starts the screen its link points to.
        activity.findViewById(R.id.tv_get_activity).performClick();
        assertFalse(activity.isShowing());
        // The link is the answer categories, which ask a guest to log in first.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsSwitchFragmentsAndBackTwiceLeaves() {
        MainActivity main = AppUnderTest.launch();
        ViewGroup tabs = main.findViewById(R.id.mMainIndicator);
        // Tab 1 shows MakeMoneyFragment; the wait holds until its countdown text appears.
        tabs.getChildAt(1).performClick();
        AppUnderTest.waitFor(() -> boxCountdown(main) != null);
        assertTrue(visible(main, MakeMoneyFragment.class));
        // The treasure box counts down in minutes and seconds.
        String before = boxCountdown(main);
        // Idling the main looper for two seconds lets the countdown tick. The fixed-width
        // minutes-and-seconds form makes a plain string compare follow time, e.g. 09分58秒 sorts
        // before 10分00秒.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(before + " then " + boxCountdown(main), boxCountdown(main).compareTo(before) < 0);
        // Tab 3 brings up HomeFragment and hides MakeMoneyFragment.
        tabs.getChildAt(3).performClick();
        AppUnderTest.waitFor(() -> true);
        assertTrue(visible(main, HomeFragment.class));
        assertFalse(visible(main, MakeMoneyFragment.class));

        // The first back press only shows a toast asking for a second press; the second press
        // finishes the activity.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Returns the first visible text made of two digits, 分, two digits and 秒, or null when none is
     * shown; waitFor treats null as not loaded yet.
     */
    private static String boxCountdown(MainActivity main) {
        for (String text : AppUnderTest.visibleTexts(main.getWindow().getDecorView())) {
            if (text.matches("\\d\\d分\\d\\d秒")) {
                return text;
            }
        }
        return null;
    }

    /**
     * True only if a fragment of the given type is attached to the support manager and also
     * visible; a hidden tab's fragment stays attached but fails isVisible.
     */
    private static boolean visible(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return true;
            }
        }
        return false;
    }
}
