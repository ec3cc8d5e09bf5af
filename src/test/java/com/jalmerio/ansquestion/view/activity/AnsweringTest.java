/*
 * Covers the answering flow end to end: the category grid, one question set with its rewards, the
 * timeout, hint and extra reward, the card tasks that refill answer cards, a failed submit and the
 * release of the music player. The helpers at the bottom start each screen through its companion
 * launcher, take the intent queued on the application, build the activity with it and wait for its
 * content. ShadowDialog.reset after the first question loads lets later getLatestDialog calls see
 * only the dialogs raised by the test's own taps. Each test logs in a different number.
 */
package com.jalmerio.ansquestion.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.jalmerio.ansquestion.AppUnderTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.model.AppConstants;
import com.jalmerio.ansquestion.view.widget.DialogFactory;
import com.obdeno.common.qrcode.ConfigHelper;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AnsweringTest {

    private Application app;

    @Before
    public void setUp() {
        app = AppUnderTest.start();
    }

    @Test
    public void categoriesShowTheCardsAndOpenAQuestionSet() {
        AppUnderTest.logIn("13800000401");
        AnswerCategoryActivity categories = categories();
        // The logged-in user holds 30 cards of a 50-card total, shown as a number and a separate
        // total label.
        assertEquals("30", text(categories, R.id.tv_top_answer_card_num));
        assertEquals("/50", text(categories, R.id.tv_top_answer_card_num_total));
        RecyclerView grid = list(categories);
        // The second cell of the grid is category 1, and the click must pass it on as cate_id.
        assertEquals("生活常识", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_category_title)).getText().toString());
        grid.getChildAt(1).performClick();
        Intent next = shadowOf(categories).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("cate_id", 0));
    }

    @Test
    public void rightAnswerWithDoubleRewardThenWrongAnswer() {
        AppUnderTest.logIn("13800000402");
        // Set before the screen opens, so the answer sounds are played.
        ConfigHelper.getInstance().putBoolean("bgMusicOpen", true);
        AnswerActivity answer = answer(1);
        assertEquals("一年有几个月？", text(answer, R.id.tv_answer_title));
        RecyclerView rows = answer.findViewById(R.id.rv_question_answer);
        rows.getChildAt(2).performClick(); // 12个月
        // Fires the load-complete listener for the success sound; the screen plays the sound from
        // there.
        shadowOf(answer.getSoundPool()).notifyResourceLoaded(R.raw.answer_success, true);
        assertTrue(shadowOf(answer.getSoundPool()).wasResourcePlayed(R.raw.answer_success));
        // 800 ms of looper time lets the delayed result dialog appear after the pick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Dialog correct = ShadowDialog.getLatestDialog();
        assertTrue(texts(correct).contains("+10"));
        correct.findViewById(R.id.ll_get_double).performClick(); // the reward video, then submit
        // The doubled reward comes in a new dialog, so the wait ends once the latest dialog is no
        // longer the first.
        AppUnderTest.waitFor(() -> ShadowDialog.getLatestDialog() != correct);
        Dialog doubled = ShadowDialog.getLatestDialog();
        // The doubled dialog shows twice the +10.
        assertTrue(texts(doubled).contains("+20"));
        // Continuing loads the second question of the set.
        doubled.findViewById(R.id.tv_goon_anwser).performClick();
        AppUnderTest.waitFor(() -> text(answer, R.id.tv_answer_title).equals("雨后的彩虹一般有几种颜色？"));

        // A wrong answer marks the right one and goes on to the next question.
        rows.getChildAt(0).performClick();
        // The fail sound is checked the same way as the success sound.
        shadowOf(answer.getSoundPool()).notifyResourceLoaded(R.raw.answer_fail, true);
        assertTrue(shadowOf(answer.getSoundPool()).wasResourcePlayed(R.raw.answer_fail));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // After the delay the third question loads with no dialog in between.
        AppUnderTest.waitFor(() -> text(answer, R.id.tv_answer_title).startsWith("在平地上烧开水"));
    }

    @Test
    public void aCardTaskIsDoneThenClaimedAndTheCategoriesShowTheCard() {
        AppUnderTest.logIn("13800000403");
        AppUnderTest.launch(); // the start call keeps the share info
        GetCardTaskActivity tasks = cardTasks();
        // The count starts at 30; the video task adds 3 for 33, and the share task adds 2 more for
        // 35.
        assertEquals("30", text(tasks, R.id.tv_card_num));
        claimVideoCards(tasks);
        assertEquals("33", text(tasks, R.id.tv_card_num));
        // Claiming sets RESULT_OK, which the answer screen receives on return in the no-card test.
        assertEquals(Activity.RESULT_OK, shadowOf(tasks).getResultCode());

        // The share task goes to WeChat, whose reply marks it done; then its cards are claimed.
        AppUnderTest.installWeChat();
        // The third row is the share task, and its tap must start the WeChat app's package.
        Intent wechat = AppUnderTest.opens(list(tasks).getChildAt(2).findViewById(R.id.tv_get_task));
        assertEquals(ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME, wechat.getComponent().getPackageName());
        AppUnderTest.weChatReplies(new SendMessageToWX.Resp()); // errCode 0: shared
        // The button turns to the claim label only after the reply.
        AppUnderTest.waitFor(() -> button(tasks, 2).equals("领取"));
        list(tasks).getChildAt(2).findViewById(R.id.tv_get_task).performClick();
        AppUnderTest.waitFor(() -> text(tasks, R.id.tv_card_num).equals("35"));
        // A new category screen reads the new count, so the cards reached the server.
        assertEquals("35", text(categories(), R.id.tv_top_answer_card_num));
    }

    @Test
    public void timeOutHintAndExtraReward() {
        AppUnderTest.logIn("13800000404");
        AnswerActivity answer = answer(1);
        // Time out at the full 20 s: either button submits and the next question loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        // Nothing shows before the limit, because ShadowDialog was reset after the question
        // loaded.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog timeout = ShadowDialog.getLatestDialog();
        timeout.findViewById(R.id.tv_goon_anwser).performClick();
        AppUnderTest.waitFor(() -> text(answer, R.id.tv_answer_title).startsWith("雨后的彩虹"));

        // The hint plays a video, then picks the right answer.
        answer.findViewById(R.id.rl_answer_help).performClick();
        // The card button on the hint dialog plays the video and closes the dialog.
        Dialog help = ShadowDialog.getLatestDialog();
        help.findViewById(R.id.ll_get_card).performClick();
        AppUnderTest.waitFor(() -> !help.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Dialog correct = ShadowDialog.getLatestDialog();
        assertTrue(texts(correct).contains("+10"));
        correct.findViewById(R.id.tv_colse_point).performClick(); // no double: submit as it is
        AppUnderTest.waitFor(() -> text(answer, R.id.tv_answer_title).startsWith("在平地上烧开水"));

        // One right answer today reaches the first extra reward; a video doubles it.
        answer.findViewById(R.id.ll_get_point).performClick();
        AppUnderTest.waitFor(() -> ShadowDialog.getLatestDialog() != correct);
        Dialog extra = ShadowDialog.getLatestDialog();
        assertTrue(texts(extra).contains("今日累计答对1题"));
        RecyclerView rules = extra.findViewById(R.id.rv_rules);
        // The first rule row is the one that a single right answer reaches.
        rules.getChildAt(0).findViewById(R.id.iv_get_extra).performClick();
        AppUnderTest.waitFor(() -> ShadowDialog.getLatestDialog() != extra);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(texts(reward).contains("+10"));
        reward.findViewById(R.id.ll_get_double).performClick();
        AppUnderTest.waitFor(() -> ShadowDialog.getLatestDialog() != reward);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("+20"));
    }

    @Test
    public void noCardLeftLeadsToTheCardTasks() {
        AppUnderTest.logIn("13800000405");
        AnswerActivity answer = answer(1);
        // A card is spent per question: wrong answers until none is left.
        for (int i = 0; i < 30; i++) {
            // Each pass records the title, picks the first option and waits for a new question or
            // any dialog; 30 passes use up the 30 cards, so the last pass ends on the no-card
            // dialog.
            String title = text(answer, R.id.tv_answer_title);
            ((RecyclerView) answer.findViewById(R.id.rv_question_answer)).getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            AppUnderTest.waitFor(() -> !text(answer, R.id.tv_answer_title).equals(title)
                    || ShadowDialog.getLatestDialog() != null);
        }
        Dialog noCard = ShadowDialog.getLatestDialog();
        assertTrue(noCard.isShowing());
        noCard.findViewById(R.id.ll_get_card).performClick();
        // Started for result, so the card screen's result code can be fed back to the answer
        // screen below.
        ShadowActivity.IntentForResult forCards = shadowOf(answer).getNextStartedActivityForResult();
        assertEquals(GetCardTaskActivity.class.getName(), forCards.intent.getComponent().getClassName());
        AnswerCategoryActivity categories = categories();
        // With 0 cards, a tap on a category raises the same no-card dialog, which here starts the
        // card tasks with a plain start.
        assertEquals("0", text(categories, R.id.tv_top_answer_card_num));
        list(categories).getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_get_card).performClick();
        assertEquals(GetCardTaskActivity.class.getName(),
                shadowOf(categories).getNextStartedActivity().getComponent().getClassName());

        // Back from the card tasks with cards claimed, the answer screen loads a question again.
        GetCardTaskActivity tasks = Robolectric.buildActivity(GetCardTaskActivity.class, forCards.intent).setup().get();
        // The card screen is built from the intent that the answer screen asked for.
        AppUnderTest.waitFor(() -> list(tasks).getChildCount() > 1);
        claimVideoCards(tasks);
        String last = text(answer, R.id.tv_answer_title);
        // onActivityResult is called by hand with the request code and the card screen's result,
        // as on a return; the answer screen then loads a new question.
        answer.onActivityResult(forCards.requestCode, shadowOf(tasks).getResultCode(), null);
        AppUnderTest.waitFor(() -> !text(answer, R.id.tv_answer_title).equals(last));
    }

    /** Does the reward-video card task (its link) and claims its cards. */
    private static void claimVideoCards(GetCardTaskActivity tasks) {
        // Compares with the count from before the claim, so the helper works from any starting
        // number.
        String before = text(tasks, R.id.tv_card_num);
        // Row 1 is the video task; its button shows the to-do label until the video is watched.
        TextView video = list(tasks).getChildAt(1).findViewById(R.id.tv_get_task);
        assertEquals("去完成", video.getText().toString());
        video.performClick(); // the task's link: a reward video
        AppUnderTest.waitFor(() -> button(tasks, 1).equals("领取"));
        list(tasks).getChildAt(1).findViewById(R.id.tv_get_task).performClick();
        AppUnderTest.waitFor(() -> !text(tasks, R.id.tv_card_num).equals(before));
    }

    @Test
    public void aFailedSubmitOffersToSendItAgain() {
        AppUnderTest.logIn("13800000406");
        AnswerActivity answer = answer(1);
        // Changed after the question loaded, so only the submit fails.
        AppConstants.ApiConfig.instance.setBaseUrl("http://127.0.0.1:1"); // the backend can't be reached
        ((RecyclerView) answer.findViewById(R.id.rv_question_answer)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        AppUnderTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Cast to the app's dialog class to reach its confirm button.
        DialogFactory.CustomDialog retry = (DialogFactory.CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(retry).contains("重新请求"));
        // The test server's port makes the URL reachable again before the retry.
        AppConstants.ApiConfig.instance.setBaseUrl("http://127.0.0.1:" + AppUnderTest.server.port());
        retry.getConfirmButton().performClick();
        AppUnderTest.waitFor(() -> text(answer, R.id.tv_answer_title).startsWith("雨后的彩虹"));
    }

    @Test
    public void aPickAsTheTimeRunsOutCountsOnceAndLeavingReleasesTheMusicPlayer() {
        AppUnderTest.logIn("13800000407");
        // Counts the player threads before the screen opens; after closing, the count must drop
        // back to this or below, which shows the music player was released.
        long players = AppUnderTest.playerThreads();
        AnswerActivity.Companion.launch(app, 0, 1, "生活常识");
        AnswerActivity answer = AppUnderTest.openNext(AnswerActivity.class);
        AppUnderTest.waitFor(() -> text(answer, R.id.tv_answer_title).length() > 0);
        ShadowDialog.reset();
        // Idles to the last timer tick so that the pick and the end of the time overlap.
        AppUnderTest.idleToLastTick(answer);
        ((RecyclerView) answer.findViewById(R.id.rv_question_answer)).getChildAt(2).performClick(); // 12个月
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800)); // the time runs out meanwhile
        // Exactly one dialog, the reward: the pick counted, and the timeout added no second
        // dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // the reward, no time-out
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("+10"));

        AppUnderTest.closeScreens();
        AppUnderTest.waitFor(() -> AppUnderTest.playerThreads() <= players);
    }

    private static String button(GetCardTaskActivity tasks, int row) {
        View view = list(tasks).getChildAt(row);
        // A row that isn't laid out yet is null and gives an empty label, so a wait on the claim
        // label keeps polling instead of throwing.
        return view == null ? "" : ((TextView) view.findViewById(R.id.tv_get_task)).getText().toString();
    }

    private GetCardTaskActivity cardTasks() {
        GetCardTaskActivity.Companion.launch(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        GetCardTaskActivity tasks = Robolectric.buildActivity(GetCardTaskActivity.class, intent).setup().get();
        // Waits for more than one child, so rows past the first are laid out before the tests
        // index them.
        AppUnderTest.waitFor(() -> list(tasks).getChildCount() > 1);
        return tasks;
    }

    private AnswerCategoryActivity categories() {
        AnswerCategoryActivity.Companion.open(app, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        AnswerCategoryActivity categories = Robolectric.buildActivity(AnswerCategoryActivity.class, intent).setup().get();
        AppUnderTest.waitFor(() -> list(categories).getChildCount() > 1);
        return categories;
    }

    private AnswerActivity answer(int category) {
        AnswerActivity.Companion.launch(app, 0, category, "生活常识");
        Intent intent = shadowOf(app).getNextStartedActivity();
        AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
        AppUnderTest.waitFor(() -> text(answer, R.id.tv_answer_title).length() > 0);
        // Clears the dialogs shown while loading, so each test sees only what its own taps raise.
        ShadowDialog.reset();
        return answer;
    }

    private static List<String> texts(Dialog dialog) {
        return AppUnderTest.visibleTexts(dialog.getWindow().getDecorView());
    }

    private static RecyclerView list(Activity activity) {
        // Takes the first RecyclerView in a depth-first walk of the window, so a screen with
        // several lists yields the earliest one in layout order.
        return find(activity.getWindow().getDecorView());
    }

    /**
     * A RecyclerView is returned before its own children are searched; null when the tree holds
     * none.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
