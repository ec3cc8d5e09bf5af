/*
 * Robolectric tests drive the hourly challenge schedule (MillionChallengeActivity) and the quiz
 * screen (ChallengeActivity) that it launches. Each test logs in its own phone number. Schedule
 * tests read the tv_in text of the four rows in adapter order and tap those rows. Quiz tests reach
 * the quiz from a schedule row's intent or through startQuiz, then step the clock with idle to get
 * past the countdown, the answer timer and the result dialogs. The app field is set by setUp
 * before each test, and startQuiz and wrongAnswer both depend on the quiz's loaded ChallengeReturn
 * and its current question position.
 */
package com.jalmerio.ansquestion.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.jalmerio.ansquestion.AppUnderTest.idle;
import static com.jalmerio.ansquestion.AppUnderTest.latestDialogWith;
import static com.jalmerio.ansquestion.AppUnderTest.rowTexts;
import static com.jalmerio.ansquestion.AppUnderTest.rowWithText;
import static com.jalmerio.ansquestion.AppUnderTest.tap;
import static com.jalmerio.ansquestion.AppUnderTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.model.WebSchemeRedirect;
import com.jalmerio.ansquestion.model.data.MillionChallengeReturn;
import com.jalmerio.ansquestion.model.data.ret.ChallengeReturn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MillionChallengeTest {

    /**
     * Replaced before every test by setUp. It serves as the context for link handling and
     * Launcher.start, and as the source of activities started from the application.
     */
    private Application app;

    @Before
    public void setUp() {
        app = AppUnderTest.start();
    }

    @Test
    public void linkOpensTheScheduleWhereRoundsShowByTimeAndOneIsReserved() {
        AppUnderTest.logIn("13900009101");
        // The link is handled with the application as context, so the schedule's intent is taken
        // from shadowOf(app) rather than from an activity.
        WebSchemeRedirect.INSTANCE.handleWebClick(app, "qbansquestion://qbansquestion.com/challengePage");
        MillionChallengeActivity page = Robolectric.buildActivity(MillionChallengeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView rounds = page.findViewById(R.id.basePullRV);
        // Exactly four rows are expected. In the assertion below, index 1 is the open round and
        // indexes 2 and 3 are the reservable ones.
        AppUnderTest.waitFor(() -> rounds.getChildCount() == 4);
        // The last hour's round is over, this hour's is open, the next ones can be reserved.
        assertEquals(Arrays.asList("已结束", "进入", "提醒我", "提醒我"), rowTexts(rounds, R.id.tv_in));

        // Row 2 shows the reserve text. After the tap, that row must change to the reserved text
        // and the success toast must appear.
        tap(rounds.getChildAt(2).findViewById(R.id.tv_in));
        AppUnderTest.waitFor(() -> rowTexts(rounds, R.id.tv_in).get(2).equals("已预约"));
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());

        // Tapping the open row starts ChallengeActivity from the page itself, and the time shown
        // on that row travels as the "startTime" extra.
        tap(rounds.getChildAt(1).findViewById(R.id.tv_in));
        Intent quiz = shadowOf(page).getNextStartedActivity();
        assertEquals(ChallengeActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals(text(rounds.getChildAt(1), R.id.tv_challenge_time), quiz.getStringExtra("startTime"));

        // The title button leads to the web page screen and the bonus record leads to the income
        // screen, each as the page's next started activity.
        page.findViewById(R.id.tv_right_title).performClick();
        assertEquals(ActivityWebActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.tv_bonus_record).performClick();
        assertEquals(MyIncomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countdownThenAllRightSucceedsAndTheScheduleOffersTheBonus() {
        AppUnderTest.logIn("13900009102");
        MillionChallengeActivity page = Robolectric.buildActivity(MillionChallengeActivity.class).setup().get();
        RecyclerView rounds = page.findViewById(R.id.basePullRV);
        AppUnderTest.waitFor(() -> rounds.getChildCount() == 4);
        // Before any round is won, iv_money is gone. The assertion at 113 shows it appearing only
        // after the round is played.
        assertEquals(View.GONE, page.findViewById(R.id.iv_money).getVisibility());
        tap(rounds.getChildAt(1).findViewById(R.id.tv_in));
        // The quiz is built from the intent the schedule page started, so it carries that row's
        // startTime.
        ChallengeActivity quiz = Robolectric.buildActivity(ChallengeActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();

        // 3-2-1, then the questions.
        idle(1000);
        // One second in, the countdown image is no longer the "3" frame but ll_time_out is still
        // showing. Two more seconds load the questions, and ll_time_out is hidden.
        assertNotEquals(R.mipmap.ic_challenge_3, shadowOf(((android.widget.ImageView) quiz.findViewById(R.id.iv_count_time))
                .getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.ll_time_out).getVisibility());
        idle(2000);
        AppUnderTest.waitFor(() -> quiz.getChallengeReturn() != null);
        assertEquals(View.GONE, quiz.findViewById(R.id.ll_time_out).getVisibility());
        ChallengeReturn set = quiz.getChallengeReturn();
        // The loop runs question_num times. Each pass checks that the title matches the current
        // question, taps the row holding its right answer, and idles 1000 ms so the next question
        // is shown before it is read.
        for (int i = 0; i < set.getQuestion_num(); i++) {
            ChallengeReturn.CQInfo q = set.getChallenge_questions().get(i);
            assertEquals(q.getContent(), text(quiz.getWindow().getDecorView(), R.id.tv_answer_title));
            tap(rowWithText(quiz.findViewById(R.id.rv_question_answer), R.id.tv_answer, q.getRight_answer()));
            idle(1000);
        }
        // After the last right answer, a dialog with ll_back appears, and clicking ll_back
        // finishes the quiz.
        AppUnderTest.waitFor(() -> latestDialogWith(R.id.ll_back));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_back).performClick();
        assertTrue(quiz.isFinishing());

        // CHALLENGE_NOTIFY reloads the schedule: the round is played, the day is done, the bonus is offered.
        AppUnderTest.waitFor(() -> rowTexts(rounds, R.id.tv_in).get(1).equals("已参与"));
        // The reloaded schedule shows tv_hint and iv_money once the day's round has been played.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_hint).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_money).getVisibility());
        // iv_money opens a CustomDialog. Clicking its banner view leads to a second dialog holding
        // tv_see_video, which shows the amount "0.30".
        page.findViewById(R.id.iv_money).performClick();
        ((com.jalmerio.ansquestion.view.widget.DialogFactory.CustomDialog) ShadowDialog.getLatestDialog()).getBannerView().performClick();
        AppUnderTest.waitFor(() -> latestDialogWith(R.id.tv_see_video));
        assertEquals("0.30", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_challenge_money));
    }

    @Test
    public void aRoundThatEndedWhileTheListWasOpenShowsTheDelayedDialog() {
        AppUnderTest.logIn("13900009103");
        MillionChallengeActivity page = Robolectric.buildActivity(MillionChallengeActivity.class).setup().get();
        RecyclerView rounds = page.findViewById(R.id.basePullRV);
        AppUnderTest.waitFor(() -> rounds.getChildCount() == 4);
        // Item 1 of the adapter data is the open round. Its endtime is set to now in whole seconds
        // (currentTimeMillis / 1000), so the round counts as ended while its row still offers
        // entry.
        MillionChallengeReturn.Timelist open = (MillionChallengeReturn.Timelist) ((BaseQuickAdapter<?, ?>) rounds.getAdapter()).getData().get(1);
        open.setEndtime(System.currentTimeMillis() / 1000);
        tap(rounds.getChildAt(1).findViewById(R.id.tv_in));
        // No quiz starts for a round that has ended. The delayed dialog is shown instead.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        Dialog delayed = ShadowDialog.getLatestDialog();
        assertTrue(delayed.isShowing());
        delayed.findViewById(R.id.ll_btn).performClick();
        assertFalse(delayed.isShowing());
        // The wait ends only once adapter item 1 is a different object from the edited one,
        // meaning the list was reloaded after ll_btn closed the dialog.
        AppUnderTest.waitFor(() -> open != ((BaseQuickAdapter<?, ?>) rounds.getAdapter()).getData().get(1));
    }

    @Test
    public void aWrongAnswerOrATimeOutOffersRevivalByCardOrByVideo() {
        AppUnderTest.logIn("13900009104");
        ChallengeActivity quiz = startQuiz();
        // A wrong answer with a rebirth card: the card revives and the next question follows.
        tap(rowWithText(quiz.findViewById(R.id.rv_question_answer), R.id.tv_answer, wrongAnswer(quiz)));
        idle(1000);
        Dialog wrong = ShadowDialog.getLatestDialog();
        // The first wrong answer of this user shows ll_resurgence, the card option. Clicking it
        // closes the dialog.
        assertEquals(View.VISIBLE, wrong.findViewById(R.id.ll_resurgence).getVisibility());
        wrong.findViewById(R.id.ll_resurgence).performClick();
        assertFalse(wrong.isShowing());
        // tv_answer_num reads "2", the same value the last test expects after a right answer, so
        // the quiz moved on to the next question.
        assertEquals("2", text(quiz.getWindow().getDecorView(), R.id.tv_answer_num));
        // Revived once: the next wrong answer ends the round with the fail dialog.
        tap(rowWithText(quiz.findViewById(R.id.rv_question_answer), R.id.tv_answer, wrongAnswer(quiz)));
        idle(1000);
        // The second wrong answer brings up a dialog with ll_next, and clicking ll_next finishes
        // the quiz.
        AppUnderTest.waitFor(() -> latestDialogWith(R.id.ll_next));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_next).performClick();
        assertTrue(quiz.isFinishing());

        // The card is used up: a time-out offers revival by video only.
        ChallengeActivity again = startQuiz();
        // 16000 ms pass without an answer, which lets the question timer run out. This depends on
        // the time per question being shorter than that.
        idle(16000);
        Dialog timeOut = ShadowDialog.getLatestDialog();
        // ll_resurgence is hidden here because this same user spent the card in the first quiz of
        // this test.
        assertEquals(View.GONE, timeOut.findViewById(R.id.ll_resurgence).getVisibility());
        // The video path is waited on rather than checked at once, unlike the card path at 147.
        timeOut.findViewById(R.id.ll_look_video).performClick();
        AppUnderTest.waitFor(() -> !timeOut.isShowing());
        assertEquals("2", text(again.getWindow().getDecorView(), R.id.tv_answer_num));
        AppUnderTest.closeScreens();
    }

    @Test
    public void anAnswerPickedAsTheTimeRunsOutCountsOnceAndLeavingReleasesTheMusicPlayer() {
        AppUnderTest.logIn("13900009105");
        // The player thread count is taken before the quiz starts, so the final check compares
        // against the count from before any music played.
        long players = AppUnderTest.playerThreads();
        ChallengeActivity quiz = startQuiz();
        ChallengeReturn.CQInfo first = quiz.getChallengeReturn().getChallenge_questions().get(0);
        // The right answer's row view is taken before the clock runs down, and it is clicked only
        // after idleToLastTick.
        View right = rowWithText(quiz.findViewById(R.id.rv_question_answer), R.id.tv_answer, first.getRight_answer());
        AppUnderTest.idleToLastTick(quiz);
        right.performClick();
        // The pick lands on the final tick. A counter of "2" with no resurgence dialog means the
        // answer counted once and the time-out did not also fail it.
        idle(1000); // the time runs out while the pick is shown
        assertEquals("2", text(quiz.getWindow().getDecorView(), R.id.tv_answer_num));
        assertFalse(latestDialogWith(R.id.ll_resurgence));

        AppUnderTest.closeScreens();
        // Closing the screens must bring the player threads back down to at most the count taken
        // at the start.
        AppUnderTest.waitFor(() -> AppUnderTest.playerThreads() <= players);
    }

    /**
     * Starts the quiz with the application and "09:00", then opens the started activity. It idles
     * 3000 ms to get through the three-step countdown and waits for the questions, and a further
     * 100 ms lets the first question show before returning.
     */
    private ChallengeActivity startQuiz() {
        ChallengeActivity.Launcher.start(app, "09:00");
        ChallengeActivity quiz = AppUnderTest.openNext(ChallengeActivity.class);
        idle(3000);
        AppUnderTest.waitFor(() -> quiz.getChallengeReturn() != null);
        idle(100);
        return quiz;
    }

    /**
     * Returns the first option that differs from the right answer of the question at
     * getChallengePosition. If every option equals the right answer, it throws AssertionError, so
     * the test fails rather than tapping a right answer.
     */
    private static String wrongAnswer(ChallengeActivity quiz) {
        ChallengeReturn set = quiz.getChallengeReturn();
        ChallengeReturn.CQInfo q = set.getChallenge_questions().get(quiz.getChallengePosition());
        for (String a : q.getAnswer()) {
            if (!a.equals(q.getRight_answer())) {
                return a;
            }
        }
        throw new AssertionError("no wrong answer");
    }

}
