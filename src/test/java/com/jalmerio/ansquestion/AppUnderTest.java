package com.jalmerio.ansquestion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.soloader.SoLoader;
import com.jalmerio.ansquestion.base.model.AppConstants;
import com.jalmerio.ansquestion.base.model.UserSession;
import com.jalmerio.ansquestion.model.api.AppServiceLocator;
import com.jalmerio.ansquestion.view.activity.MainActivity;
import com.jalmerio.ansquestion.view.fragments.HomeFragment;
import com.jalmerio.ansquestion.view.activity.login.LoginByPhoneActivity;
import com.obdeno.common.proxy.ResultCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.BackendServer;

/**
 * Starts the app as Robolectric does (the manifest's Application), with the stand-in backend on a
 * free port of this machine and the app's server setting pointed at it.
 */
public final class AppUnderTest {

    public static BackendServer server;

    public static Application start() {
        // Fresco's native loader has no native library folder under Robolectric.
        SoLoader.setInTestMode();
        Application app = RuntimeEnvironment.getApplication();
        if (server == null) {
            server = BackendServer.start(0, AppConstants.ApiConfig.signKey);
        }
        AppConstants.ApiConfig.instance.setBaseUrl("http://127.0.0.1:" + server.port());
        return app;
    }

    /** Logs in through the app's phone login screen with the code the stand-in sent. */
    public static void logIn(String phone) {
        UserSession.clear();
        ActivityController<LoginByPhoneActivity> screen = Robolectric.buildActivity(LoginByPhoneActivity.class).setup();
        LoginByPhoneActivity login = screen.get();
        ((EditText) login.findViewById(R.id.qbbValidatorEt)).setText(phone);
        login.findViewById(R.id.loginTimeBtn).performClick();
        waitFor(() -> server.lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.edit_auth)).setText(server.lastSmsCode(phone));
        login.findViewById(R.id.tv_phone_login).performClick();
        waitFor(() -> UserSession.authToken.length() > 0);
        login.finish();
        screen.pause().stop().destroy(); // gone, as a finished screen is: it hears no later events
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Earns points as the make-money tab's reward video does. */
    public static void earnPoints(int points) {
        await(done -> AppServiceLocator.getService().drawVideoPoints("", String.valueOf(points), done));
    }

    /** Turns the points into money as the mine tab's conversion does. */
    public static void changePointsToMoney() {
        await(done -> AppServiceLocator.getService().goldChangeMoney(done));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void await(Consumer<ResultCallback> call) {
        boolean[] done = {false};
        call.accept(new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                done[0] = true;
            }

            @Override
            public void onEvent(String code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        waitFor(() -> done[0]);
    }

    /** The main screen's fourth tab, the mine tab, as a user opens it. */
    public static HomeFragment mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.mMainIndicator)).getChildAt(3).performClick();
        waitFor(() -> true);
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof HomeFragment) {
                return (HomeFragment) tab;
            }
        }
        throw new AssertionError("no mine tab");
    }

    /** Clicks the view and gives back the screen it opens (null if none). */
    public static Intent opens(View button) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // earlier screens are not asked about
        }
        button.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
