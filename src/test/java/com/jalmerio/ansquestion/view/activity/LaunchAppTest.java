package com.jalmerio.ansquestion.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.obdeno.common.qrcode.ConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Starts the app the way the launcher does and goes on to the main screen; prints what it shows.
 * Also the README's start command: mvn -q test -Dtest=LaunchAppTest
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LaunchAppTest {

    private static LancherActivity launchToMain(Application app) {
        return launchToMain(app, PackageManager.PERMISSION_GRANTED);
    }

    /** Launches as the launcher does, answers the permission notice (the last permission asked with lastAnswer), and waits for the main screen. */
    private static LancherActivity launchToMain(Application app, int lastAnswer) {
        LancherActivity launcher = launchPastNotice(app, lastAnswer).get();

        // The start call answers, the splash ad shows and finishes, then the main screen opens.
        AppUnderTest.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        return launcher;
    }

    /** Launches as the launcher does and answers the permission notice. */
    private static ActivityController<LancherActivity> launchPastNotice(Application app, int lastAnswer) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<LancherActivity> controller =
                Robolectric.buildActivity(LancherActivity.class, launch).setup();
        LancherActivity launcher = controller.get();

        // The permission notice comes first; its button asks Android for the permissions.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.tv_close).performClick();
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).getNextStartedActivity(); // Android's permission screen
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        granted[asked.length - 1] = lastAnswer;
        launcher.onRequestPermissionsResult(100, asked, granted);
        return controller;
    }

    @Test
    public void launcherGoesThroughNoticeStartCallAndSplashToMain() {
        Application app = AppUnderTest.start();
        LancherActivity launcher = launchToMain(app);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppUnderTest.waitFor(() -> true);
        assertTrue(AppUnderTest.visibleTexts(main.getWindow().getDecorView()).contains(app.getString(R.string.tab_1)));
    }

    @Test
    public void aPermissionDeniedAfterOthersGrantedIsToldAndTheAppStillStarts() {
        Application app = AppUnderTest.start();
        launchToMain(app, PackageManager.PERMISSION_DENIED);
        assertEquals("请允许读取手机状态权限", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comingBackWhileTheSplashShowsOpensTheMainScreenOnce() {
        Application app = AppUnderTest.start();
        ActivityController<LancherActivity> controller = launchPastNotice(app, PackageManager.PERMISSION_GRANTED);
        ViewGroup splash = controller.get().findViewById(R.id.container);
        AppUnderTest.waitFor(() -> splash.getChildCount() > 0);
        controller.pause().stop().restart().start().resume(); // the user leaves and comes back
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AppUnderTest.idle(2000); // the splash ad ends
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void splashAdsTakeTurnsOverTheConfiguredIds() {
        Application app = AppUnderTest.start();
        // The start call brings two splash ads, one of each ad network.
        ConfigHelper.getInstance().putInt("screenAdPosition", 2);

        // Position 2 % 2 = 0: the first network, whose splash view stays in the container.
        LancherActivity first = launchToMain(app);
        assertEquals(1, ((ViewGroup) first.findViewById(R.id.container)).getChildCount());
        assertEquals(3, ConfigHelper.getInstance().getInt("screenAdPosition"));
        shadowOf(app).getNextStartedActivity();

        // Position 3 % 2 = 1: the second network, whose splash removes itself when it closes.
        LancherActivity second = launchToMain(app);
        assertEquals(0, ((ViewGroup) second.findViewById(R.id.container)).getChildCount());
        assertEquals(4, ConfigHelper.getInstance().getInt("screenAdPosition"));
    }
}
