/*
 * Tests the mine tab, HomeFragment, for a signed-in user and for a guest. AppUnderTest prepares
 * the user and points on the server side, then mineTab() supplies the fragment, whose view is read
 * by id with the shared text() helper. Taps go through opens(), which returns the Intent a row
 * starts, so each row is checked by its target activity class and its extras. The points-to-money
 * dialog, the clipboard and the share chooser are checked through Robolectric shadows and platform
 * services.
 */
package com.jalmerio.ansquestion.view.fragments;

import static com.jalmerio.ansquestion.AppUnderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.model.UserSession;
import com.jalmerio.ansquestion.view.activity.ActivityWebActivity;
import com.jalmerio.ansquestion.view.activity.EditProfileActivity;
import com.jalmerio.ansquestion.view.activity.MyIncomeActivity;
import com.jalmerio.ansquestion.view.activity.SetActivity;
import com.jalmerio.ansquestion.view.activity.WithdrawActivity;
import com.jalmerio.ansquestion.view.activity.login.LoginActivity;
import com.obdeno.common.qrcode.ConfigHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab: the user header, points into money, the menu rows. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeFragmentTest {

    @Before
    public void setUp() {
        AppUnderTest.start();
    }

    @After
    public void tearDown() {
        UserSession.clear(); // the next test starts with nobody signed in
    }

    @Test
    public void mineTabShowsTheUserTurnsPointsIntoMoneyAndOpensItsRows() {
        AppUnderTest.logIn("13800000171");
        AppUnderTest.earnPoints(12300);
        HomeFragment tab = AppUnderTest.mineTab();
        View mine = tab.requireView();
        // The points arrive asynchronously, so the test waits for 12300 before reading the other
        // header fields.
        AppUnderTest.waitFor(() -> "12300".equals(text(mine, R.id.tv_my_point)));
        // The expected nickname uses the phone's last four digits: 13800000171 gives 用户0171.
        assertEquals("用户0171", text(mine, R.id.title));
        assertEquals("邀请码：" + UserSession.userId, text(mine, R.id.sign_tx));
        assertEquals("0.00", text(mine, R.id.tv_my_money));

        // Points into money: the dialog shows what they are worth, the reward video pays it out.
        mine.findViewById(R.id.tv_can_con_point).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        assertEquals("12300", text(change.getWindow().getDecorView(), R.id.tv_chang_point_num));
        // 12300 points are expected to be worth 1.23, which means 10000 points per unit of money.
        assertEquals("1.23", text(change.getWindow().getDecorView(), R.id.tv_chang_money));
        change.findViewById(R.id.tv_chang_point_money).performClick();
        // After the payout the money reads 1.23 and the points read 0, so all points are changed
        // at once and the dialog is closed.
        AppUnderTest.waitFor(() -> "1.23".equals(text(mine, R.id.tv_my_money)));
        assertEquals("0", text(mine, R.id.tv_my_point));
        assertFalse(change.isShowing());

        mine.findViewById(R.id.tv_copy_id).performClick();
        ClipboardManager clipboard = (ClipboardManager) tab.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied clip holds the bare user id, the same value the header shows after the
        // invite-code label.
        assertEquals(UserSession.userId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        assertEquals(SetActivity.class.getName(), opens(tab, R.id.mySetLayout).getComponent().getClassName());
        Intent agreement = opens(tab, R.id.myUserProduceLayout);
        assertEquals(ActivityWebActivity.class.getName(), agreement.getComponent().getClassName());
        assertNotNull(agreement.getStringExtra("url"));
        assertEquals(EditProfileActivity.class.getName(), opens(tab, R.id.ll_head).getComponent().getClassName());
        Intent income = opens(tab, R.id.tv_my_money);
        assertEquals(MyIncomeActivity.class.getName(), income.getComponent().getClassName());
        // MyIncomeActivity receives tab_type as the string "2", not as an int.
        assertEquals("2", income.getStringExtra("tab_type"));
        assertEquals(WithdrawActivity.class.getName(), opens(tab, R.id.tv_can_withdraw).getComponent().getClassName());
        // Share: the start call's share page, with the user's invite code.
        ConfigHelper.getInstance().putString("splash_share", "{\"title\":\"一起来答题\",\"description\":\"答题赢金币\","
                + "\"url\":\"http://127.0.0.1/share\",\"cover\":\"\",\"meidaUrl\":\"\"}");
        // The share config must be stored before the tap. The row wraps the sent Intent in a
        // chooser whose text ends with the share URL plus the user id as inviteCode.
        Intent share = opens(tab, R.id.myEncourageLayout);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("share?inviteCode=" + UserSession.userId));
    }

    @Test
    public void guestIsAskedToLogInAndFewerThan100PointsAreNotChanged() {
        UserSession.clear();
        HomeFragment tab = AppUnderTest.mineTab();
        View mine = tab.requireView();
        assertEquals("登录/注册", text(mine, R.id.title));
        assertEquals("登录赚金币提现金", text(mine, R.id.sign_tx));
        assertEquals(View.GONE, mine.findViewById(R.id.tv_copy_id).getVisibility());
        assertFalse(mine.findViewById(R.id.tv_can_con_point).isClickable()); // no points to change
        // A guest tap on the points opens the login screen rather than any points action.
        assertEquals(LoginActivity.class.getName(), opens(tab, R.id.tv_my_point).getComponent().getClassName());
        // The guest's activity is finished before a second tab is opened for the logged-in user.
        tab.requireActivity().finish();

        AppUnderTest.logIn("13800000172");
        // 99 points is one below the 100 named in the toast, so the change is refused.
        AppUnderTest.earnPoints(99);
        HomeFragment again = AppUnderTest.mineTab();
        View shown = again.requireView();
        AppUnderTest.waitFor(() -> "99".equals(text(shown, R.id.tv_my_point)));
        // Resetting the dialog record means the latest dialog, if there is one, can only come from
        // the tap below.
        ShadowDialog.reset();
        shown.findViewById(R.id.tv_can_con_point).performClick();
        assertEquals("兑换金币数必须大于100才可兑换", ShadowToast.getTextOfLatestToast());
        Dialog latest = ShadowDialog.getLatestDialog();
        // Either no dialog opened or the one that did has no money field, so the exchange dialog
        // was not shown.
        assertTrue(latest == null || latest.findViewById(R.id.tv_chang_money) == null);
    }

    /**
     * Looks the row up in the tab's current view and returns the Intent that AppUnderTest.opens
     * reports for tapping it.
     */
    private static Intent opens(HomeFragment tab, int row) {
        return AppUnderTest.opens(tab.requireView().findViewById(row));
    }
}
