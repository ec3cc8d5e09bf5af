/*
 * Robolectric tests drive the coin and answer ranking screens through the app's own entry points:
 * a scheme link passed to WebSchemeRedirect, or a Companion launch call. In both cases the intent
 * that call started is then built into a live activity by open. Each test signs in with its own
 * phone number, so every test reads its own rankings from the test server. The helpers find the
 * RankFragment of a tab by its tag and its place in the pager, then read that page's RecyclerView.
 * texts idles the main looper before reading rows, so newly bound rows are laid out first. The
 * failure test points the API at a closed local port and restores the real address before pressing
 * retry.
 */
package com.jalmerio.ansquestion.view.activity;

import static com.jalmerio.ansquestion.AppUnderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.model.AppConstants;
import com.jalmerio.ansquestion.base.model.ConfigKeys;
import com.jalmerio.ansquestion.base.model.WebSchemeRedirect;
import com.jalmerio.ansquestion.view.fragments.RankFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.List;

/** The answer and coin rankings, today's and yesterday's tabs. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RankScreensTest {

    /**
     * Set in setUp and read by open, which takes the next activity this application was asked to
     * start.
     */
    private Application app;

    @Before
    public void setUp() {
        app = AppUnderTest.start();
    }

    @Test
    public void coinRanksPageOnToTheUsersOwnRowAndTheTabsSwitchDays() {
        AppUnderTest.logIn("13800008801");
        AppUnderTest.joinContest(); // earns the join reward
        // The link is handled as a tap inside a web page; open then checks that it started
        // RankCoinActivity.
        WebSchemeRedirect.INSTANCE.handleWebClick(app, "qbansquestion://qbansquestion.com/RankCoin");
        RankCoinActivity screen = open(RankCoinActivity.class);
        // Tab 0 is today's ranking.
        RecyclerView today = list(screen, 0);
        // Rows arrive from the server asynchronously, so the test polls until the adapter holds
        // any.
        AppUnderTest.waitFor(() -> today.getAdapter().getItemCount() > 0);

        // The first row is the podium of the first three; then one row per user from the fourth on.
        texts(today);
        // Child 0 is the podium row, so its texts carry the first place's name, coins and reward
        // label.
        List<String> podium = AppUnderTest.visibleTexts(today.getChildAt(0));
        assertTrue(podium.contains("答题小能手"));
        assertTrue(podium.contains("9000"));
        assertTrue(podium.contains("奖励 ¥3"));
        // Eight items are the podium row for ranks 1 to 3 plus seven single rows for ranks 4 to
        // 10, so the first page holds ten users.
        assertEquals(8, today.getAdapter().getItemCount());
        assertTrue(texts(today).contains("奖励:¥0"));

        // Scrolling to the end asks the next pages, down to this user's own row with the join reward.
        AppUnderTest.waitFor(() -> {
            // Each poll scrolls far past the end, which makes the list ask for its next page,
            // until the row named after this phone's last four digits appears.
            today.scrollBy(0, 10000);
            return texts(today).contains("用户8801");
        });
        // More than the first page's 8 items proves at least one further page was appended.
        assertTrue(today.getAdapter().getItemCount() > 10);

        // Yesterday's tab: the users who earned coins yesterday, and this user not among them.
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        // Child 1 of the tab strip is yesterday's tab, whose page list finds by the tag ending
        // ":1".
        RecyclerView yesterday = list(screen, 1);
        AppUnderTest.waitFor(() -> yesterday.getAdapter().getItemCount() > 0);
        texts(yesterday);
        assertTrue(AppUnderTest.visibleTexts(yesterday.getChildAt(0)).contains("1500"));
        // The podium row plus two single rows means five users earned coins yesterday.
        assertEquals(3, yesterday.getAdapter().getItemCount());
        assertFalse(texts(yesterday).contains("用户8801"));
    }

    @Test
    public void yesterdaysAnswerRanksWithTwoPlayersFillTwoPodiumPlacesAndLeaveTheListEmpty() {
        AppUnderTest.logIn("13800008802");
        // Rank_ans_today selects the today tab; open takes the activity this call started.
        RankAnswerActivity.Companion.launch(app, ConfigKeys.ConType.Rank_ans_today);
        RankAnswerActivity screen = open(RankAnswerActivity.class);
        // The first-place name appearing is the sign that today's answers have loaded.
        AppUnderTest.waitFor(() -> "答题小能手".equals(text(screen, R.id.tv_ranking_name_one)));
        assertEquals("快乐学习", text(screen, R.id.tv_ranking_name_three));
        assertEquals("3题", text(screen, R.id.tv_ranking_subject_three));
        // Yesterday's page is set up beside today's and shows its empty prompt, because two
        // players fill only the podium and leave no rows for its list.
        AppUnderTest.waitFor(() -> shown(fragment(screen, 1).getView(), R.id.baseEmptyPrompt));

        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals("答题小能手", text(screen, R.id.tv_ranking_name_one));
        assertEquals("3题", text(screen, R.id.tv_ranking_subject_one));
        assertEquals("知识达人", text(screen, R.id.tv_ranking_name_two));
        // The unfilled third podium place is blank, with a count of 0 questions.
        assertEquals("", text(screen, R.id.tv_ranking_name_three));
        assertEquals("0题", text(screen, R.id.tv_ranking_subject_three));
        assertTrue(shown(fragment(screen, 1).getView(), R.id.baseEmptyPrompt));
        assertFalse(shown(fragment(screen, 0).getView(), R.id.baseEmptyPrompt));
    }

    @Test
    public void aFailedLoadOffersRetryWhichLoadsTheRanks() {
        AppUnderTest.logIn("13800008803");
        // Kept so the real server can be restored before the retry.
        String server = AppConstants.ApiConfig.instance.getBaseUrl();
        AppConstants.ApiConfig.instance.setBaseUrl("http://127.0.0.1:1"); // nothing listens there
        RankCoinActivity.Companion.launch(app, ConfigKeys.ConType.Coin_today);
        RankCoinActivity screen = open(RankCoinActivity.class);
        View page = fragment(screen, 0).getView();
        // The failed request leaves the page showing its retry button instead of the list.
        AppUnderTest.waitFor(() -> shown(page, R.id.tvButton));

        // Restored before the click, so the retry reaches the server.
        AppConstants.ApiConfig.instance.setBaseUrl(server);
        page.findViewById(R.id.tvButton).performClick();
        // Eight items is the same first page the coin test sees.
        AppUnderTest.waitFor(() -> list(screen, 0).getAdapter().getItemCount() == 8);
        assertFalse(shown(page, R.id.tvButton));
        assertTrue(shown(page, R.id.basePullRV));
    }

    /**
     * Checks that the last started intent targets the expected class, then builds the activity
     * from that very intent through create, start and resume, so its extras reach the screen; with
     * nothing started, next is null and the test fails here.
     */
    private <T extends Activity> T open(Class<T> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * A fragment matches only if it is a RankFragment, its view is a child of the pager and its
     * tag ends in a colon plus the tab position: tab 1 matches a tag ending ":1" but not ":11".
     */
    private static RankFragment fragment(FragmentActivity screen, int tab) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof RankFragment && ((ViewGroup) screen.findViewById(R.id.pager)).indexOfChild(f.getView()) >= 0
                    && f.getTag() != null && f.getTag().endsWith(":" + tab)) {
                return (RankFragment) f;
            }
        }
        // Reached when no fragment matches, for example a tab whose page has not been created.
        throw new AssertionError("no tab " + tab);
    }

    private static RecyclerView list(FragmentActivity screen, int tab) {
        // The page's pull-to-refresh list, which also holds the podium as its first row.
        return fragment(screen, tab).getView().findViewById(R.id.basePullRV);
    }

    /** The texts of the rows laid out after the next frames. */
    private static List<String> texts(RecyclerView list) {
        // Lets 100 ms of posted work and layout run on the main looper, so rows bound since the
        // last frame are laid out before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return AppUnderTest.visibleTexts(list);
    }

    private static boolean shown(View root, int id) {
        // isShown also needs every ancestor to be visible and attached, so a hidden tab page
        // counts as not shown.
        return root.findViewById(id) != null && root.findViewById(id).isShown();
    }
}
