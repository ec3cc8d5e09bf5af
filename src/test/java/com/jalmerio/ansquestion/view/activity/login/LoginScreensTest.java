/*
 * Drives the login screens: WeChat login reached from the mine tab, SMS phone login from the
 * chooser, the optional bind-phone step, and the paths that log nobody in. Each test starts from
 * AppUnderTest.start() with an empty UserSession. It taps views by id, then reads the outcome from
 * the session fields, toasts, dialogs and the intents Robolectric records as started. AppUnderTest
 * also plays the other side: it installs WeChat, delivers WeChat's reply and exposes the server's
 * last SMS code for a phone.
 */
package com.jalmerio.ansquestion.view.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.model.AppConstants;
import com.jalmerio.ansquestion.base.model.UserSession;
import com.jalmerio.ansquestion.view.activity.ActivityWebActivity;
import com.jalmerio.ansquestion.view.activity.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginScreensTest {

    @Before
    public void setUp() {
        AppUnderTest.start();
        // Clearing the session here lets the tests compare UserSession.authToken with the empty
        // string to show that no login happened.
        UserSession.clear();
    }

    @After
    public void tearDown() {
        // Closes the screens opened during the test so none of them carries over into the next
        // one.
        AppUnderTest.closeScreens();
    }

    @Test
    public void weChatLoginFromTheMineTabShowsTheUser() {
        // WeChat must be installed before the tap; without it the chooser only shows a toast and
        // sends nothing, as the last test checks.
        AppUnderTest.installWeChat();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((ViewGroup) main.findViewById(R.id.mMainIndicator)).getChildAt(3).performClick();
        AppUnderTest.waitFor(() -> true);
        main.findViewById(R.id.ll_head).performClick();
        LoginActivity login = AppUnderTest.openNext(LoginActivity.class);
        // MainActivity is paused and stopped as it would be while the login screen covers it; the
        // nickname is only expected after it is restarted and resumed below.
        controller.pause().stop();

        login.findViewById(R.id.ll_weixin_login).performClick();
        // The SendAuth request goes to WeChat through its SDK; WeChat answers with a code.
        assertEquals("com.tencent.mm", shadowOf(login).getNextStartedActivity().getComponent().getPackageName());
        // The reply carries a code and ERR_OK, after which the login screen must finish and the
        // session must hold a nickname with the WeChat-user prefix.
        AppUnderTest.weChatReplies("wx-login-code", BaseResp.ErrCode.ERR_OK);
        AppUnderTest.waitFor(login::isFinishing);
        assertTrue(UserSession.nickname.startsWith("微信用户"));

        controller.restart().resume();
        // The nickname is looked for among every visible text of the main window, not in one fixed
        // view.
        AppUnderTest.waitFor(() -> AppUnderTest.visibleTexts(main.getWindow().getDecorView()).contains(UserSession.nickname));
        controller.pause().stop().destroy();
    }

    @Test
    public void phoneLoginFromTheChooserClosesBothScreens() {
        LoginActivity chooser = AppUnderTest.screen(LoginActivity.class, null);
        chooser.findViewById(R.id.ll_login_by_phone).performClick();
        LoginByPhoneActivity byPhone = AppUnderTest.openNext(LoginByPhoneActivity.class);
        byPhone.findViewById(R.id.tvUserProduce).performClick();
        // Read from byPhone's own shadow, so this is the intent started by the agreement link,
        // which must carry the clause URL as its url extra.
        Intent clause = shadowOf(byPhone).getNextStartedActivity();
        assertEquals(ActivityWebActivity.class.getName(), clause.getComponent().getClassName());
        assertEquals(AppConstants.WebUrls.getClauseUrl(), clause.getStringExtra("url"));

        String phone = "13800000241";
        ((EditText) byPhone.findViewById(R.id.qbbValidatorEt)).setText(phone);
        byPhone.findViewById(R.id.loginTimeBtn).performClick();
        // The SMS code is taken from AppUnderTest.server once it holds one for this phone, so the
        // test never needs to know the code in advance.
        AppUnderTest.waitFor(() -> AppUnderTest.server.lastSmsCode(phone) != null);
        ((EditText) byPhone.findViewById(R.id.edit_auth)).setText(AppUnderTest.server.lastSmsCode(phone));
        byPhone.findViewById(R.id.tv_phone_login).performClick();
        AppUnderTest.waitFor(byPhone::isFinishing);
        // Finishing the phone screen after login must also finish the chooser that opened it.
        assertTrue(chooser.isFinishing());
        assertEquals(phone, UserSession.phone);
    }

    @Test
    public void bindPhoneAfterLoginCanBeSkippedAndBackGoesToMain() {
        // isBindPhone set to false is the after-login case, where the screen offers to skip
        // binding.
        Intent afterLogin = new Intent().putExtra("isBindPhone", false);
        LoginBindPhoneActivity skip = AppUnderTest.screen(LoginBindPhoneActivity.class, afterLogin);
        assertTrue(AppUnderTest.visibleTexts(skip.getWindow().getDecorView()).contains("暂不绑定"));
        // The right title view holds the skip text; tapping it must finish the screen.
        skip.getRightTitleView().performClick();
        assertTrue(skip.isFinishing());

        LoginBindPhoneActivity back = AppUnderTest.screen(LoginBindPhoneActivity.class, afterLogin);
        // Back on this screen does not just pop it: it starts MainActivity and then finishes.
        back.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        assertTrue(back.isFinishing());
    }

    @Test
    public void wrongSmsCodeAndCancelledOrMissingWeChatLogNobodyIn() {
        LoginByPhoneActivity byPhone = AppUnderTest.screen(LoginByPhoneActivity.class, null);
        // With both fields empty the phone check fires first; with a phone but no code the code
        // check fires, so the two taps give two different toasts.
        byPhone.findViewById(R.id.tv_phone_login).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        String phone = "13800000242";
        ((EditText) byPhone.findViewById(R.id.qbbValidatorEt)).setText(phone);
        byPhone.findViewById(R.id.tv_phone_login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        byPhone.findViewById(R.id.loginTimeBtn).performClick();
        AppUnderTest.waitFor(() -> AppUnderTest.server.lastSmsCode(phone) != null);
        // The wrong code is chosen so it can never match: if the server sent 1000 the test types
        // 1001, otherwise it types 1000.
        String wrong = AppUnderTest.server.lastSmsCode(phone).equals("1000") ? "1001" : "1000";
        ((EditText) byPhone.findViewById(R.id.edit_auth)).setText(wrong);
        byPhone.findViewById(R.id.tv_phone_login).performClick();
        // The wrong-code toast only appears after the server answers, hence waitFor instead of a
        // direct assert.
        AppUnderTest.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(byPhone.isFinishing());
        assertEquals("", UserSession.authToken);

        // Without WeChat on the phone the chooser says so and sends nothing.
        LoginActivity chooser = AppUnderTest.screen(LoginActivity.class, null);
        chooser.findViewById(R.id.ll_weixin_login).performClick();
        assertEquals("请安装微信app以后再使用此功能", ShadowToast.getTextOfLatestToast());

        // A cancelled WeChat reply closes the wait and logs nobody in.
        AppUnderTest.installWeChat();
        chooser.findViewById(R.id.ll_weixin_login).performClick();
        // Once WeChat is installed, the tap shows a waiting dialog while the request is out.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A cancel reply has no code; it must close that dialog, keep the chooser open and leave
        // the token empty.
        AppUnderTest.weChatReplies(null, BaseResp.ErrCode.ERR_USER_CANCEL);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(chooser.isFinishing());
        assertEquals("", UserSession.authToken);
    }
}
