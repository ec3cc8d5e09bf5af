/*
 * Sets up process-wide configuration (device tag, APK channel, version name, API base URL),
 * logging, the image cache, default state layouts and the ad and install SDKs when the process
 * starts, then keeps a registry of open activities. ToolbarActivity pushes each activity onto
 * activityStack in onCreate and removes it in onDestroy. handleNotify, finishAllActivities and
 * exitApp walk or clear that stack. ToolbarActivity also writes the static isForeground and
 * backgroundTimestamp fields on stop and reads them on resume to measure time spent away. getApp
 * and getInstance return the same object, which is set only in onCreate.
 */
package com.jalmerio.ansquestion.base.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.analytics.agent.EventTracker;
import com.obdeno.common.BaseApplication;
import com.obdeno.common.image.ImageLoader;
import com.obdeno.common.qrcode.QrCodeManager;
import com.obdeno.common.util.ActivityLauncher;
import com.obdeno.common.util.AppInitializer;
import com.obdeno.common.util.DeviceTagBuilder;
import com.obdeno.common.util.Logger;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.model.AppConstants;
import com.jalmerio.ansquestion.base.model.ConfigKeys;
import com.jalmerio.ansquestion.model.ui.AppUiHelper;
import com.jalmerio.ansquestion.model.ui.AppUtils;
import com.jalmerio.ansquestion.view.ads.AdSdkHolder;
import com.jalmerio.ansquestion.view.activity.MainActivity;
import com.jalmerio.ansquestion.view.widget.state.StatefulWrapper;
import com.qq.e.comm.managers.GDTADManager;
import com.sh.sdk.shareinstall.ShareInstall;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class App extends BaseApplication {

    /**
     * Starts true. ToolbarActivity.onStop sets it false when this package's process is no longer
     * in the foreground, and a later onResume sets it back to true.
     */
    public static boolean isForeground = true;

    /**
     * Wall-clock milliseconds at which the app left the foreground. ToolbarActivity.onResume
     * subtracts it from the current time and then resets it to 0.
     */
    public static long backgroundTimestamp;

    /**
     * Open activities in creation order, with the top one last. It is created in onCreate.
     * pushActivity recreates it if it is still null, while the other stack methods expect it to
     * exist.
     */
    private static Stack<Activity> activityStack = null;

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance must be assigned before the steps below, because they pass it to QR code,
        // config and ad setup.
        instance = this;
        activityStack = new Stack<>();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // update time zone
                System.setProperty("user.timezone", "Asia/Shanghai");

                QrCodeManager.getInstance().init(instance);

                // Fills ApiConfig with the device tag, channel, version and base URL before any
                // later step reads them.
                initConfig();

                // Logging is switched on unconditionally, whatever the build type.
                setDebugMode(true);

                // init image cache
                initImageCache();
                initStateLayouts();

                GDTADManager.getInstance().initWith(instance, AppConstants.AdIds.instance.getAppId());
            }
        };
        // run() is called directly, so these steps execute synchronously on the main thread, in
        // order, before AppInitializer.
        r.run();
        AppInitializer.init(this);
        // The install SDK is initialized only in the process whose name equals the package name.
        // Any other process of the app, such as one named with a ":remote" suffix, skips it.
        if (isMainProcess()) {
            Logger.d("isMainProcess()=" + isMainProcess());
            ShareInstall.getInstance().init(getApplicationContext());
            ShareInstall.getInstance().b();
        }

        // A failure in ad SDK setup is printed and swallowed so that application start continues.
        try {
            AdSdkHolder.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否是主进程
     */
    public boolean isMainProcess() {

        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

        // Finds this process's entry by pid and compares its process name with the package name.
        // Returns false when no entry matches the pid.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                String packageName = this.getApplicationInfo().packageName;
                return packageName.equals(appProcess.processName);
            }
        }
        return false;
    }

    private void initImageCache() {

        try {
            // The cache path is the app cache directory plus the configured relative directory.
            // Any exception is printed, and image library setup is then skipped.
            AppUiHelper.instance.initFresco(this, getApp().getCacheDir()
                    .getAbsolutePath() + AppConstants.PathConfig.instance.getImageCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // enable or disable logs
    private void setDebugMode(boolean debugMode) {
        Logger.setEnabled(debugMode);
    }

    private void initStateLayouts() {
        StatefulWrapper.defaultRetryLayoutId = R.layout.base_retry;
        StatefulWrapper.defaultLoadingLayoutId = R.layout.base_loading;
        StatefulWrapper.defaultEmptyLayoutId = R.layout.base_empty;
        StatefulWrapper.defaultNoAuthorLayoutId = R.layout.base_no_author;
    }

    private void initConfig() {

        initDeviceTag(instance);
        initChannel(instance, "storychannel");
        initVersionName(instance);
        Logger.i("version = " + AppConstants.ApiConfig.instance.getAppVersion());

        // Non-release builds use the plain API host as the base URL, and release builds use the
        // secure host.
        if (!AppUtils.isReleaseVersion()) {
            AppConstants.ApiConfig.instance.setBaseUrl(AppConstants.ApiConfig.instance.getApiHost());
        } else {
            AppConstants.ApiConfig.instance.setBaseUrl(AppConstants.ApiConfig.instance.getSecureApiHost());
        }

    }

    public static App getApp() {
        return instance;
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * ToolbarActivity.onTrimMemory calls this at moderate or deeper trim levels. It clears the
     * image cache and only requests a garbage collection, which is not forced.
     */
    public void clearMemory() {
        ImageLoader.clearCache();
        System.gc();
    }

    private void initDeviceTag(Context context) {
        AppConstants.ApiConfig.instance.setDeviceTag(new DeviceTagBuilder(this).build().toString());
    }

    /**
     * Scans the installed APK as a zip and takes the first entry whose name starts with META-INF/
     * plus the prefix. The channel is the text between that name's first and second underscore.
     * Example: META-INF/storychannel_abc_1 splits into META-INF/storychannel, abc and 1, giving
     * abc.
     */
    private void initChannel(Context context, String channelPrefix) {
        String source = context.getApplicationInfo().sourceDir;
        String prefix = "META-INF/" + channelPrefix;
        String key = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(source);
            Enumeration<? extends ZipEntry> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                String entryName = entries.nextElement().getName();
                if (entryName.startsWith(prefix)) {
                    key = entryName;
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The zip is closed in finally whether or not the scan failed. An IOException only
            // leaves the key empty.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String channel = "";
        String array[] = key.split("_");
        // With no matching entry or no underscore, the split yields one element, so the channel
        // stays empty and ApiConfig keeps the channel it already held.
        if (array.length >= 2) {
            channel = array[1];
        }
        Logger.i("channel -> " + channel);

        if (!TextUtils.isEmpty(channel)) {
            AppConstants.ApiConfig.instance.setChannel(channel);

        }
        // Analytics is started with whatever channel ApiConfig holds at this point, so this call
        // must follow setChannel.
        EventTracker.init(new EventTracker.Config(this,
                "YOUR_ANALYTICS_APP_KEY", AppConstants.ApiConfig.instance.getChannel()));
    }

    private void initVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String version = packInfo.versionName;
            AppConstants.ApiConfig.instance.setAppVersion(version);
        } catch (Exception e) {
            // If the package lookup fails, the version is set to an empty string rather than left
            // unset.
            AppConstants.ApiConfig.instance.setAppVersion("");
        }
    }

    /**
     * 添加Activity到堆栈
     */
    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }


    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    public Activity getTopActivity() {
        Activity activity = null;
        int count = activityStack.size();
        // Returns null when the stack is empty.
        if (count > 0) {
            activity = activityStack.get(count - 1);
        }
        return activity;
    }

    /**
     * 从堆栈移除并结束指定的Activity
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            // Removing an activity that is no longer in the stack leaves the stack unchanged, so
            // activities already dropped by handleNotify can still call this from onDestroy.
            // finish() is called in either case.
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束所有Activity
     */
    private void finishAllActivities() {
        int size = activityStack.size();
        // Entries are only finished inside the loop, not removed, so indexing up to the original
        // size stays valid. The stack is then cleared in one step.
        for (int i = 0; i < size; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 退出应用程序
     */
    public void exitApp() {
        try {
            finishAllActivities();
            // Kills this process after its activities have been finished. Any exception is
            // ignored.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
        }
    }

    /**
     * Switches MainActivity to the given tab, finishing the activities above it.
     * Starts a new MainActivity if none is in the stack.
     *
     * @return true if a new MainActivity was started
     */
    public boolean handleNotify(int code, Bundle bundle) {
        boolean started = false;
        boolean isTabExisted = false;
        // walk the stack from the top, finishing activities until MainActivity is found
        int size = activityStack.size();
        Logger.d("tnotify--3size=" + size);
        // Example: for the stack [MainActivity, A, B], B and then A are finished and removed,
        // MainActivity switches tab, and the method returns false. For [A, B], the stack is
        // emptied, a MainActivity is launched, and it returns true. Walking downward means
        // remove(i) never shifts an entry still to be visited.
        for (int i = size - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            Logger.d("tnotify--3activity=" + activity);
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).setCurrentTab(code);
                isTabExisted = true;
                break;
            } else {
                Logger.d("tnotify--activity.isFinishing()=" + activity.isFinishing());
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                activityStack.remove(i);
            }
        }
        // if MainActivity instance is not found
        if (!isTabExisted) {
            // A null bundle is replaced so the tab code can always be passed to the new
            // MainActivity.
            if (null == bundle) {
                bundle = new Bundle();
            }
            bundle.putInt(ConfigKeys.BundleKey.KEY.tab, code);
            ActivityLauncher.launch(this, MainActivity.class, false, bundle);
            started = true;
        }

        return started;
    }

    private Tencent tencent;

    public synchronized Tencent getTencent() {
        // Created lazily on the first call. The method is synchronized, so concurrent first calls
        // share a single instance.
        if (tencent == null) {
            tencent = Tencent.createInstance(AppConstants.WechatConfig.instance.getAppSecret(), App.instance.getApplicationContext());
        }
        return tencent;

    }
}
