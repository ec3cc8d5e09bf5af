package com.jalmerio.ansquestion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.soloader.SoLoader;
import com.jalmerio.ansquestion.base.model.AppConstants;
import com.jalmerio.ansquestion.base.model.UserSession;
import com.jalmerio.ansquestion.view.activity.login.LoginByPhoneActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
        LoginByPhoneActivity login = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.qbbValidatorEt)).setText(phone);
        login.findViewById(R.id.loginTimeBtn).performClick();
        waitFor(() -> server.lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.edit_auth)).setText(server.lastSmsCode(phone));
        login.findViewById(R.id.tv_phone_login).performClick();
        waitFor(() -> UserSession.authToken.length() > 0);
        login.finish();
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

    /** Runs the main looper's clock forward (timers, delayed posts). */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks once the app's repeated-click guard (under a second) has passed. */
    public static void tap(View view) {
        idle(1000);
        view.performClick();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** True when the latest dialog is showing and holds a view with this id. */
    public static boolean latestDialogWith(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
    }

    /** The text of view id in each shown row of the list. */
    public static List<String> rowTexts(RecyclerView rows, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(text(rows.getChildAt(i), id));
        }
        return texts;
    }

    /** The shown row whose view id reads text, after the list has laid out. */
    public static View rowWithText(RecyclerView rows, int id, String text) {
        idle(100);
        int i = rowTexts(rows, id).indexOf(text);
        if (i < 0) {
            throw new AssertionError("no row " + text);
        }
        return rows.getChildAt(i);
    }
}
