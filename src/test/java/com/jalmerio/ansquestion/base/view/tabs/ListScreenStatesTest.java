/*
 * Checks the three states a list screen shows around a load. The API base URL is pointed at a
 * closed local port so that the first load fails and the retry button appears. The server is then
 * restored, and a tap on retry shows the loading text in place of the button. The test then waits
 * for the empty prompt once the load finishes.
 */
package com.jalmerio.ansquestion.base.view.tabs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.model.AppConstants;
import com.jalmerio.ansquestion.view.activity.WithdrawDetailListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/** ToolbarActivity's states on a list screen: retry after a failed load, loading, then empty. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ListScreenStatesTest {

    @Test
    public void failedLoadOffersRetryWhichLoadsAgainAndShowsEmpty() {
        AppUnderTest.start();
        String server = AppConstants.ApiConfig.instance.getBaseUrl();
        // Set before the screen is built, because the first load starts during setup.
        AppConstants.ApiConfig.instance.setBaseUrl("http://127.0.0.1:1"); // nothing listens there
        Activity screen = Robolectric.buildActivity(WithdrawDetailListActivity.class).setup().get();
        AppUnderTest.waitFor(() -> shown(screen, R.id.tvButton));
        assertFalse(shown(screen, R.id.baseEmptyPrompt));

        // Restored before the tap so that the retry reaches the server; the saved URL is the one
        // read before the change.
        AppConstants.ApiConfig.instance.setBaseUrl(server);
        screen.findViewById(R.id.tvButton).performClick();
        // Checked right after the click, while the loading state is still up.
        assertTrue(texts(screen).contains("加载中…"));
        assertFalse(shown(screen, R.id.tvButton));

        // A user with no withdrawals yet: the empty state.
        AppUnderTest.waitFor(() -> shown(screen, R.id.baseEmptyPrompt));
        assertFalse(texts(screen).contains("加载中…"));
    }

    private static boolean shown(Activity screen, int id) {
        // A view that exists inside a hidden parent counts as not shown, because isShown checks
        // every ancestor.
        return screen.findViewById(id) != null && screen.findViewById(id).isShown();
    }

    private static List<String> texts(Activity screen) {
        return AppUnderTest.visibleTexts(screen.getWindow().getDecorView());
    }
}
