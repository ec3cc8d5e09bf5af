/*
 * Abstract base activity that places each subclass's content under a shared toolbar and wraps it
 * in a state layout that switches among content, loading, empty and retry views. onCreate inflates
 * top_layout, sets up the toolbar, runs the initData hook, creates a default state layout only if
 * none exists, registers with App's stack and colors the status bar. The setContentView overrides
 * add views into a container instead of replacing the window. It also manages a reusable loading
 * dialog, one pending permission request, slide transitions and App's foreground flag for
 * detecting long absences.
 */
package com.jalmerio.ansquestion.base.view.tabs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.analytics.agent.EventTracker;
import com.statusbar.util.StatusBarUtils;
import com.obdeno.common.util.Logger;
import com.obdeno.common.util.ResourceHolder;
import com.obdeno.common.util.anim.AnimationHelper;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.model.AppConstants;
import com.jalmerio.ansquestion.base.view.App;
import com.jalmerio.ansquestion.view.activity.PhotoCropActivity;
import com.jalmerio.ansquestion.view.widget.DialogFactory;
import com.jalmerio.ansquestion.view.widget.state.StateConfig;
import com.jalmerio.ansquestion.view.widget.state.StatefulWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class ToolbarActivity extends PhotoCropActivity {

    protected boolean enabled = true;

    protected Toolbar toolbar;

    protected TextView titleView;
    private TextView rightTitleView;

    protected TextView emptyPromptView;
    protected TextView msgView;

    /**
     * Set by subclasses when needed. It is released on every pause as well as on destroy.
     */
    protected ResourceHolder resourceHolder;

    private ImageView rightIcon;


    /**
     * A single dialog is reused across calls until dismissLoadingDialog clears this reference.
     */
    private DialogFactory.CustomDialog loadingDialog;
    private boolean initialized = false;
    private LinearLayout contentContainer;
    private View topLine;

    private StatefulWrapper stateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version directly because the overrides below add into
        // contentContainer, which exists only after this layout is inflated. Subclasses must not
        // call setContentView before this point.
        super.setContentView(R.layout.top_layout);
        contentContainer = findViewById(R.id.layContainer);
        topLine = findViewById(R.id.topLine);
        initToolbar();

        // initData runs once the toolbar is ready. It may call setContentView, or call
        // initStateLayout with its own target.
        initData(savedInstanceState);
        // If initData already built a state layout, it is kept and not switched to content here.
        if (null == stateLayout) {
            initStateLayout(this);
            showContent();
        }
        // Registering with App lets handleNotify and exitApp finish this activity. onDestroy
        // removes it again.
        App.getApp().pushActivity(this);
        initStatusBar();
    }

    protected void setBackClickListener(View v) {
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * obj is the target handed to StatefulWrapper.wrap, and onCreate passes the activity itself.
     * For each state layout, the config uses the subclass getter's id, or the base layout when
     * that getter returns 0, so overriding a getter is enough to replace that state's view.
     */
    protected void initStateLayout(Object obj) {
        stateLayout = StatefulWrapper.wrap(obj, new StateConfig() {
            @Override
            public int getRetryLayoutId() {

                return ToolbarActivity.this.getRetryLayoutId() == 0 ? R.layout.base_retry : ToolbarActivity.this.getRetryLayoutId();

            }

            @Override
            public int getEmptyLayoutId() {
                return ToolbarActivity.this.getEmptyLayoutId() == 0 ? R.layout.base_empty : ToolbarActivity.this.getEmptyLayoutId();
            }

            @Override
            public int getLoadingLayoutId() {
                return ToolbarActivity.this.getLoadingLayoutId() == 0 ? R.layout.base_loading : ToolbarActivity.this.getLoadingLayoutId();
            }

            @Override
            public void bindRetryView(View view) {
                ToolbarActivity.this.bindRetryView(view);

            }

            @Override
            public void bindEmptyView(View view) {
                ToolbarActivity.this.bindEmptyView(view);
            }
        });
    }

    protected void bindRetryView(View view) {
        if (view != null) {
            msgView = view.findViewById(R.id.tvBaseMsg);
            TextView retryView = view.findViewById(R.id.tvButton);
            // Tapping retry first shows the loading view and then calls onRetryRequested. By
            // default that forwards to the empty onRetryAction hook, which subclasses override to
            // reload.
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stateLayout.showLoading();
                    onRetryRequested();

                }
            });
        }
    }

    /**
     * Returning 0 from this getter or the two below selects the base layouts in initStateLayout.
     */
    protected int getEmptyLayoutId() {
        return 0;
    }

    protected int getLoadingLayoutId() {
        return 0;
    }

    protected int getRetryLayoutId() {
        return 0;
    }

    protected void bindEmptyView(View view) {
        if (view != null) {
            emptyPromptView = view.findViewById(R.id.baseEmptyPrompt);
        }
    }

    public void onRetryRequested() {
        onRetryAction();
    }

    protected void onRetryAction() {
    }

    /**
     * Has no effect until the empty view is bound, because emptyPromptView is assigned only in
     * bindEmptyView.
     */
    public void setEmptyPrompt(String msg) {
        if (null != emptyPromptView) {
            emptyPromptView.setText(msg);
        }
    }

    /**
     * This and the other show methods do nothing when no state layout exists.
     */
    protected void showEmpty() {
        if (null != stateLayout) {
            Log.e(getClass().getSimpleName(), "showEmpty");
            stateLayout.showEmpty();
        }

    }

    protected void showContent() {
        if (null != stateLayout) {
            Log.e(getClass().getSimpleName(), "showContent");
            stateLayout.showContent();
        }
    }

    protected void showLoading() {
        if (null != stateLayout) {
            Log.e(getClass().getSimpleName(), "showLoading");
            stateLayout.showLoading();
        }
    }

    protected void showRetry() {
        if (null != stateLayout) {
            Log.e(getClass().getSimpleName(), "showRetry");

            stateLayout.showRetry();
        }
    }

    public void initStatusBar() {
        StatusBarUtils.setColor(this, getResources().getColor(R.color.colorPrimary), 0);

        setStatusBarDark(true);

    }

    public void setStatusBarDark(boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the light status bar flag (dark icons) is set when dark is true and
            // cleared otherwise; the decor view's other visibility flags are kept.
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // MIUI: set the dark status bar flag through its hidden window API
            try {
                // Any failure to find the class, field or method, or to invoke it, is swallowed.
                // In that case only the system UI flag change above takes effect.
                Class windowClass = getWindow().getClass();
                Class layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field darkModeFlag = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlagValue = darkModeFlag.getInt(layoutParamsClass);
                Method setExtraFlags = windowClass.getMethod("setExtraFlags", int.class, int.class);
                setExtraFlags.invoke(getWindow(), dark ? darkModeFlagValue : 0, darkModeFlagValue);
            } catch (Exception ignored) {
            }
        }
    }

    public DialogFactory.CustomDialog showLoadingDialog(final String msg) {
        // The dialog and its message are fixed by the first call. Later calls with a different msg
        // reuse the same dialog.
        if (loadingDialog == null) {
            loadingDialog = DialogFactory.instance.showProgressDialog(this, msg);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingDialog.isShowing() && !isFinishing()) {
            // The Thread serves only as a Runnable. runOnUiThread calls its run() on the UI thread
            // and does not start it, so show happens on the UI thread.
            runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.show();
                }
            }));

        }
        // The dialog is returned even when it was already showing or the activity is finishing.
        return loadingDialog;
    }

    public void dismissLoadingDialog() {
        runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                // Clearing the reference makes the next showLoadingDialog build a fresh dialog. Once
                // the activity is destroyed, its window (and the dialog's) is gone.
                if (loadingDialog != null && loadingDialog.isShowing() && !isDestroyed()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        }));
    }

    private void initToolbar() {
        // 应用顶部栏
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.toolbar_title);
        rightTitleView = findViewById(R.id.rightTitle);
        rightIcon = findViewById(R.id.userRightIcon);
        // Making the toolbar the support action bar lets onOptionsItemSelected receive its up
        // arrow as android.R.id.home.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // topLine is shown only when an action bar was obtained. hideToolbar hides it again.
            topLine.setVisibility(View.VISIBLE);
        }
    }

    public void hideToolbarBack() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The up arrow acts like the back key. An exception here is swallowed, and the item
            // then falls through to the superclass.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
                return true;
            }
        } catch (Exception e) {
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is destroyed. removeActivity then drops the
        // activity from App's stack and calls finish on it again.
        dismissLoadingDialog();
        super.onDestroy();
        App.getApp().removeActivity(this);
        if (null != resourceHolder) {
            resourceHolder.release();
        }
    }

    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    public void hideToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
            topLine.setVisibility(View.GONE);
        }
    }

    public void hideTopLine() {
        if (null != topLine) {
            topLine.setVisibility(View.GONE);
        }
    }

    public void setToolbarTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public void setRightTitle(String title, int color) {
        rightTitleView.setVisibility(View.VISIBLE);
        rightTitleView.setText(title);
        rightTitleView.setTextColor(color);
    }

    public void setRightTitleText(String title) {
        rightTitleView.setVisibility(View.VISIBLE);
        rightTitleView.setText(title);
    }

    public TextView getRightTitleView() {
        return rightTitleView;
    }


    @Override
    public void setTitle(@StringRes int resId) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(resId);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated with the container as parent only to get layout params, then
        // added with addView. Repeated calls therefore add views to the container rather than
        // replace earlier ones.
        contentContainer.addView(LayoutInflater.from(this).inflate(layoutResID, contentContainer, false));
    }

    @Override
    public void setContentView(View view) {
        contentContainer.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentContainer.addView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        contentContainer.addView(view, params);
    }

    @Override
    public void onResume() {
        super.onResume();

        EventTracker.onResume(this);

        // Only the first resume records the screen size.
        if (AppConstants.ScreenSize.instance.getWidth() == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            AppConstants.ScreenSize.instance.setWidth(dm.widthPixels);
            AppConstants.ScreenSize.instance.setHeight(dm.heightPixels);
        }

        // Holds false only when onStop found the whole app had left the foreground. Moving between
        // this app's own activities keeps it true.
        if (!App.isForeground) {

            String className = this.getClass().getName();

            // Any activity whose class name contains LockScreenActivity leaves the flag false. The
            // next ordinary screen to resume is then the one counted as the return from
            // background.
            if (className.contains("LockScreenActivity")) {
                return;
            }
            Logger.i("baseActivity onResume = " + App.isForeground);
            App.isForeground = true;
            AnimationHelper.apply(this, 0);

            // Example: returning after 150 s gives 150000 ms, which is above the 120000 ms
            // (two-minute) threshold, so onLongBackground runs. Returning after 60 s does not
            // trigger it.
            long backgroundRange = System.currentTimeMillis() - App.backgroundTimestamp;
            App.backgroundTimestamp = 0L;

            if (backgroundRange > 120 * 1000) {
                onLongBackground();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        EventTracker.onPause(this);

        // Resources in resourceHolder are released on every pause, not only on destroy, so
        // subclasses must be ready to rebuild them on resume.
        if (null != resourceHolder) {
            resourceHolder.release();
        }
    }

    /**
     * Hook for subclasses, called on return after more than two minutes away. Empty by default.
     */
    protected void onLongBackground() {
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Forward navigation uses the push_right_in and push_left_out transitions. finish uses the
        // mirrored pair.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    private ToolbarActivity.PermissionCallback permissionCallback;
    private int permissionRequestCode;

    /**
     * 请求权限
     *
     * @param permissions        权限名称，可以多个
     * @param permissionCallback 回调接口
     */
    protected void requestPermissions(ToolbarActivity activity, String[] permissions, CharSequence rationale,
                                      int requestCode,
                                      @NonNull PermissionCallback permissionCallback) {
        // Only one request is tracked, so a new call replaces the callback and request code of any
        // pending one.
        this.permissionCallback = permissionCallback;
        this.permissionRequestCode = requestCode;
        List<String> requestPermissions = new ArrayList<>();
        // Only permissions not yet granted are requested. Example: asking for camera and storage
        // with camera already granted requests storage alone.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(permission);
            }
        }
        //如果全部权限都已经有了，那么直接调用成功的回调
        if (requestPermissions.isEmpty()) {

            // When nothing is missing, onGranted runs synchronously and no system dialog appears.
            this.permissionCallback.onGranted();

            return;
        }

        //请求权限方法
        ActivityCompat.requestPermissions(activity, requestPermissions.toArray(new String[requestPermissions.size()]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results carrying any other request code are passed to the superclass only.
        if (requestCode == permissionRequestCode) {
            // An empty result array calls neither callback. Otherwise onGranted runs only when every
            // permission was granted, and onDenied when any was denied.
            if (grantResults.length > 0) {
                boolean granted = true;
                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    if (permissionCallback != null) {
                        permissionCallback.onGranted();
                    }
                } else {
                    if (permissionCallback != null) {
                        permissionCallback.onDenied();
                    }
                }
            }
        }
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onStop() {
        super.onStop();

        // An activity's onStop runs after the next activity of this app is shown. Checking
        // foreground state here therefore separates leaving the app from switching screens within
        // it.
        if (!isAppInForeground()) {
            App.isForeground = false;
            App.backgroundTimestamp = System.currentTimeMillis();
        }

    }

    /**
     * Returns true only when a process named exactly like the package reports
     * IMPORTANCE_FOREGROUND. A null process list counts as background.
     */
    public boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {

            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

            if (appProcess.processName.equals(packageName) &&
                    appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Moderate or deeper trim levels clear App's image cache. Lighter levels reach only the
        // superclass.
        if (level >= TRIM_MEMORY_MODERATE) {
            App.getApp().clearMemory();
        }

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Logs the class name when the garbage collector finalizes this activity object.
        Logger.log("finalize in " + this.getClass().getName());

    }
}
