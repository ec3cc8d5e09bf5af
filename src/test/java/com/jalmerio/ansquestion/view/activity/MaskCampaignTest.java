/*
 * Robolectric tests for the mask challenge campaign. The hub lists four timed rounds, each row
 * with an action button, and offers challenge chances, a money view, invites and the prize
 * records, whose address form claims prizes. startQuiz opens ChallengeMaskActivity and waits past
 * its countdown. answerAll answers its five questions right, getting each right answer from the
 * activity's challengeReturn field by reflection. Each test logs in with its own phone number, and
 * the rounds counter gives every quiz it starts a different start time.
 */
package com.jalmerio.ansquestion.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.model.WebSchemeRedirect;
import com.jalmerio.ansquestion.model.data.ret.ChallengeReturn;
import com.jalmerio.ansquestion.view.widget.DialogFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // the hub's header leaves the slot list room for all four rounds
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MaskCampaignTest {

    /**
     * startQuiz pre-increments this, so its first call in a run gets 08:01 and the next 08:02.
     */
    private static int rounds;
    private Application app;

    @Before
    public void setUp() {
        app = AppUnderTest.start();
    }

    @Test
    public void linkOpensTheHubWithTheNewUserPrizeSlotsChancesAndMoney() {
        AppUnderTest.logIn("13900010101");
        // The web-scheme link to maskPage with type=1 makes the redirect start the hub from the
        // application; the started intent is then built into the activity.
        WebSchemeRedirect.INSTANCE.handleWebClick(app, "qbansquestion://qbansquestion.com/maskPage?type=1");
        AntiepidemicAnswerActivity hub = Robolectric.buildActivity(AntiepidemicAnswerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView slots = hub.findViewById(R.id.basePullRV);
        AppUnderTest.waitFor(() -> slots.getChildCount() == 4);
        // For this new user the dialog on top is the prize dialog; closing it with tv_colse_point
        // leaves the hub in front.
        Dialog prize = ShadowDialog.getLatestDialog();
        prize.findViewById(R.id.tv_colse_point).performClick();
        assertFalse(prize.isShowing());
        // The four buttons read ended, enter, book, book, so row 1 is the current round and rows 2
        // and 3 are later ones; the ended row gives its toast only when tapped.
        assertEquals(Arrays.asList("已结束", "进入", "预约", "预约"), rowTexts(slots, R.id.tv_in));
        assertFalse(ShadowToast.showedToast("已结束")); // an ended round says so only when tapped
        tap(slots.getChildAt(0).findViewById(R.id.tv_in));
        assertTrue(ShadowToast.showedToast("已结束"));
        // The start button shows two challenge chances for the day.
        assertEquals("开始挑战 x2", text(hub.getWindow().getDecorView(), R.id.tv_start_challenge));

        // Booking row 2 turns its button to booked once the server answers, and a success toast
        // shows.
        tap(slots.getChildAt(2).findViewById(R.id.tv_in));
        AppUnderTest.waitFor(() -> rowTexts(slots, R.id.tv_in).get(2).equals("已预约"));
        assertTrue(ShadowToast.showedToast("预约成功"));

        // Starting opens the quiz with the current round's time, row 1's tv_challenge_time, as the
        // startTime extra.
        tap(hub.findViewById(R.id.tv_start_challenge));
        Intent quiz = shadowOf(hub).getNextStartedActivity();
        assertEquals(ChallengeMaskActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals(text(slots.getChildAt(1), R.id.tv_challenge_time), quiz.getStringExtra("startTime"));

        // The money icon opens a CustomDialog; its banner leads to a dialog with tv_see_video that
        // shows the challenge money as 0.30.
        hub.findViewById(R.id.iv_money).performClick();
        ((DialogFactory.CustomDialog) ShadowDialog.getLatestDialog()).getBannerView().performClick();
        AppUnderTest.waitFor(() -> latestDialogWith(R.id.tv_see_video));
        assertEquals("0.30", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_challenge_money));

        // Invite goes through a chooser, and the bonus record link opens MyPrizeActivity.
        tap(hub.findViewById(R.id.tv_invite_antiepidemic));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(hub).getNextStartedActivity().getAction());
        hub.findViewById(R.id.tv_bonus_record).performClick();
        assertEquals(MyPrizeActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allRightWinsAMaskAndTheHubCountsIt() {
        AppUnderTest.logIn("13900010102");
        AntiepidemicAnswerActivity hub = Robolectric.buildActivity(AntiepidemicAnswerActivity.class).setup().get();
        RecyclerView slots = hub.findViewById(R.id.basePullRV);
        AppUnderTest.waitFor(() -> slots.getChildCount() == 4);
        tap(hub.findViewById(R.id.tv_start_challenge));
        ChallengeMaskActivity quiz = Robolectric.buildActivity(ChallengeMaskActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // One second in, the countdown panel is still showing, so no question can be answered yet;
        // answerAll idles longer before it taps.
        idle(1000);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.ll_time_out).getVisibility());
        answerAll(quiz);
        AppUnderTest.waitFor(() -> latestDialogWith(R.id.tv_mask_num));
        // Closing the mask dialog finishes the quiz.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_colse_point).performClick();
        assertTrue(quiz.isFinishing());

        // CHALLENGE_NOTIFY brings the hub up to date: one mask, the round won, today's go done.
        AppUnderTest.waitFor(() -> rowTexts(slots, R.id.tv_in).get(1).equals("已参与"));
        assertEquals("1", text(hub.getWindow().getDecorView(), R.id.tv_my_bonus));
        assertEquals("1个", text(slots.getChildAt(1), R.id.tv_challenge_money));
        assertEquals("已挑战", text(hub.getWindow().getDecorView(), R.id.tv_start_challenge));
    }

    @Test
    public void aWinAfterTheDaysLimitShowsTheLimitDialog() {
        AppUnderTest.logIn("13900010104");
        // The first full quiz wins a mask. A second full quiz on the same day hits the limit, so
        // its dialog shows the prize-limit text instead of a mask, and closing it finishes the
        // quiz as well.
        answerAll(startQuiz());
        AppUnderTest.waitFor(() -> latestDialogWith(R.id.tv_mask_num));
        ChallengeMaskActivity second = startQuiz();
        answerAll(second);
        AppUnderTest.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && AppUnderTest.visibleTexts(
                ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("奖品已达上限"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_colse_point).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void aFailOffersAnotherGoWhileChancesLastThenOnlyAChanceByVideo() {
        AppUnderTest.logIn("13900010103");
        ChallengeMaskActivity quiz = startQuiz();
        // A wrong answer offers revival by video; a second wrong answer ends the go.
        tap(rowWithText(quiz.findViewById(R.id.rv_question_answer), R.id.tv_answer, wrongAnswer(quiz)));
        idle(1000);
        // The wrong answer came at question 1, so the revival dialog asks for four more right
        // answers, questions 2 to 5.
        assertEquals("复活后再答对4题即获得口罩", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_que_num));
        // Watching the video revives the go: the quiz moves on to question 2 instead of ending.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_look_video).performClick();
        AppUnderTest.waitFor(() -> "2".equals(text(quiz.getWindow().getDecorView(), R.id.tv_answer_num)));
        // The second wrong answer ends the go, and the result dialog's tv_to_next button offers
        // another try.
        tap(rowWithText(quiz.findViewById(R.id.rv_question_answer), R.id.tv_answer, wrongAnswer(quiz)));
        idle(1000);
        AppUnderTest.waitFor(() -> latestDialogWith(R.id.tv_to_next));
        TextView again = ShadowDialog.getLatestDialog().findViewById(R.id.tv_to_next);
        assertEquals("再来一次", again.getText().toString());
        // One chance is left: the second go starts with the countdown.
        again.performClick();
        // The new go opens with the countdown panel. After three seconds of idling the panel hides
        // and numbering starts again at 1.
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.ll_time_out).getVisibility());
        idle(3000);
        AppUnderTest.waitFor(() -> quiz.findViewById(R.id.ll_time_out).getVisibility() == View.GONE
                && "1".equals(text(quiz.getWindow().getDecorView(), R.id.tv_answer_num)));
        // Back leaves this last go. The hub then shows the start label with no count, and tapping
        // it starts no activity.
        quiz.findViewById(R.id.iv_answer_back).performClick();

        // No chance left: the start button opens the chances dialog, where a video adds one.
        AntiepidemicAnswerActivity hub = Robolectric.buildActivity(AntiepidemicAnswerActivity.class).setup().get();
        AppUnderTest.waitFor(() -> "开始挑战".equals(text(hub.getWindow().getDecorView(), R.id.tv_start_challenge)));
        tap(hub.findViewById(R.id.tv_start_challenge));
        assertTrue(shadowOf(hub).getNextStartedActivity() == null);
        Dialog chances = ShadowDialog.getLatestDialog();
        assertEquals("去观看", text(chances.getWindow().getDecorView(), R.id.tv_go_see));
        assertEquals("奖励：挑战次数+1", text(chances.getWindow().getDecorView(), R.id.tv_invite_count));
        // Watching the video from the chances dialog closes it and shows a dialog with
        // tv_challenges_count, after which the start button reads x1.
        chances.findViewById(R.id.tv_go_see).performClick();
        AppUnderTest.waitFor(() -> latestDialogWith(R.id.tv_challenges_count));
        assertFalse(chances.isShowing());
        AppUnderTest.waitFor(() -> "开始挑战 x1".equals(text(hub.getWindow().getDecorView(), R.id.tv_start_challenge)));
    }

    @Test
    public void myPrizesListTheRecordsAndTheAddressFormRefusesEmptyOrInvalidFields() {
        AppUnderTest.logIn("13900010105");
        // One mask is won first, so the prize list has one record and the bonus count is 1.
        answerAll(startQuiz());
        AppUnderTest.waitFor(() -> latestDialogWith(R.id.tv_mask_num));
        AntiepidemicAnswerActivity hub = Robolectric.buildActivity(AntiepidemicAnswerActivity.class).setup().get();
        AppUnderTest.waitFor(() -> "1".equals(text(hub.getWindow().getDecorView(), R.id.tv_my_bonus)));
        hub.findViewById(R.id.tv_bonus_record).performClick();
        MyPrizeActivity prizes = Robolectric.buildActivity(MyPrizeActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        RecyclerView records = prizes.findViewById(R.id.basePullRV);
        AppUnderTest.waitFor(() -> records.getChildCount() == 1);
        assertEquals("1", text(records.getChildAt(0), R.id.tv_num));
        assertEquals("1", text(prizes.getWindow().getDecorView(), R.id.tv_my_bonus));

        // Here tv_bonus_record opens the address form. Its tv_get_card button checks the fields in
        // order, name first and then phone, each with its own toast.
        prizes.findViewById(R.id.tv_bonus_record).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.tv_get_card).performClick();
        assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_name)).setText("张三");
        ((EditText) form.findViewById(R.id.et_iphone)).setText("   ");
        form.findViewById(R.id.tv_get_card).performClick();
        assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        // A phone number of the wrong form is refused by the server.
        ((EditText) form.findViewById(R.id.et_iphone)).setText("12345");
        ((EditText) form.findViewById(R.id.et_address_detail)).setText("北京市朝阳区一号");
        form.findViewById(R.id.tv_get_card).performClick();
        AppUnderTest.waitFor(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));

        // The form is opened again with valid values and sent. With one prize, below the three
        // needed for free postage, the notice shows the postage text, and the bonus count falls
        // from 1 to 0.
        prizes.findViewById(R.id.tv_bonus_record).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.et_name)).setText("张三");
        ((EditText) again.findViewById(R.id.et_iphone)).setText("13900010105");
        ((EditText) again.findViewById(R.id.et_address_detail)).setText("北京市朝阳区一号");
        again.findViewById(R.id.tv_get_card).performClick();
        // One prize is below free shipping: the notice says so.
        AppUnderTest.waitFor(() -> latestDialogWith(R.id.tv_kf_info));
        assertEquals("满3件包邮，不足3件需自付邮费",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
        AppUnderTest.waitFor(() -> "0".equals(text(prizes.getWindow().getDecorView(), R.id.tv_my_bonus)));

        // The resurgence-card button shares through a chooser whose inner text carries fromType=2.
        prizes.findViewById(R.id.tv_get_resurgence_card).performClick();
        Intent share = shadowOf(prizes).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("fromType=2"));
    }

    /**
     * Starts a quiz from the application with the next 08:MM start time and builds the started
     * intent into the activity. It then idles three seconds past the countdown and waits until the
     * panel is gone and the first answers are bound.
     */
    private ChallengeMaskActivity startQuiz() {
        ChallengeMaskActivity.Companion.start(app, String.format("08:%02d", ++rounds));
        ChallengeMaskActivity quiz = Robolectric.buildActivity(ChallengeMaskActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle(3000);
        AppUnderTest.waitFor(() -> quiz.findViewById(R.id.ll_time_out).getVisibility() == View.GONE
                && ((RecyclerView) quiz.findViewById(R.id.rv_question_answer)).getChildCount() > 0);
        return quiz;
    }

    /**
     * Answers all five questions right. Each step checks that the question number shown is i + 1,
     * taps the row whose tv_answer equals the right answer, and idles one second so the quiz moves
     * on. The first idle covers the countdown for quizzes that were not opened by startQuiz.
     */
    private static void answerAll(ChallengeMaskActivity quiz) {
        idle(3000);
        AppUnderTest.waitFor(() -> ((RecyclerView) quiz.findViewById(R.id.rv_question_answer)).getChildCount() > 0);
        for (int i = 0; i < 5; i++) {
            assertEquals("" + (i + 1), text(quiz.getWindow().getDecorView(), R.id.tv_answer_num));
            tap(rowWithText(quiz.findViewById(R.id.rv_question_answer), R.id.tv_answer, current(quiz).getRight_answer()));
            idle(1000);
        }
    }

    /**
     * Reads the private challengeReturn field by reflection and takes the question at the quiz's
     * current position; the answer depends on the live position, so it is read again after every
     * move.
     */
    private static ChallengeReturn.CQInfo current(ChallengeMaskActivity quiz) {
        ChallengeReturn set = ReflectionHelpers.getField(quiz, "challengeReturn");
        return set.getChallenge_questions().get(quiz.getChallengePosition());
    }

    /**
     * Returns the first answer that differs from the right one; it throws AssertionError when
     * every answer equals the right one, since the test can't go on.
     */
    private static String wrongAnswer(ChallengeMaskActivity quiz) {
        for (String a : current(quiz).getAnswer()) {
            if (!a.equals(current(quiz).getRight_answer())) {
                return a;
            }
        }
        throw new AssertionError("no wrong answer");
    }

}
