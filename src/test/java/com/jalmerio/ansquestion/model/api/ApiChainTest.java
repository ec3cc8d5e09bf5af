/*
 * Exercises the request chain, from a presenter or service call to its callbacks, against the test
 * server. The view listener and Recorder only append event names to lists, and each test asserts
 * on which names arrived. UserSession is cleared before every test so that a token left by an
 * earlier test cannot change the outcome.
 */
package com.jalmerio.ansquestion.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.base.model.UserSession;
import com.jalmerio.ansquestion.model.data.UserInfoReturn;
import com.jalmerio.ansquestion.presenter.LoginPresenter;
import com.jalmerio.ansquestion.view.activity.LoginStateListener;
import com.jalmerio.ansquestion.view.activity.login.LoginActivity;
import com.obdeno.common.proxy.ResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ApiChainTest {

    private Application app;

    /**
     * Names are kept in order of arrival, but the assertions only check membership.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Each listener method appends one tag; onLoginError also appends the code so that a failure
     * shows in the list.
     */
    private final LoginStateListener view = new LoginStateListener() {
        @Override public void onLoginSuccess() { calls.add("success"); }
        @Override public void onLoginError(String code, String error) { calls.add("error " + code); }
        @Override public void showLoading() { calls.add("loading"); }
        @Override public void hideLoading() { calls.add("hide"); }
        @Override public void onPhoneLoginSuccess() { calls.add("loggedIn"); }
        @Override public void onCodeSent() { calls.add("codeSent"); }
    };

    @Before
    public void setUp() {
        app = AppUnderTest.start();
        UserSession.clear();
    }

    @Test
    public void phoneLoginWithTheSentCodeSignsTheUserIn() {
        LoginPresenter presenter = new LoginPresenter(view);
        presenter.sendLoginCode("13800000001");
        AppUnderTest.waitFor(() -> calls.contains("codeSent"));

        // The second step uses the code read back from the test server for the same number, so it
        // must come after codeSent.
        presenter.loginByPhone("13800000001", AppUnderTest.server.lastSmsCode("13800000001"));
        AppUnderTest.waitFor(() -> calls.contains("loggedIn"));

        // A successful login leaves a non-empty token and the phone number in UserSession, and the
        // loading state is hidden.
        assertTrue(UserSession.authToken.length() > 0);
        assertEquals("13800000001", UserSession.phone);
        assertTrue(calls.contains("hide"));
    }

    /**
     * Records each ResultCallback hook by name, with the code for event and notify, so one list
     * shows the whole path a response took.
     */
    static class Recorder<T> extends ResultCallback<T> {
        final List<String> seen = new ArrayList<>();
        @Override public void onSuccess(T t) { seen.add("success"); }
        @Override public void onEvent(String code, String msg) { seen.add("event " + code); }
        @Override public void onNotify(String code, String msg) { seen.add("notify " + code); }
        @Override public void onComplete() { seen.add("complete"); }
    }

    @Test
    public void anErrorCodeReachesOnEvent() {
        Recorder<UserInfoReturn> callback = new Recorder<>();
        // With a wrong code the answer is 400: onEvent and onNotify must both get the code,
        // onSuccess must not run, and onComplete still ends the call.
        AppServiceLocator.getService().loginByPhone("13800000002", "0000", "", "", "", callback);
        AppUnderTest.waitFor(() -> callback.seen.contains("complete"));
        // The list is the failure message, so a failure shows what did arrive.
        assertTrue(callback.seen.toString(), callback.seen.contains("event 400"));
        assertTrue(callback.seen.contains("notify 400"));
        assertTrue(!callback.seen.contains("success"));
    }

    @Test
    public void forcedLogoutClearsTheUserAndOpensLogin() {
        // A token the server does not know yields code 551, which the chain handles as a forced
        // logout.
        UserSession.authToken = "no-such-token";
        Recorder<UserInfoReturn> callback = new Recorder<>();
        AppServiceLocator.getService().getUserInfo(callback);
        // The logout runs on the network thread after the error reached the callback.
        AppUnderTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertTrue(callback.seen.contains("event 551"));
        // The logout leaves an empty token rather than null.
        assertEquals("", UserSession.authToken);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
