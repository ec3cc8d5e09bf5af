/*
 * Robolectric tests reach the contest award history and the coin-rank award history through the
 * buttons that open them. Each test logs in its own number. open() takes the application's next
 * started intent, asserts that it targets the expected class, then builds and sets up that
 * activity, so each click must be followed by open with the matching class.
 */
package com.jalmerio.ansquestion.view.activity;

import static com.jalmerio.ansquestion.AppUnderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.model.ConfigKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.List;

/** The contest award history and the coin-rank award history. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyAwardScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = AppUnderTest.start();
    }

    @Test
    public void theContestsAwardButtonListsTheDaysJoinedWithTheirRank() {
        AppUnderTest.logIn("13800008901");
        // The user joins today's contest before the contest screen opens, so the award list has
        // exactly one entry.
        AppUnderTest.joinContest();
        AnswerOnrushActivity.Companion.start(app);
        AnswerOnrushActivity contest = open(AnswerOnrushActivity.class);
        AppUnderTest.waitFor(() -> contest.getOnrushReturn() != null);
        contest.findViewById(R.id.tv_onrush_award).performClick();
        MyAwardAnsActivity awards = open(MyAwardAnsActivity.class);
        // The wait ends once the entry count reads "1", that is, after the award data has loaded.
        AppUnderTest.waitFor(() -> "1".equals(text(awards, R.id.tv_award_entry_num)));

        // Today's contest, still open: joined but not ranked yet, so rank 0 and no prize.
        List<String> row = rows(awards);
        // The row shows the in-progress text, which is why the rank and bonus both read "0".
        assertTrue(row.contains("进行中"));
        assertEquals("0", text(awards, R.id.tv_award_ranking_num));
        assertEquals("0", text(awards, R.id.tv_my_bonus));
    }

    @Test
    public void aUserWithNoAwardsSeesThePlaceholderRowAndTheEmptyState() {
        AppUnderTest.logIn("13800008902");
        MyAwardAnsActivity.Companion.start(app);
        MyAwardAnsActivity awards = open(MyAwardAnsActivity.class);
        // With no awards the count reads "0". The adapter still holds one item, whose view type is
        // the empty placeholder type.
        AppUnderTest.waitFor(() -> "0".equals(text(awards, R.id.tv_award_entry_num)));
        RecyclerView list = awards.findViewById(R.id.basePullRV);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(MyAwardAnsActivity.MyAwardAdapter.Companion.getEmptyItemType(), list.getAdapter().getItemViewType(0));

        // The coin rank screen opens with Coin_today, and its award icon starts
        // MyAwardCoinActivity.
        RankCoinActivity.Companion.launch(app, ConfigKeys.ConType.Coin_today);
        RankCoinActivity ranks = open(RankCoinActivity.class);
        ranks.findViewById(R.id.iv_rank_coin_award).performClick();
        MyAwardCoinActivity coinAwards = open(MyAwardCoinActivity.class);
        // The coin award screen has no list rows, so its baseEmptyPrompt must exist and be shown.
        AppUnderTest.waitFor(() -> coinAwards.findViewById(R.id.baseEmptyPrompt) != null
                && coinAwards.findViewById(R.id.baseEmptyPrompt).isShown());
    }

    /**
     * Fails the test if the next started activity is not of the given type, and returns that
     * activity after setup.
     */
    private <T extends Activity> T open(Class<T> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static List<String> rows(Activity screen) {
        // Runs the main looper for 100 ms so the list lays out its rows before their texts are
        // collected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return AppUnderTest.visibleTexts(screen.findViewById(R.id.basePullRV));
    }
}
