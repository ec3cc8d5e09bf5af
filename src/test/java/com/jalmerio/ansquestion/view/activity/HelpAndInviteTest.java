/*
 * Robolectric tests for the help question list, the rating of a question's detail, the invite page
 * and the invitation-code screen. Each test drives the app through AppUnderTest helpers that start
 * it, log a user in, open screens and wait for background work. setUp first blanks the stored
 * contact info, then runs LauncherPresenter.start with a do-nothing view and waits until that call
 * has written the contact info back, so the help list has values to read. Tests move between
 * screens by clicking views and then taking the screen that was started with openNext; tearDown
 * calls closeScreens after each test.
 */
package com.jalmerio.ansquestion.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.model.UserSession;
import com.jalmerio.ansquestion.base.presenter.LauncherPresenter;
import com.obdeno.common.qrcode.ConfigHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HelpAndInviteTest {

    /**
     * Set in setUp from AppUnderTest.start; the invite tests pass it as the context for the
     * Companion start calls and the clipboard lookup.
     */
    private Application app;

    @Before
    public void setUp() {
        app = AppUnderTest.start();
        // The start call stores the share and contact info that these screens read.
        ConfigHelper.getInstance().putString(LauncherPresenter.keys.contactInfoKey, "");
        // Every callback is empty because only the values that start writes into ConfigHelper
        // matter here.
        new LauncherPresenter(new LauncherView() {
            public void openMain() {}
            public void reportStartError(String code, String msg) {}
            public void offerUpdate(String version, String content, String url) {}
            public void showSplashAd() {}
            public void showLoading() {}
            public void hideLoading() {}
        }).start();
        // Holds until the contact info key holds a non-empty string.
        AppUnderTest.waitFor(() -> !ConfigHelper.getInstance().getString(LauncherPresenter.keys.contactInfoKey).isEmpty());
    }

    @After
    public void tearDown() {
        // JUnit runs this after each test, also when the test fails.
        AppUnderTest.closeScreens();
    }

    /**
     * Gathers every visible string under the activity's decor view, so assertions can look for a
     * text anywhere on screen without knowing its view id.
     */
    private static List<String> texts(Activity activity) {
        return AppUnderTest.visibleTexts(activity.getWindow().getDecorView());
    }

    /**
     * A RecyclerView has no bound holders until it gets a layout pass, so this measures the list
     * and lays it out in a 1080 by 5000 pixel box before asking for the holder. The tall box lets
     * even the expanded list be laid out at once. The holder is null when no row is bound at that
     * position, and some callers use this only for its layout pass.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void helpListExpandsAQuestionWhoseDetailCanBeRated() {
        AppUnderTest.logIn("13800000221");
        SetActivity set = AppUnderTest.screen(SetActivity.class, null);
        set.findViewById(R.id.rlFeedBack).performClick();
        QuestionsListAcitivity help = AppUnderTest.openNext(QuestionsListAcitivity.class);
        RecyclerView list = help.findViewById(R.id.basePullRV);
        // The adapter holds four items once the help data has loaded.
        AppUnderTest.waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Called only for its layout pass, so the rows exist as views before their texts are read.
        row(list, 0);
        assertTrue(texts(help).contains("金币与提现"));
        assertTrue(texts(help).contains("客服微信：dati_kefu"));

        // Tapping the more icon on item 0 expands it and the count goes from 4 to 6, which adds
        // two rows; the question looked up next is row 1, right under the expanded item.
        row(list, 0).itemView.findViewById(R.id.iv_que_more).performClick();
        assertEquals(6, list.getAdapter().getItemCount());
        row(list, 0);
        assertTrue(texts(help).contains("金币怎么获得？"));
        row(list, 1).itemView.performClick();
        QuestionsDetailAcitivity detail = AppUnderTest.openNext(QuestionsDetailAcitivity.class);
        AppUnderTest.waitFor(() -> texts(detail).contains("答题、签到、开宝箱和完成任务都可以获得金币。"));
        // Each rating click is followed by a wait, because the icon may switch to its pressed
        // mipmap only after the click has returned.
        detail.findViewById(R.id.ll_good_up).performClick();
        AppUnderTest.waitFor(() -> shadowOf(((ImageView) detail.findViewById(R.id.iv_good_up)).getDrawable())
                .getCreatedFromResId() == R.mipmap.ic_good_up_p);
        detail.findViewById(R.id.ll_good_down).performClick();
        AppUnderTest.waitFor(() -> shadowOf(((ImageView) detail.findViewById(R.id.iv_good_down)).getDrawable())
                .getCreatedFromResId() == R.mipmap.ic_good_down_p);

        // A second tap folds the question again.
        row(list, 0).itemView.findViewById(R.id.iv_que_more).performClick();
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void helpListKeepsItsContactLineWhenTheStartGaveNoWeChatId() {
        // The stored contact info now has a qq field but no WeChat id, so the list shows a general
        // contact-service line instead of the WeChat line checked in the first test; no user logs
        // in here.
        ConfigHelper.getInstance().putString(LauncherPresenter.keys.contactInfoKey, "{\"qq\":\"\"}");
        AppUnderTest.screen(SetActivity.class, null).findViewById(R.id.rlFeedBack).performClick();
        QuestionsListAcitivity help = AppUnderTest.openNext(QuestionsListAcitivity.class);
        RecyclerView list = help.findViewById(R.id.basePullRV);
        AppUnderTest.waitFor(() -> list.getAdapter().getItemCount() == 4);
        row(list, 0);
        assertTrue(texts(help).contains("联系客服"));
    }

    @Test
    public void invitePageCopiesSharesShowsRulesAndTheQrCode() throws Exception {
        AppUnderTest.logIn("13800000222");
        // Starts the invite screen from the application context; openNext returns the screen that
        // was started.
        InviteFriendActivity.Companion.start(app);
        InviteFriendActivity invite = AppUnderTest.openNext(InviteFriendActivity.class);
        // The invite code shown, copied and shared is the logged-in user's id, so every check
        // below compares against it.
        String code = UserSession.userId;
        assertEquals(code, ((TextView) invite.findViewById(R.id.tv_my_invite_code)).getText().toString());

        invite.findViewById(R.id.tv_copy).performClick();
        // Copy puts the code into the first item of the primary clip and shows a toast confirming
        // the copy.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        invite.findViewById(R.id.tv_invite_wx_share).performClick();
        // Share goes through a chooser: the real share intent sits in its EXTRA_INTENT, and that
        // intent's text ends with a share link that carries the code as inviteCode.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/share?inviteCode=" + code));

        invite.findViewById(R.id.tv_right_title).performClick();
        // The right-hand title button opens a rules dialog, recognised by its tv_sign_rule view.
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        assertNotNull(rules.findViewById(R.id.tv_sign_rule));

        invite.findViewById(R.id.tv_invite_face_share).performClick();
        FaceInviteActivity face = AppUnderTest.openNext(FaceInviteActivity.class);
        // The QR bitmap shown on the face-to-face screen is read back and decoded with ZXing.
        // getPixels copies the ARGB pixels row by row with a stride equal to the width,
        // RGBLuminanceSource turns them into luminance, HybridBinarizer thresholds them and
        // QRCodeReader decodes the result. decode throws when it finds no code, which is why the
        // test declares throws Exception.
        Bitmap qr = ((BitmapDrawable) ((ImageView) face.findViewById(R.id.iv_share_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The decoded link is passed as the failure message, so a mismatch shows what was read.
        assertTrue(link, link.endsWith("/share?inviteCode=" + code));
    }

    @Test
    public void invitationCodeRefusesEmptyOwnAndSecondCodes() {
        // The first login only supplies a valid inviter code, its user id; the second user is the
        // one who enters codes.
        AppUnderTest.logIn("13800000223");
        String inviter = UserSession.userId;
        AppUnderTest.logIn("13800000224");
        InvitationCodeActivity.Companion.start(app);
        InvitationCodeActivity screen = AppUnderTest.openNext(InvitationCodeActivity.class);
        EditText field = screen.findViewById(R.id.qbbValidatorEt);
        // The field ends up empty after an edit; tapping next with it empty gives the toast asking
        // for a correct invite code.
        field.setText("1");
        field.setText("");
        screen.findViewById(R.id.tv_next).performClick();
        assertEquals("请输入正确的邀请码", ShadowToast.getTextOfLatestToast());
        // The user's own id is refused at once, with a toast saying the code can't be your own.
        field.setText(UserSession.userId);
        screen.findViewById(R.id.tv_next).performClick();
        assertEquals("邀请码不能为自己哦！", ShadowToast.getTextOfLatestToast());

        // A code from another user succeeds. The wait is on isFinishing because the screen closes
        // only after the server answers, and the success toast shows at that point.
        field.setText(inviter);
        screen.findViewById(R.id.tv_next).performClick();
        AppUnderTest.waitFor(screen::isFinishing);
        assertEquals("填写邀请码成功！", ShadowToast.getTextOfLatestToast());

        // The server takes one inviter per user; its refusal shows in a dialog.
        InvitationCodeActivity.Companion.start(app);
        // A fresh screen gets the same inviter code; the wait needs the latest dialog to be
        // showing and to contain the already-filled text, and unlike a success the screen stays
        // open.
        InvitationCodeActivity again = AppUnderTest.openNext(InvitationCodeActivity.class);
        ((EditText) again.findViewById(R.id.qbbValidatorEt)).setText(inviter);
        again.findViewById(R.id.tv_next).performClick();
        AppUnderTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppUnderTest.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已经填写过邀请码"));
        assertFalse(again.isFinishing());
    }
}
