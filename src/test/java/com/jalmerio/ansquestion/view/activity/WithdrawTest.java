/*
 * Robolectric tests of withdrawal, from WithdrawActivity through WithdrawPhoneSureActivity's SMS
 * check to WithdrawResultActivity and the records list. setUp installs a package under WeChat's
 * name, with the signature read by reflection from the WeChat SDK, so the SDK treats WeChat as
 * present. bindWeChat answers the consent request by posting an AuthResponseHolder on the default
 * EventBus, as the app's reply handler would. Every activity built through open is recorded and
 * then taken down in tearDown before the session is cleared. The helpers press the withdraw button
 * and return its toast, and click an amount tile after idling the looper.
 */
package com.jalmerio.ansquestion.view.activity;

import static com.jalmerio.ansquestion.AppUnderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.model.UserSession;
import com.jalmerio.ansquestion.model.state.AuthResponseHolder;
import com.jalmerio.ansquestion.view.activity.login.WithdrawPhoneSureActivity;
import com.jalmerio.ansquestion.view.fragments.HomeFragment;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Withdrawal: amounts, rules, binding WeChat, points to money, the SMS check, the result, the records. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WithdrawTest {

    /**
     * Each controller built by open, so tearDown can take it through pause, stop and destroy.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppUnderTest.start();
        // WeChat is on the phone: a package under its name and signature, as the WeChat SDK checks them.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // Installed into the shadow package manager, where the SDK's package and signature check
        // finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        // The existing comment at this line covers why the session is cleared.
        UserSession.clear(); // the next test starts with nobody signed in
    }

    @Test
    public void withdrawFromTheMineTabTakesTheMoneyAndShowsTheRecord() {
        AppUnderTest.logIn("13800000191");
        // At 10000 points to 1 yuan, 5000 points convert to 0.50; the second 5000 stay as points,
        // giving the 5000 and 0.50 checked below.
        AppUnderTest.earnPoints(5000);
        AppUnderTest.changePointsToMoney();
        AppUnderTest.earnPoints(5000);
        HomeFragment tab = AppUnderTest.mineTab();
        // The mine tab's withdraw entry becomes clickable only once the balance has loaded.
        AppUnderTest.waitFor(() -> tab.requireView().findViewById(R.id.tv_can_withdraw).isClickable()); // there is money
        WithdrawActivity screen = open(WithdrawActivity.class,
                AppUnderTest.opens(tab.requireView().findViewById(R.id.tv_can_withdraw)));
        // Three tiles: ￥0.3, ￥1 and ￥5.
        AppUnderTest.waitFor(() -> tiles(screen).size() == 3);
        assertEquals(Arrays.asList("￥0.3", "￥1", "￥5"), tiles(screen));
        assertEquals("5000", text(screen, R.id.tv_my_point));
        assertEquals("0.50", text(screen, R.id.tv_my_money));

        // The right-hand title button opens the rules dialog.
        screen.findViewById(R.id.rl_right).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(text(rules.getWindow().getDecorView(), R.id.tv_hint).contains("10000金币可兑换1元"));
        rules.findViewById(R.id.iv_close).performClick();

        // Points into money after the reward video.
        screen.findViewById(R.id.tv_point_chang_money).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_chang_point_money).performClick();
        // The 5000 remaining points add 0.50, so 0.50 + 0.50 = 1.00 and the points drop to 0.
        AppUnderTest.waitFor(() -> "1.00".equals(text(screen, R.id.tv_my_money)));
        assertEquals("0", text(screen, R.id.tv_my_point));

        bindWeChat(screen, "wx-code-191");
        pickTile(screen, 0);
        Intent sure = AppUnderTest.opens(screen.findViewById(R.id.iv_withdraw_wx));
        // Tile 0's amount travels to the SMS screen as the float extra "money".
        assertEquals(0.3f, sure.getFloatExtra("money", 0f), 0f);
        WithdrawPhoneSureActivity phone = open(WithdrawPhoneSureActivity.class, sure);
        // The phone field is prefilled with the signed-in number.
        assertEquals("13800000191", text(phone, R.id.qbbValidatorEt));
        typeCode(phone, sendCode(phone));
        phone.findViewById(R.id.tv_sure_wd).performClick();
        // A successful check finishes the SMS screen after starting the result screen.
        AppUnderTest.waitFor(phone::isFinishing);
        Intent result = shadowOf(phone).getNextStartedActivity();
        assertEquals("￥0.3", text(open(WithdrawResultActivity.class, result), R.id.tv_money));

        // The withdrawal screen hears of it and shows what is left; the record lists it.
        AppUnderTest.waitFor(() -> "0.70".equals(text(screen, R.id.tv_my_money)));
        Activity records = open(WithdrawDetailListActivity.class,
                AppUnderTest.opens(screen.findViewById(R.id.ll_withdraw_detail_list)));
        AppUnderTest.waitFor(() -> AppUnderTest.visibleTexts(records.getWindow().getDecorView()).contains("提现到微信"));
        // The record shows the amount taken and the under-review state.
        assertTrue(AppUnderTest.visibleTexts(records.getWindow().getDecorView()).containsAll(Arrays.asList("-0.30", "审核中")));
    }

    @Test
    public void withdrawAsksForWeChatAnAmountTheBalanceTheLoginDaysAndTheRightCode() {
        AppUnderTest.logIn("13800000192");
        // 3000 points convert to 0.30 and leave none.
        AppUnderTest.earnPoints(3000);
        AppUnderTest.changePointsToMoney();
        WithdrawActivity screen = open(WithdrawActivity.class, new Intent());
        AppUnderTest.waitFor(() -> tiles(screen).size() == 3);
        assertEquals("0.30", text(screen, R.id.tv_my_money));

        // Fewer than 100 points turn into no money.
        screen.findViewById(R.id.tv_point_chang_money).performClick();
        // With 0 points left, the conversion is refused below the 100-point minimum.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_chang_point_money).performClick();
        AppUnderTest.waitFor(() -> "金币不足，至少需要100金币".equals(ShadowToast.getTextOfLatestToast()));

        // Each check presses withdraw with one more condition met: first WeChat is unbound, then
        // no amount is picked, then the ￥1 tile exceeds the 0.30 balance.
        assertEquals("请先绑定微信提现账号", toastOf(screen));
        bindWeChat(screen, "wx-code-192");
        assertEquals("请先选择提现金额", toastOf(screen));
        pickTile(screen, 1);
        assertEquals("提现金额不足", toastOf(screen));
        // The 5 yuan tile wants 3 login days in a row: the bar shows 1 of 3.
        pickTile(screen, 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_cash_pb).getVisibility());
        // One login day so far out of three, so 3 − 1 = 2 more days are asked for.
        assertEquals("1", text(screen, R.id.tv_cash_money_day));
        assertEquals("/3", text(screen, R.id.tv_cash_money));
        assertEquals("再连续登录2天可提现", toastOf(screen));

        pickTile(screen, 0);
        // The ￥0.3 tile needs no login days, so the bar hides.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_cash_pb).getVisibility());
        WithdrawPhoneSureActivity phone = open(WithdrawPhoneSureActivity.class,
                AppUnderTest.opens(screen.findViewById(R.id.iv_withdraw_wx)));
        // Typing whichever of two codes differs from the one sent makes the code always wrong.
        typeCode(phone, "111111".equals(sendCode(phone)) ? "222222" : "111111");
        phone.findViewById(R.id.tv_sure_wd).performClick();
        AppUnderTest.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(phone.isFinishing());
        // A wrong code keeps the screen open and starts no result screen.
        assertNull(shadowOf(phone).getNextStartedActivity());
    }

    /**
     * Built from the given intent through create, start and resume, and recorded for tearDown.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** Asks for WeChat's consent; the reply comes back as the app's WeChat reply handler posts it. */
    private static void bindWeChat(WithdrawActivity screen, String code) {
        // The bind row starts an intent into WeChat's package, which proves the SDK found the
        // package installed in setUp.
        Intent toWeChat = AppUnderTest.opens(screen.findViewById(R.id.ll_to_bind_wx));
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        AuthResponseHolder reply = new AuthResponseHolder();
        reply.setAuthResp(resp);
        EventBus.getDefault().post(reply);
        // The label changes once the app has handled the posted reply.
        AppUnderTest.waitFor(() -> "已绑定".equals(text(screen, R.id.tv_bind_wx_mpt)));
    }

    /** Has the SMS code sent to the prefilled phone; gives back the code sent. */
    private static String sendCode(WithdrawPhoneSureActivity phone) {
        // The send button turns disabled once sending has started, which the wait below relies on.
        phone.findViewById(R.id.loginTimeBtn).performClick();
        AppUnderTest.waitFor(() -> !phone.findViewById(R.id.loginTimeBtn).isEnabled());
        // The test server's latest code for the number in the phone field.
        return AppUnderTest.server.lastSmsCode(text(phone, R.id.qbbValidatorEt));
    }

    private static void typeCode(WithdrawPhoneSureActivity phone, String code) {
        ((EditText) phone.findViewById(R.id.edit_auth)).setText(code);
        // Filling in a code enables the confirm button.
        assertTrue(phone.findViewById(R.id.tv_sure_wd).isEnabled());
    }

    private static String toastOf(WithdrawActivity screen) {
        // Reset so a toast from an earlier step cannot be returned; if the click shows none, this
        // returns null.
        ShadowToast.reset();
        screen.findViewById(R.id.iv_withdraw_wx).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void pickTile(WithdrawActivity screen, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the tiles drawn anew since the last pick
        ((ViewGroup) screen.findViewById(R.id.rv_withdrawal)).getChildAt(position).performClick();
    }

    private static List<String> tiles(WithdrawActivity screen) {
        // One label per tile, such as "￥0.3", in list order.
        return AppUnderTest.visibleTexts(screen.findViewById(R.id.rv_withdrawal));
    }
}
