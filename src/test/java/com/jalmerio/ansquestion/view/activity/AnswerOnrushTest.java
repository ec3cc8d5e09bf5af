/*
 * Walks the daily answer contest from its app link through joining and answering.
 * WebSchemeRedirect routes the link, the queued intent builds the screen, and each later step
 * waits for the label on the main button before asserting. The steps run in a fixed order: the
 * not-joined state, then the join through the reward video and the reload, then answering with
 * cards, and last the rule page.
 */
package com.jalmerio.ansquestion.view.activity;

import static com.jalmerio.ansquestion.AppUnderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.model.WebSchemeRedirect;
import com.jalmerio.ansquestion.view.adapter.AnswerOnrushAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The daily answer contest, opened by its app link. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AnswerOnrushTest {

    @Before
    public void setUp() {
        AppUnderTest.start();
    }

    @Test
    public void appLinkOpensTheContestWhereTheVideoJoinsAndATicketLeadsToAnswering() {
        AppUnderTest.logIn("13800008701");
        Application app = RuntimeEnvironment.getApplication();
        // Routed directly instead of through BlankActivity; the user logs in first so that the
        // route opens the contest screen.
        WebSchemeRedirect.INSTANCE.handleWebClick(app, "qbansquestion://qbansquestion.com/AnswerOnrush");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AnswerOnrushActivity.class.getName(), next.getComponent().getClassName());
        AnswerOnrushActivity screen = Robolectric.buildActivity(AnswerOnrushActivity.class, next).setup().get();
        // The button label marks the not-joined state, so the podium and the list are read only
        // after it appears.
        AppUnderTest.waitFor(() -> "看视频免费报名".equals(text(screen, R.id.tv_ranking_see_video)));

        // The podium holds the first three of the stand-in's ranking, the list the rest and a "more" row.
        assertEquals("答题小能手", text(screen, R.id.tv_ranking_name_one));
        assertEquals("5题", text(screen, R.id.tv_ranking_subject_one));
        assertEquals("快乐学习", text(screen, R.id.tv_ranking_name_three));
        RecyclerView list = screen.findViewById(R.id.basePullRV);
        AnswerOnrushAdapter rows = (AnswerOnrushAdapter) list.getAdapter();
        // Of the three rows the last is the more row, so two ranked entries follow the podium.
        assertEquals(3, rows.getData().size());
        assertEquals(AnswerOnrushAdapter.Companion.getTypeMore(), rows.getData().get(2).getItemType());
        assertTrue(AppUnderTest.visibleTexts(list).contains("每日一答"));
        assertEquals("暂未参与", text(screen, R.id.tv_onrush_award_content));
        // One second of looper time lets the countdown tick and set its text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Before joining, the countdown names the sign-up deadline.
        assertTrue(text(screen, R.id.tv_start_time).startsWith("距报名截止还剩 "));

        // Joining plays the reward video; the join reward shows, and closing it reloads the screen.
        screen.findViewById(R.id.rl_answer_onrush_apply).performClick();
        AppUnderTest.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_see_video) != null);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("+20", ((TextView) reward.findViewById(R.id.tv_coin)).getText().toString());
        // Closing the reward dialog reloads the screen; the button then shows the answer label and
        // the award text changes.
        reward.findViewById(R.id.iv_close).performClick();
        AppUnderTest.waitFor(() -> "立即答题冲榜".equals(text(screen, R.id.tv_ranking_see_video)));
        assertEquals("暂无排名", text(screen, R.id.tv_onrush_award_content));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After joining, the countdown names the contest deadline instead.
        assertTrue(text(screen, R.id.tv_start_time).startsWith("距离比赛截止还剩 "));

        // Joined with answer cards: the button opens answering; the rule icon opens the rule page.
        screen.findViewById(R.id.rl_answer_onrush_apply).performClick();
        // A second tap on the same button now opens answering instead of joining.
        AnswerActivity answer = AppUnderTest.openNext(AnswerActivity.class);
        AppUnderTest.waitFor(() -> !text(answer, R.id.tv_answer_title).equals("题目加载中…")); // a question of any category
        AppUnderTest.closeScreens();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.iv_right_title).performClick();
        // The rule icon opens the web screen.
        assertEquals(ActivityWebActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
