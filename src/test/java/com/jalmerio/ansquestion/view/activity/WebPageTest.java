/*
 * Robolectric tests of the in-app web screen, ActivityWebActivity, which is always reached the way
 * a user reaches it, from the settings screen's about row. The WebView shadow runs no scripts. So
 * the tests call the activity's bridge methods directly and feed links and file-chooser requests
 * to the WebViewClient and WebChromeClient that the shadow keeps. They cover the loaded address
 * and the bridge named "qbaoting", sharing through a chooser, and back handling through history,
 * the page's hook and closing. They also cover app-scheme links and image picks handed back
 * through the file provider. tearDown clears UserSession, so a login in one test does not carry
 * into the next.
 */
package com.jalmerio.ansquestion.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.model.AppConstants;
import com.jalmerio.ansquestion.base.model.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The in-app web page (WebView doesn't run JS here: the bridge is called as the page would). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebPageTest {

    /**
     * Set in setUp; used for the clipboard service, the files folder and the package name.
     */
    private Application app;

    @Before
    public void setUp() {
        app = AppUnderTest.start();
    }

    @After
    public void tearDown() {
        // pageLinksOpenTheAppOrStayInThePage signs in, so the session is cleared after every test.
        UserSession.clear();
    }

    /** Opens the about page from the settings screen, as a user does. */
    private ActivityWebActivity openAbout() {
        // Opening SetActivity and clicking its about row yields the intent the web screen is then
        // built from, so extras set by the settings screen reach it.
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.rl_about).performClick();
        return Robolectric.buildActivity(ActivityWebActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aboutPageLoadsAndItsBridgeSharesAndCloses() {
        ActivityWebActivity web = openAbout();
        WebView view = web.findViewById(R.id.wvWeb);
        // The expected address is the about page with "?ver=v" and the app version appended.
        String url = AppConstants.WebUrls.aboutUrl + "?ver=v" + AppConstants.ApiConfig.appVersion;
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // The activity registers itself as the script bridge under the name "qbaoting".
        assertSame(web, shadowOf(view).getJavascriptInterface("qbaoting"));

        // The page offers its share (type 1): the share button shows and shares the page.
        web.qbaotingAppshareUrlContentPicTypeCategory("关于", url, "答题赢金币", "", "1", "1");
        // The share icon in the title bar; the bridge call with type 1 makes it visible.
        View share = web.findViewById(R.id.iv_activity_rv);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // Sharing starts a chooser that wraps the send intent in EXTRA_INTENT, and the shared text
        // must contain the page's address.
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));

        // The page's close call finishes the activity.
        web.closeWebPage();
        assertTrue(web.isFinishing());
    }

    @Test
    public void backGoesThroughHistoryThenThePageHookThenCloses() {
        ActivityWebActivity web = openAbout();
        WebView view = web.findViewById(R.id.wvWeb);
        // Two history entries make the WebView able to go back.
        shadowOf(view).pushEntryToHistory(AppConstants.WebUrls.aboutUrl);
        shadowOf(view).pushEntryToHistory(AppConstants.WebUrls.clauseUrl);
        // With history, back steps back once instead of finishing.
        web.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());

        // Once the page asks for the back key, back and the back button go to its script.
        web.webPageResponseBackEvent();
        // After webPageResponseBackEvent, the back button loads the page's back handler as a
        // javascript: URL instead of navigating or closing.
        web.findViewById(R.id.iv_back).performClick();
        assertEquals("javascript:appPage_backButtonAction();", shadowOf(view).getLastLoadedUrl());
        assertFalse(web.isFinishing());

        // With no history and no hook the back button closes the page.
        ActivityWebActivity other = openAbout();
        // A freshly opened page has neither history nor the hook.
        other.findViewById(R.id.iv_back).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void pageLinksOpenTheAppOrStayInThePage() {
        AppUnderTest.logIn("13800000025");
        ActivityWebActivity web = openAbout();
        WebView view = web.findViewById(R.id.wvWeb);
        // Taken from the shadow so links can be fed to it as the page would follow them.
        WebViewClient client = shadowOf(view).getWebViewClient();

        // True means the WebView does not load the link itself; the app scheme starts the invite
        // screen and the page stays open.
        assertTrue(client.shouldOverrideUrlLoading(view, "qbansquestion://qbansquestion.com/inviteFriends"));
        assertEquals(InviteFriendActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertFalse(web.isFinishing());

        // The copy link puts its content query parameter on the clipboard and confirms with a
        // toast.
        client.shouldOverrideUrlLoading(view, "qbansquestion://qbansquestion.com/jalmerioCopy?content=QB2025");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("QB2025", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // Another page opens in the same view.
        assertTrue(client.shouldOverrideUrlLoading(view, AppConstants.WebUrls.clauseUrl));
        // An ordinary web address loads in the same view rather than in another screen.
        assertEquals(AppConstants.WebUrls.clauseUrl, shadowOf(view).getLastLoadedUrl());

        // A link that asks for it closes the page once it has opened its screen.
        client.shouldOverrideUrlLoading(view, "qbansquestion://qbansquestion.com/editinvitationCode?needCloseWebPage=1");
        // needCloseWebPage=1 starts the linked screen first and then finishes the web page.
        assertEquals(InvitationCodeActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void fileChooserHandsThePickedImageToThePage() throws IOException {
        ActivityWebActivity web = openAbout();
        WebView view = web.findViewById(R.id.wvWeb);
        // The chrome client that answers the page's file input.
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // A file under the app's files folder, which the file provider can share.
        File photo = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // A one-slot array lets the callback lambdas store the value, since a lambda can capture
        // only effectively final locals.
        Uri[][] chosen = new Uri[1][];

        // True means the activity takes over the chooser; it then starts an ACTION_PICK for a
        // result.
        assertTrue(chrome.onShowFileChooser(view, value -> chosen[0] = value, new Params()));
        ShadowActivity.IntentForResult pick = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A picked file inside the app's shared folders reaches the page as a content URI whose
        // authority is the package name plus ".fileprovider".
        shadowOf(web).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(app.getPackageName() + ".fileprovider", chosen[0][0].getAuthority());

        // A cancelled pick tells the page nothing was chosen.
        chrome.onShowFileChooser(view, value -> chosen[0] = value, new Params());
        pick = shadowOf(web).getNextStartedActivityForResult();
        // A cancelled pick hands the page null.
        shadowOf(web).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);

        // A pick with no file the app can share (a content URI with no path, a file outside the
        // app's shared folders) still answers the page, with nothing chosen.
        for (Uri picked : new Uri[]{Uri.parse("content://media/external/images/media/7"),
                Uri.fromFile(File.createTempFile("card", ".jpg"))}) {
            // Set to a non-null value first, so assertNull proves the callback really ran with
            // null rather than never ran.
            chosen[0] = new Uri[0];
            chrome.onShowFileChooser(view, value -> chosen[0] = value, new Params());
            pick = shadowOf(web).getNextStartedActivityForResult();
            shadowOf(web).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
            assertNull(chosen[0]);
        }
    }

    /** What the WebView passes for an &lt;input type="file" accept="image/*"&gt;. */
    private static final class Params extends WebChromeClient.FileChooserParams {
        /**
         * A single-file input; the page accepts only images.
         */
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    }
}
