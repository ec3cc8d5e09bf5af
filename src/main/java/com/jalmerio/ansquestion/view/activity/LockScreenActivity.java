/*
 * Shows a full-screen clock over the keyguard with the time, month, day and weekday, refreshed
 * once a second. A Timer thread posts message 1 to a main-thread Handler, which calls updateTime,
 * so the views are only touched on the UI thread. Sliding the layout finishes the activity, while
 * back presses are swallowed. onDestroy cancels the timer and unregisters the receiver field if it
 * is set.
 */
package com.jalmerio.ansquestion.view.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdeno.common.util.Logger;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.view.widget.SildingFinishLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import com.analytics.agent.EventTracker;

public class LockScreenActivity extends Activity implements View.OnClickListener {
    private Calendar calendar = Calendar.getInstance();
    private TextView timeTv;
    private TextView monthTv;
    private TextView dayTv;
    private TextView weekTv;
    private TextView storyNameTv;
    private TextView storyAuthorTv;
    private SimpleDraweeView promptFpv;
    private Timer timer;
    private ScreenReceiver screenReceiver;
    private SildingFinishLayout slidingLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or Android throws; the flags let
        // the window appear over the lock screen and dismiss a non-secure keyguard.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock_screen);

        timeTv = findViewById(R.id.lockScreenTimeTv);
        monthTv = findViewById(R.id.lockScreenDateMonthTv);
        dayTv = findViewById(R.id.lockScreenDateDayTv);
        weekTv = findViewById(R.id.lockScreenWeekTv);
        // Fills the clock at once, because the timer's first tick only comes after a 1000 ms
        // delay.
        handler.sendEmptyMessage(1);

        storyNameTv = findViewById(R.id.lockScreenStoryNameTv);
        storyAuthorTv = findViewById(R.id.lockScreenStoryAuthorTv);
        promptFpv = findViewById(R.id.lockScreenPromptFpv);
        RelativeLayout promptLayout = findViewById(R.id.lockScreenPromptLl);
        slidingLayout = findViewById(R.id.lockScreenSildingLayou);
        // A completed slide is the way this screen closes, since back presses are ignored.
        slidingLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

            @Override
            public void onSildingFinish() {
                finish();
            }
        });
        slidingLayout.setTouchView(promptLayout);

        timer = new Timer();
        // The first run is after 1000 ms, then every 1000 ms on the timer's own thread, which is
        // why the task only posts a message.
        timer.schedule(timerTask, 1000, 1000);

        releaseReceiver();
    }

    /**
     * The empty body swallows the back key, so the screen cannot be left that way.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes HOME if it is ever delivered here; other keys keep the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks, and clearing the field keeps a second call from
        // cancelling again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        unregisterScreenReceiver();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug("onNewIntent: 调用");
    }

    /**
     * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to a Chinese label; for
     * example, 4 gives "周三". A value outside 1 to 7 leaves only "周".
     */
    private String getWeekText(int dayOfWeek) {
        StringBuffer weekText = new StringBuffer();
        weekText.append("周");
        switch (dayOfWeek) {
            case 1:
                weekText.append("日");
                break;
            case 2:
                weekText.append("一");
                break;
            case 3:
                weekText.append("二");
                break;
            case 4:
                weekText.append("三");
                break;
            case 5:
                weekText.append("四");
                break;
            case 6:
                weekText.append("五");
                break;
            case 7:
                weekText.append("六");
                break;
        }

        return weekText.toString();
    }

    /**
     * Reads a fresh Calendar on each call so the display follows the current time. MONTH is
     * zero-based, so March (2) shows as "3月". HH is 24-hour, so 2:05 pm shows as "14:05".
     */
    void updateTime() {
        calendar = Calendar.getInstance();

        SimpleDateFormat format = new SimpleDateFormat("HH:mm");

        String time = format.format(new Date(calendar.getTimeInMillis()));

        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int week = calendar.get(Calendar.DAY_OF_WEEK);

        timeTv.setText(time);
        monthTv.setText(month + "月");
        dayTv.setText(day + "日");
        weekTv.setText(getWeekText(week));
    }

    /**
     * Created while the activity is built on the main thread, so its messages are handled there.
     * Message 1 is the only code it acts on.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateTime();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            // Each tick sends a new message whose what value is 1, matching the handler's update
            // case.
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    };

    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Logs every broadcast this receiver gets.
            Logger.info("onReceive-----------------------------------");
            "com.obdeno.storybox.MyAppService".equals(intent.getAction());
        }
    }

    private void releaseReceiver() {
        unregisterScreenReceiver();
    }

    private void unregisterScreenReceiver() {
        // The null check avoids unregistering a receiver that was never registered, which Android
        // rejects. Clearing the field makes repeat calls do nothing.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

}
