/*
 * Tests the in-app update flow against a backend that each test starts fresh in setUp. One test
 * asks for an update through the web page's update link: a published release is offered in a
 * dialog, and confirming downloads it and starts an install intent. Another shows the offer during
 * the launcher's start flow, where declining opens the main screen. The last checks that no offer
 * appears without a newer release, and that a failed download starts nothing. Results are read
 * from the shadow application's started activities, the latest dialog and the latest toast.
 */
package com.jalmerio.ansquestion.base.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.view.activity.ActivityWebActivity;
import com.jalmerio.ansquestion.view.activity.LancherActivity;
import com.jalmerio.ansquestion.view.activity.MainActivity;
import com.jalmerio.ansquestion.view.widget.DialogFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check as a page's update link runs it, then download and install. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppUpdateTest {

    private Application app;

    @Before
    public void setUp() {
        // Starts a new backend and points the app at it, so only releases published in the test
        // exist.
        app = AppUnderTest.start();
    }

    private ActivityWebActivity pageAskingForUpdate() {
        // The web screen's launch is taken from the started activities here, so a later
        // getNextStartedActivity sees only screens opened after it.
        ActivityWebActivity.Launcher.start(app, AppConstants.WebUrls.clauseUrl, "");
        ActivityWebActivity web = Robolectric.buildActivity(ActivityWebActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        WebView view = web.findViewById(R.id.wvWeb);
        // The update link is handed straight to the screen's WebViewClient, as if the page had
        // navigated to it.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "qbansquestion://qbansquestion.com/appupdate");
        return web;
    }

    @Test
    public void newerReleaseIsOfferedDownloadedAndInstalled() {
        // Publishes release 2 with the given notes. The dialog shows the version in its title and
        // the notes as its message.
        AppUnderTest.server.publishRelease(2, "新增每日挑战");
        pageAskingForUpdate();
        AppUnderTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        DialogFactory.CustomDialog offer = (DialogFactory.CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 2", ((TextView) offer.findViewById(R.id.confirm_title)).getText().toString());
        assertEquals("新增每日挑战", ((TextView) offer.findViewById(R.id.confirm_msg)).getText().toString());

        offer.getConfirmButton().performClick();
        // Polls because the download finishes off the main thread. The install screen is the next
        // activity started.
        AppUnderTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is exposed through the app's FileProvider authority, the package name plus
        // ".fileprovider".
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith(".apk"));
    }

    @Test
    public void updateOfferedAtStartAndPutOffGoesOnToTheMainScreen() {
        AppUnderTest.server.publishRelease(2, "新增每日挑战");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(LancherActivity.class).setup();
        AppUnderTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        DialogFactory.CustomDialog offer = (DialogFactory.CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 2", ((TextView) offer.findViewById(R.id.confirm_title)).getText().toString());
        // Declining must close the offer and let the launcher continue to MainActivity.
        offer.getCancelButton().performClick();
        assertFalse(offer.isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void releaseNotNewerIsNotOfferedAndAFailedDownloadInstallsNothing() {
        // With no release published, the check ends in the up-to-date toast and shows no dialog.
        ActivityWebActivity web = pageAskingForUpdate();
        AppUnderTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The start call's update (LancherActivity) whose file is gone: the download fails.
        new AppUpdateChecker(web).check("3", "", "http://127.0.0.1:" + AppUnderTest.server.port() + "/files/app-3.apk");
        ((DialogFactory.CustomDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        // A download whose file the backend does not serve ends in the retry toast.
        AppUnderTest.waitFor(() -> "下载失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed download no install intent is started. The web screen's own launch was
        // already taken.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
