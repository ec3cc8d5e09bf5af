package com.jalmerio.ansquestion;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.facebook.soloader.SoLoader;
import de.greenrobot.event.EventBus;
import com.obdeno.common.proxy.ResultCallback;
import com.obdeno.common.util.ExternalBrowser;
import com.jalmerio.ansquestion.base.model.AppConstants;
import com.jalmerio.ansquestion.base.model.UserSession;
import com.jalmerio.ansquestion.model.api.AppServiceLocator;
import com.jalmerio.ansquestion.view.activity.LancherActivity;
import com.jalmerio.ansquestion.view.activity.MainActivity;
import com.jalmerio.ansquestion.view.fragments.HomeFragment;
import com.jalmerio.ansquestion.view.activity.login.LoginByPhoneActivity;
import com.jalmerio.ansquestion.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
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
        // The event bus is static: screens of earlier tests, never destroyed, would still hear events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // The app's double-click guard keeps the clock time of a click in an earlier test.
        ReflectionHelpers.setStaticField(ExternalBrowser.class, "lastClick", 0L);
        // A frame moves the test clock on by this; at Robolectric's 15 ms each 10 ms tick of the answer
        // timers draws a frame that brings the next tick due, and one idle() runs the countdown out.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        UserSession.deviceId = ""; // a new install, which the start call gives an id
        forgetFileProviderRoots();
        Application app = RuntimeEnvironment.getApplication();
        if (server != null) {
            server.stop(); // each test meets a backend of its own, with only the seed players
        }
        server = BackendServer.start(0, AppConstants.ApiConfig.signKey);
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

    /** Starts the app as the launcher does, its permissions granted: the start call, the splash, then the main screen. */
    public static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(LancherActivity.class).setup();
        waitFor(() -> {
            idle(200);
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> true);
        return main;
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

    /** WeChat's public signing certificate, which the WeChat SDK checks before it talks to the app. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /** Puts a WeChat app (its package and signature) on this host, so the app's WeChat checks pass. */
    public static void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        wechat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** Plays WeChat's part after a SendAuth request: the reply (errCode, and the code on success). */
    public static void weChatReplies(String code, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        weChatReplies(resp);
    }

    /** Sends WeChat's reply through the SDK's channel to the app's WXEntryActivity, which is then run. */
    public static void weChatReplies(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle reply = new Bundle();
        resp.toBundle(reply);
        reply.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = reply;
        Context wechat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
            }
        };
        MMessageActV2.send(wechat, args);
        Intent entry;
        do {
            entry = shadowOf(app).getNextStartedActivity();
        } while (!WXEntryActivity.class.getName().equals(entry.getComponent().getClassName()));
        Robolectric.buildActivity(WXEntryActivity.class, entry).setup();
        waitFor(() -> true);
    }

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** Starts a screen with the intent its caller gives; closeScreens() ends it. */
    public static <T extends Activity> T screen(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Ends the screens started by screen(), as Android does, so none stays on the EventBus. */
    public static void closeScreens() {
        for (ActivityController<?> controller : screens) {
            controller.pause().stop().destroy();
        }
        screens.clear();
    }

    /** Starts the screen that the app opened last, which must be of the given type. */
    public static <T extends Activity> T openNext(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("opened " + next.getComponent().getClassName());
        }
        return screen(type, next);
    }

    /** The next service the app started whose class or action is name (others started before it are passed over). */
    public static android.content.Intent nextStartedService(String name) {
        android.content.Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (name.equals(intent.getAction())
                    || intent.getComponent() != null && name.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** FileProvider keeps the folders of the first test that used it; each test has folders of its own. */
    private static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Joins today's answer contest as the logged-in user, as the contest screen does after its video. */
    public static void joinContest() {
        boolean[] joined = {false};
        AppServiceLocator.getService().joinChallengeMatch(new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                joined[0] = true;
            }
        });
        waitFor(() -> joined[0]);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** How many music players' playback threads are running (one per player until it is released). */
    public static long playerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ExoPlayer:Playback")).count();
    }

    /** Runs the clock to the answer countdown's last tick: its time shows 0 and runs out on the next tick. */
    public static void idleToLastTick(Activity screen) {
        while (!text(screen, R.id.tv_gem).equals("0")) {
            idle(5);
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
