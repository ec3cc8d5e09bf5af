/*
 * Drives app links through BlankActivity and checks where each one lands. open builds
 * BlankActivity with a link intent and requires it to finish at once. opened then reads the next
 * activity the shadow application recorded: its class name, its action when it has no component,
 * or null when nothing started. running logs a user in, launches MainActivity and clears the
 * started-activity queue, so later checks see only what the link started. UserSession is cleared
 * after every test so that one test's login does not carry into the next.
 */
package com.jalmerio.ansquestion.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.model.AppConstants;
import com.jalmerio.ansquestion.base.model.UserSession;
import com.jalmerio.ansquestion.view.activity.ActivityWebActivity;
import com.jalmerio.ansquestion.view.activity.AnswerCategoryActivity;
import com.jalmerio.ansquestion.view.activity.AnswerOnrushActivity;
import com.jalmerio.ansquestion.view.activity.AntiepidemicAnswerActivity;
import com.jalmerio.ansquestion.view.activity.EditProfileActivity;
import com.jalmerio.ansquestion.view.activity.InvitationCodeActivity;
import com.jalmerio.ansquestion.view.activity.InviteFriendActivity;
import com.jalmerio.ansquestion.view.activity.LancherActivity;
import com.jalmerio.ansquestion.view.activity.MainActivity;
import com.jalmerio.ansquestion.view.activity.MillionChallengeActivity;
import com.jalmerio.ansquestion.view.activity.RankCoinActivity;
import com.jalmerio.ansquestion.view.activity.WithdrawActivity;
import com.jalmerio.ansquestion.view.activity.login.LoginActivity;
import com.jalmerio.ansquestion.view.fragments.HomeFragment;
import com.jalmerio.ansquestion.view.fragments.MakeMoneyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** qbansquestion:// links, opened as the system opens them (BlankActivity with the link as data). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppLinkTest {

    /**
     * Scheme and host that every route is appended to; a route is the path plus any query, as in
     * LINK + "main?tab=1".
     */
    private static final String LINK = "qbansquestion://qbansquestion.com/";
    private Application app;

    @Before
    public void setUp() {
        app = AppUnderTest.start();
    }

    @After
    public void tearDown() {
        UserSession.clear();
    }

    private void open(Intent link) {
        BlankActivity blank = Robolectric.buildActivity(BlankActivity.class, link).setup().get();
        // Whatever the route, the link screen must finish itself during setup; a route that leaves
        // it open fails here.
        assertTrue(blank.isFinishing());
        AppUnderTest.waitFor(() -> true);
    }

    private void open(String route) {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + route)));
    }

    private String opened() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // An explicit intent gives its class name, and an implicit one such as a browser view or
        // the notification settings gives its action, so both compare as strings. Each call
        // consumes one queued intent.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    /** A logged-in user with the app running (the main screen under the link). */
    private MainActivity running(String phone) {
        AppUnderTest.logIn(phone);
        MainActivity main = AppUnderTest.launch();
        // Drops the MainActivity start from the queue; otherwise the first opened() after a link
        // would return MainActivity.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    @Test
    public void eachScreenRouteOpensItsScreen() {
        running("13800000261");
        // Each pair is a route and the activity it must start. Some routes share a target, such as
        // inviteFriends with invitationCodePage, and index with my. Web URLs are encoded so that
        // their own slashes and queries stay inside the url parameter.
        Object[][] routes = {{"login", LoginActivity.class}, {"wallet", WithdrawActivity.class},
                {"inviteFriends", InviteFriendActivity.class}, {"invitationCodePage", InviteFriendActivity.class},
                {"editinvitationCode", InvitationCodeActivity.class}, {"editUserInfo", EditProfileActivity.class},
                {"challengePage", MillionChallengeActivity.class}, {"maskPage?type=1", AntiepidemicAnswerActivity.class},
                {"AnswerOnrush", AnswerOnrushActivity.class}, {"RankCoin", RankCoinActivity.class},
                {"RankCoinActivity", RankCoinActivity.class}, {"answerCategoryPage", AnswerCategoryActivity.class},
                {"index", MainActivity.class}, {"my", MainActivity.class},
                {"web?url=" + Uri.encode(AppConstants.WebUrls.clauseUrl), ActivityWebActivity.class},
                {"activityPage?url=" + Uri.encode(AppConstants.WebUrls.instance.getActivityUrl()), ActivityWebActivity.class}};
        for (Object[] route : routes) {
            open((String) route[0]);
            // The route is the assertion message, so a failure names the route that landed
            // elsewhere.
            assertEquals((String) route[0], ((Class<?>) route[1]).getName(), opened());
        }
        // externalWebpages starts an implicit view intent rather than a screen of the app, so only
        // the action is compared.
        open("externalWebpages?url=" + Uri.encode(AppConstants.WebUrls.aboutUrl));
        assertEquals(Intent.ACTION_VIEW, opened());
    }

    /**
     * True when a fragment of the given type is attached to the main screen and visible; isVisible
     * skips hidden tabs.
     */
    private static boolean shows(MainActivity main, Class<?> tab) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void routesToTabsDialogsAndMessages() {
        MainActivity main = running("13800000262");
        // Tab routes switch the running main screen in place, so they queue no activity start, as
        // the null check below confirms.
        open("main?tab=1");
        assertTrue(shows(main, MakeMoneyFragment.class));
        open("main?tab=3");
        assertTrue(shows(main, HomeFragment.class));
        assertNull(opened());

        open("newwelfare?type=0&task_id=1&points=1888");
        // The gift is the latest dialog; its gem view tells it apart from the other dialogs.
        Dialog gift = ShadowDialog.getLatestDialog();
        assertTrue(gift.isShowing());
        assertNotNull(gift.findViewById(R.id.sdv_new_user_gem));

        // A gift link without its type and task: the default gift shows.
        open("newwelfare");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.sdv_new_user_gem));

        // The daily red bag is found by a different gem view id than the new-user gift.
        open("dayliyRedBag?task_id=2");
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.iv_new_user_gem));

        // A video link plays the reward video, then shows the reward drawn for it.
        open("watchVideo?task_id=21&points=50");
        // The reward text appears only after the video, so the wait is on that view rather than on
        // any dialog.
        AppUnderTest.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_sign_mpt) != null);
        Dialog award = ShadowDialog.getLatestDialog();
        assertTrue(award.isShowing());
        // The 50 in the expected text matches the link's points=50.
        assertEquals("获得50金币", ((android.widget.TextView) award.findViewById(R.id.tv_sign_mpt)).getText().toString());

        open("watchPushMessage");
        // watchPushMessage opens the system notification settings through an implicit intent, so
        // the action is compared.
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened());

        // A phone user can't bind another number.
        open("bindPhone");
        // This route starts nothing and answers with a toast, because the running user logged in
        // by phone.
        assertEquals("暂不支持更换绑定的手机号功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outsidePagesOpenInTheBrowserWithoutTheToken() {
        running("13800000264");
        String outside = "https://example.com/news.html";
        // The outside URL is tried through both web routes and as a bare DATA extra. Each must
        // reach an implicit view intent with the URL exactly as given, so no token is added to it.
        Intent[] links = {new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "web?url=" + Uri.encode(outside))),
                new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "activityPage?url=" + Uri.encode(outside))),
                new Intent().putExtra("DATA", outside)};
        for (Intent link : links) {
            open(link);
            // Read directly rather than through opened(), because the data string must be checked
            // as well as the action.
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            assertEquals(outside, next.getDataString());
        }
    }

    @Test
    public void unknownRouteOpensNothingAndALinkStartsTheAppWhenItIsNotRunning() {
        // Nothing running yet: the link goes through the launcher, which passes it on.
        open("inviteFriends");
        // Before running() no MainActivity exists, so the link goes to LancherActivity, which
        // keeps the full link as its data.
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(LancherActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals(LINK + "inviteFriends", launcher.getDataString());

        running("13800000263");
        // An unknown route starts nothing, yet the link screen still finishes, as open requires.
        open("nosuchpage");
        assertNull(opened());

        // A push tap carries its link as the DATA extra; without one the app's main page is opened.
        open(new Intent().putExtra("DATA", LINK + "login"));
        // The intent has no data, only the DATA extra, and the link inside it is routed like any
        // other.
        assertEquals(LoginActivity.class.getName(), opened());
    }
}
