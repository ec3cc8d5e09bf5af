/*
 * Exercises the make-money tab of MainActivity: the sign-in strip, the task list with its banner
 * row, the treasure box, sharing and the new-user red packets. openTab() builds and sets up
 * MainActivity, switches the bottom indicator to index 1 and stores the MakeMoneyFragment's view
 * in tab. Every helper that reads views goes through that field, so each test calls openTab()
 * first. Results are read from tab texts, from the latest dialog through dialogText(), and from
 * toasts and started intents. AppUnderTest supplies the logged-in user, the server clock, WeChat
 * and its replies.
 */
package com.jalmerio.ansquestion.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.model.UserSession;
import com.jalmerio.ansquestion.view.activity.EditProfileActivity;
import com.jalmerio.ansquestion.view.activity.MainActivity;
import com.jalmerio.ansquestion.view.activity.login.LoginActivity;
import com.jalmerio.ansquestion.view.adapter.BoxAdapter;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The make-money tab of MainActivity: sign-in strip, tasks, treasure box and banner row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // tall enough that the task list below the header is laid out whole
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MakeMoneyTabTest {

    /**
     * Set by openTab() and used later by tests that pause, resume or destroy the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Root view of the MakeMoneyFragment found in openTab(); it stays null if no such fragment is
     * attached, and then every helper fails.
     */
    private View tab;

    @Before
    public void setUp() {
        AppUnderTest.start();
    }

    @Test
    public void signsInTodayFromTheStripAndShowsTasksAndBanner() {
        AppUnderTest.logIn("13800001501");
        openTab();
        // A new user has 0 signed days, and today's sign-in pays 10 coins.
        assertEquals("已连续签到0天", text(R.id.tv_sign_day_num));
        assertEquals("今日签到10金币", text(R.id.tv_sign_get_gem_num));
        // Strip position 0 is today and is labelled as day 1.
        List<String> today = AppUnderTest.visibleTexts(day(0));
        assertTrue(today.toString(), today.contains("第1天"));
        assertTrue(tabTexts().toString(), tabTexts().contains("观看视频领金币"));
        assertTrue(tabTexts().toString(), tabTexts().contains("+50")); // the task's coins
        // The banner ad came as the list's last row.
        RecyclerView list = tab.findViewById(R.id.basePullRV);
        // The ad is expected as the last adapter item, identified by BoxAdapter's ad view type.
        int last = list.getAdapter().getItemCount() - 1;
        assertEquals(BoxAdapter.Companion.getAdItemType(), list.getAdapter().getItemViewType(last));
        // The last row may be off screen, so the list is scrolled and the test waits until that
        // position is bound.
        list.scrollToPosition(last);
        AppUnderTest.waitFor(() -> list.findViewHolderForAdapterPosition(last) != null);
        ViewGroup ad = list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.container);
        // Exactly one child in the container shows that the ad view was placed in its slot.
        assertEquals(1, ad.getChildCount());

        day(0).performClick();
        AppUnderTest.waitFor(() -> dialogText(R.id.tv_sign_mpt) != null);
        // Signing in pays 10 and raises the streak from 0 to 1.
        assertEquals("获得10金币，已连续签到1天", dialogText(R.id.tv_sign_mpt));
    }

    @Test
    public void signedDayOffersItsVideoOnceAndNoSecondSignIn() {
        AppUnderTest.logIn("13800001502");
        openTab();
        day(0).performClick();
        AppUnderTest.waitFor(() -> dialogText(R.id.tv_sign_mpt) != null);
        // Closing the award leaves the strip as it was drawn before the sign-in.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        // The strip shown before the sign-in still offers today; the backend refuses a second one.
        day(0).performClick();
        AppUnderTest.waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));

        // Back on the tab, today's day offers its video instead.
        switchTo(3);
        switchTo(1);
        AppUnderTest.waitFor(() -> AppUnderTest.visibleTexts(day(0)).contains("点击领"));
        // With today signed, the header names tomorrow's reward of 20.
        assertEquals("明日签到20金币", text(R.id.tv_sign_get_gem_num));
        day(0).performClick();
        AppUnderTest.waitFor(() -> "获得10金币".equals(dialogText(R.id.tv_sign_mpt)));
        assertEquals("视频奖励", dialogText(R.id.tv_content));
        // The award's button refreshes the tab: the coins and the day's "claimed" mark.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        // The coin total is 10 from the sign-in plus 10 from the video, so 20.
        AppUnderTest.waitFor(() -> "20".equals(text(R.id.tv_gem_num)));
        AppUnderTest.waitFor(() -> AppUnderTest.visibleTexts(day(0)).contains("已领"));

        // Signed and video claimed: a tap does nothing.
        assertTapOpensNothing(day(0));
    }

    @Test
    public void boxOpensOnlyWhenItsCountdownIsOver() {
        AppUnderTest.logIn("13800001503");
        openTab();
        // The gray box shows a countdown in minutes and seconds until it can be opened.
        AppUnderTest.waitFor(() -> text(R.id.tv_gem_box_gray).matches("\\d\\d分\\d\\d秒"));
        tab.findViewById(R.id.iv_gem_box_gray).performClick();
        assertEquals("请在倒计时结束后开启宝箱", ShadowToast.getTextOfLatestToast());

        // Ten minutes on the main looper and 600 seconds on the server end the countdown on both
        // sides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        AppUnderTest.server.passTime(600);
        try {
            assertEquals("开箱领金币", text(R.id.tv_gem_box_gray));
            tab.findViewById(R.id.iv_gem_box_gray).performClick();
            AppUnderTest.waitFor(() -> "获得50金币".equals(dialogText(R.id.tv_sign_mpt)));
            assertEquals("开启宝箱", dialogText(R.id.tv_content));
            // The tab reloads behind the dialog: the coins, and the next box counting down.
            AppUnderTest.waitFor(() -> "50".equals(text(R.id.tv_gem_num)));
            // Opening the box starts the next countdown, so the same pattern appears again.
            AppUnderTest.waitFor(() -> text(R.id.tv_gem_box_gray).matches("\\d\\d分\\d\\d秒"));
        } finally {
            // The server clock is moved back even when an assertion fails, so other tests see it
            // unshifted.
            AppUnderTest.server.passTime(-600);
        }
    }

    @Test
    public void boxCoinsComingBackAfterTheUserLeftAreLetGo() {
        AppUnderTest.logIn("13800001507");
        openTab();
        AppUnderTest.waitFor(() -> text(R.id.tv_gem_box_gray).matches("\\d\\d分\\d\\d秒"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        AppUnderTest.server.passTime(600);
        try {
            tab.findViewById(R.id.iv_gem_box_gray).performClick();
            controller.pause().stop().destroy(); // the user leaves before the box's coins come back
            // About one second of wall-clock time is given for the box reply to arrive after
            // destroy; the test asserts nothing else and passes as long as nothing fails in that
            // time.
            long back = System.currentTimeMillis() + 1000;
            AppUnderTest.waitFor(() -> System.currentTimeMillis() > back);
        } finally {
            AppUnderTest.server.passTime(-600);
        }
    }

    @Test
    public void taskButtonsGoToLoginLinkOrDownloadUntilDone() {
        // As a guest, the new-user bind-phone task is listed and its button leads to login.
        UserSession.clear();
        openTab();
        AppUnderTest.waitFor(() -> tabTexts().contains("绑定手机号"));
        taskButton("绑定手机号").performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Logged in elsewhere, back on the tab: a new-user task already done is left out.
        AppUnderTest.logIn("13800001504");
        // Pausing and resuming lets the tab reload for the user who logged in meanwhile.
        controller.pause().resume();
        AppUnderTest.waitFor(() -> !tabTexts().contains("绑定手机号"));
        taskButton("绑定微信").performClick();
        assertEquals(EditProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        taskButton("下载试玩").performClick();
        // The download task answers with a start-download toast.
        AppUnderTest.waitFor(() -> "开始下载".equals(ShadowToast.getTextOfLatestToast()));

        // The video task pays until its daily limit, then reads "done" and does nothing.
        for (int i = 0; i < 5; i++) {
            // Kept so a new dialog can be told apart from the one left by the previous round.
            Dialog before = ShadowDialog.getLatestDialog();
            taskButton("观看视频领金币").performClick();
            AppUnderTest.waitFor(() -> ShadowDialog.getLatestDialog() != before && "获得50金币".equals(dialogText(R.id.tv_sign_mpt)));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
            AppUnderTest.waitFor(() -> true);
        }
        // After five paid videos the button is expected to read done.
        AppUnderTest.waitFor(() -> "已完成".equals(taskButton("观看视频领金币").getText().toString()));
        assertTapOpensNothing(taskButton("观看视频领金币"));
    }

    @Test
    public void shareTaskGoesToWeChatWhoseReplyPaysItsCoins() {
        AppUnderTest.logIn("13800001506");
        AppUnderTest.launch(); // the start call keeps the share info
        openTab();
        AppUnderTest.installWeChat();
        taskButton("分享给好友").performClick();
        AppUnderTest.weChatReplies(new SendMessageToWX.Resp()); // errCode 0: shared
        // The share reply pays 30 coins.
        AppUnderTest.waitFor(() -> "获得30金币".equals(dialogText(R.id.tv_sign_mpt)));
    }

    @Test
    public void newUserRedPacketsOpenOneByOneAfterAVideo() {
        AppUnderTest.logIn("13800001505");
        openTab();
        taskButton("新人红包").performClick();
        Dialog packets = ShadowDialog.getLatestDialog();
        RecyclerView grid = packets.findViewById(R.id.rv_view);
        // Waits until the third packet is bound, so the first three can be read.
        AppUnderTest.waitFor(() -> packet(grid, 2) != null);
        assertTrue(AppUnderTest.visibleTexts(packet(grid, 0)).contains("待解锁"));
        packet(grid, 0).performClick();
        // A locked packet only shows a toast.
        assertEquals("请先解锁红包！", ShadowToast.getTextOfLatestToast());

        // A video unlocks the first packet; opening it pays its coins.
        packets.findViewById(R.id.tv_new_user_money).performClick();
        // The video unlocks packet 0, while packet 1 stays locked.
        AppUnderTest.waitFor(() -> !AppUnderTest.visibleTexts(packet(grid, 0)).contains("待解锁"));
        assertTrue(AppUnderTest.visibleTexts(packet(grid, 1)).contains("待解锁"));
        packet(grid, 0).performClick();
        // Opening packet 0 adds 10 to the coin earnings shown in the dialog.
        AppUnderTest.waitFor(() -> "金币收益：10".equals(((TextView) packets.findViewById(R.id.tv_money_count)).getText().toString()));
        AppUnderTest.waitFor(() -> AppUnderTest.visibleTexts(packet(grid, 0)).contains("红包"));
    }

    /**
     * Returns null while the position has no bound view holder, so callers poll it through
     * waitFor.
     */
    private static View packet(RecyclerView grid, int position) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Must run before any helper that reads tab or main. If several MakeMoneyFragment instances
     * are attached, the last one listed wins. The wait ends once today's strip cell is bound.
     */
    private void openTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        switchTo(1);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MakeMoneyFragment) {
                tab = f.getView();
            }
        }
        AppUnderTest.waitFor(() -> day(0) != null);
    }

    /**
     * Clicks the given child of the bottom indicator: index 1 is this tab, and 3 is used as
     * another tab to leave and come back.
     */
    private void switchTo(int index) {
        ((ViewGroup) main.findViewById(R.id.mMainIndicator)).getChildAt(index).performClick();
        AppUnderTest.waitFor(() -> true);
    }

    /**
     * Same null rule as packet(): unbound strip positions return null.
     */
    private View day(int position) {
        RecyclerView strip = tab.findViewById(R.id.rv_box_sign);
        RecyclerView.ViewHolder holder = strip.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private List<String> tabTexts() {
        return AppUnderTest.visibleTexts(tab);
    }

    /** The button of the task row titled so. */
    private TextView taskButton(String title) {
        // Takes the first text, in depth-first order, that starts with title, climbs to the row
        // that is a direct child of a RecyclerView, and returns its tv_get_task view, else its
        // tv_status view. The title must be present, and a prefix can also match a longer title
        // listed earlier.
        View row = find(tab, title);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        TextView button = row.findViewById(R.id.tv_get_task);
        return button != null ? button : row.findViewById(R.id.tv_status);
    }

    /**
     * Searches the view tree depth-first and returns the first TextView whose text starts with
     * text, or null if none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A tap counts as doing nothing when the latest dialog is the same object before and after it;
     * started activities and toasts are not checked.
     */
    private static void assertTapOpensNothing(View view) {
        Dialog last = ShadowDialog.getLatestDialog();
        view.performClick();
        AppUnderTest.waitFor(() -> true);
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    /**
     * Returns null when there is no dialog yet or it lacks the id, which lets waitFor poll without
     * throwing.
     */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
