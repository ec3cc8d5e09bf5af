/*
 * Robolectric tests cover the settings and profile screens: picking, cropping and uploading an
 * avatar, renaming, binding WeChat or a phone, rejected changes, clearing the cache, the about,
 * feedback and update rows, and logging out and in. setUp starts the app and tearDown closes the
 * open screens. Every test but one logs in a phone number. The WeChat test clears the session and
 * signs in through the login screen instead. openProfile reaches the profile through the settings
 * account row and returns only once the shown nickname matches UserSession.nickname.
 */
package com.jalmerio.ansquestion.view.activity;

import static com.jalmerio.ansquestion.AppUnderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.model.AppConstants;
import com.jalmerio.ansquestion.base.model.UserSession;
import com.jalmerio.ansquestion.view.activity.login.LoginActivity;
import com.jalmerio.ansquestion.view.activity.login.LoginBindPhoneActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProfileAndSettingsTest {

    @Before
    public void setUp() {
        AppUnderTest.start();
    }

    @After
    public void tearDown() {
        AppUnderTest.closeScreens();
    }

    /** The profile as the settings screen's account row opens it. */
    private static EditProfileActivity openProfile() {
        // The settings screen is opened with no extras, and its account row starts
        // EditProfileActivity.
        SetActivity set = AppUnderTest.screen(SetActivity.class, null);
        set.findViewById(R.id.rl_account).performClick();
        EditProfileActivity profile = AppUnderTest.openNext(EditProfileActivity.class);
        // Waiting for the nickname ensures the profile data has loaded before any test reads or
        // clicks it.
        AppUnderTest.waitFor(() -> text(profile, R.id.tv_baby_nickname).equals(UserSession.nickname));
        return profile;
    }


    @Test
    public void avatarIsPickedCroppedCompressedAndUploaded() throws Exception {
        AppUnderTest.logIn("13800000201");
        EditProfileActivity profile = openProfile();
        // The avatar row starts an ACTION_PICK for a result, which is read through the shadow
        // below.
        profile.findViewById(R.id.ll_baby_avatar).performClick();
        ShadowActivity shadow = shadowOf(profile);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The gallery hands back a photo; the cropper cuts it and hands back its file.
        File photo = new File(profile.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 1200 x 900 bitmap is written as JPEG at quality 90 and serves as the gallery's
            // pick.
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Handing back the picked file's Uri makes the profile start the crop activity for a
        // result.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop activity really runs on the crop intent. After setup it has set RESULT_OK, and
        // its result intent goes back to the profile.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadow.receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        // The upload is done once the session avatar contains "/files/avatar/" followed by the
        // user id.
        AppUnderTest.waitFor(() -> UserSession.avatar.contains("/files/avatar/" + UserSession.userId));
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneUserRenamesAndBindsWeChat() {
        AppUnderTest.logIn("13800000202");
        EditProfileActivity profile = openProfile();
        // A phone login shows the phone as bound and WeChat as not yet bound.
        assertEquals("已绑定", text(profile, R.id.tv_bind_phone_status));
        assertEquals("去绑定", text(profile, R.id.tv_bind_wx_status));

        profile.findViewById(R.id.ll_baby_nickname).performClick();
        ChangeNameActivity rename = AppUnderTest.openNext(ChangeNameActivity.class);
        ((EditText) rename.findViewById(R.id.etInputName)).setText("答题达人");
        // The right title button saves the new name. The rename screen finishes, and the profile
        // shows the new name.
        rename.getRightTitleView().performClick();
        AppUnderTest.waitFor(rename::isFinishing);
        AppUnderTest.waitFor(() -> text(profile, R.id.tv_baby_nickname).equals("答题达人"));

        // With WeChat installed, the bind click starts an activity in the "com.tencent.mm"
        // package. weChatReplies then returns a code with ERR_OK.
        AppUnderTest.installWeChat();
        profile.findViewById(R.id.tv_bind_wx_status).performClick();
        assertEquals("com.tencent.mm", shadowOf(profile).getNextStartedActivity().getComponent().getPackageName());
        AppUnderTest.weChatReplies("wx-bind-code", BaseResp.ErrCode.ERR_OK);
        AppUnderTest.waitFor(() -> text(profile, R.id.tv_bind_wx_status).equals("已绑定"));
    }

    @Test
    public void weChatUserBindsAPhone() {
        // The session is cleared, so the user signs in only through the WeChat button on the login
        // screen.
        UserSession.clear();
        AppUnderTest.installWeChat();
        LoginActivity login = AppUnderTest.screen(LoginActivity.class, null);
        login.findViewById(R.id.ll_weixin_login).performClick();
        AppUnderTest.weChatReplies("wx-phone-code", BaseResp.ErrCode.ERR_OK);
        AppUnderTest.waitFor(login::isFinishing);

        EditProfileActivity profile = openProfile();
        assertEquals("已绑定", text(profile, R.id.tv_bind_wx_status));
        profile.findViewById(R.id.tv_bind_phone_status).performClick();
        LoginBindPhoneActivity bind = AppUnderTest.openNext(LoginBindPhoneActivity.class);
        String phone = "13800000204";
        ((EditText) bind.findViewById(R.id.qbbValidatorEt)).setText(phone);
        // tb_bind_phone asks for an SMS code. The test waits until the server has a code for this
        // number, then types it in.
        bind.findViewById(R.id.tb_bind_phone).performClick();
        AppUnderTest.waitFor(() -> AppUnderTest.server.lastSmsCode(phone) != null);
        ((EditText) bind.findViewById(R.id.et_bind_code)).setText(AppUnderTest.server.lastSmsCode(phone));
        // tv_bind_phone submits the number and code. The bind screen finishes and the profile's
        // phone status updates.
        bind.findViewById(R.id.tv_bind_phone).performClick();
        AppUnderTest.waitFor(bind::isFinishing);
        assertEquals("手机号码绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已绑定", text(profile, R.id.tv_bind_phone_status));
    }

    @Test
    public void shortNameBoundPhoneAndCancelledWeChatChangeNothing() {
        AppUnderTest.logIn("13800000205");
        EditProfileActivity profile = openProfile();
        // The nickname is kept so the test can show it is unchanged after the rejected rename.
        String name = UserSession.nickname;
        profile.findViewById(R.id.ll_baby_nickname).performClick();
        ChangeNameActivity rename = AppUnderTest.openNext(ChangeNameActivity.class);
        ((EditText) rename.findViewById(R.id.etInputName)).setText(" 王 ");
        // " 王 " is three characters with its spaces but is still rejected. The length toast shows,
        // the screen stays open and the nickname is unchanged.
        rename.getRightTitleView().performClick();
        assertEquals("昵称请设置2-10个字", ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());
        assertEquals(name, UserSession.nickname);

        // With a phone already bound, the phone row only shows a toast and starts nothing.
        profile.findViewById(R.id.tv_bind_phone_status).performClick();
        assertEquals("暂不支持更换绑定的手机号功能", ShadowToast.getTextOfLatestToast());

        AppUnderTest.installWeChat();
        profile.findViewById(R.id.tv_bind_wx_status).performClick();
        // A cancel reply with a null code shows the cancel toast and leaves the WeChat status
        // unbound.
        AppUnderTest.weChatReplies(null, BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("取消绑定", ShadowToast.getTextOfLatestToast());
        assertEquals("去绑定", text(profile, R.id.tv_bind_wx_status));
    }

    @Test
    public void settingsClearTheCacheOpenTheirPagesAndLogOutAndIn() throws Exception {
        AppUnderTest.logIn("13800000206");
        View mine = AppUnderTest.mineTab().requireView();
        // The mine tab title ends with the last four digits of the logged-in number, 13800000206.
        AppUnderTest.waitFor(() -> text(mine, R.id.title).equals("用户0206"));
        File images = new File(RuntimeEnvironment.getApplication().getCacheDir(), AppConstants.PathConfig.imageCacheDir);
        images.mkdirs();
        File cached = new File(images, "cached.img");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2048 zero bytes in the image cache dir appear as "2.00Kb" (2048 / 1024) on the
            // settings screen.
            out.write(new byte[2048]);
        }
        SetActivity set = AppUnderTest.screen(SetActivity.class, null);
        AppUnderTest.waitFor(() -> text(set, R.id.inputClearAche).equals("2.00Kb"));
        // Clearing shows a dialog. Once it closes, the size reads "0Kb" and the file is gone.
        set.findViewById(R.id.rl_clear_ache).performClick();
        Dialog clearing = ShadowDialog.getLatestDialog();
        AppUnderTest.waitFor(() -> !clearing.isShowing());
        assertEquals("0Kb", text(set, R.id.inputClearAche));
        assertFalse(cached.exists());

        set.findViewById(R.id.rl_about).performClick();
        Intent about = shadowOf(set).getNextStartedActivity();
        // The about page's URL is aboutUrl with "?ver=v" and the app version appended.
        assertEquals(AppConstants.WebUrls.aboutUrl + "?ver=v" + AppConstants.ApiConfig.appVersion, about.getStringExtra("url"));
        set.findViewById(R.id.rlFeedBack).performClick();
        assertEquals(QuestionsListAcitivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // This version is the newest the server knows.
        set.findViewById(R.id.rl_check_update).performClick();
        AppUnderTest.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // The logout row opens a dialog, and the second child of its first content child confirms
        // the logout. Afterwards the token is empty, both the row and the mine tab change their
        // text, and the same row then opens LoginActivity.
        set.findViewById(R.id.setLoginOutTv).performClick();
        ViewGroup menu = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) menu.getChildAt(0)).getChildAt(1).performClick();
        assertEquals("", UserSession.authToken);
        assertEquals("立即登录", text(set, R.id.setLoginOutTv));
        assertEquals("登录/注册", text(mine, R.id.title)); // the mine tab heard the logout
        set.findViewById(R.id.setLoginOutTv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }
}
