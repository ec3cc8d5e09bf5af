/*
 * ViewPager that advances itself one page at a time on a java.util.Timer: the first step comes
 * 2000 ms after start, and later steps come every intervalMillis. The timer thread never touches
 * the pager directly; it hands the nextPage runnable to the UI thread. The timer starts whenever
 * the view is attached and stops on detach. Once setAutoScrollInterval has installed its touch
 * listener, a touch pauses scrolling until the finger lifts.
 */
package com.jalmerio.ansquestion.view.widget.banner;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.obdeno.common.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class ViewPageAutoScroll extends ViewPager {


    private int intervalMillis = 0;

    private Timer timer;
    private TimerTask timerTask;

    public ViewPageAutoScroll(Context context) {
        super(context);
    }

    public ViewPageAutoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    //    设置轮播时间
    public void setAutoScrollInterval(int intervalMillis) {
        this.intervalMillis = intervalMillis;
        // Needs an adapter to be set already. The touch listener returns false so the pager still
        // receives the touch, and any action except ACTION_UP, including ACTION_CANCEL, stops the
        // timer.
        if (intervalMillis != 0 && getAdapter().getCount() > 1) {
            startAutoScroll();
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        startAutoScroll();
                    } else {
                        stopAutoScroll();
                    }
                    return false;
                }
            });
        }
    }

    //    开启定时器
    public void startAutoScroll() {
        // Stopping first cancels any running timer, so repeated calls leave at most one timer
        // scheduled.
        stopAutoScroll();
        if (timer == null) {
            timer = new Timer();
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the timer thread, so the page change is posted to a UI thread
                    // through the view's Activity, or else through the view's own handler.
                    if (getContext() != null && getContext() instanceof Activity) {
                        scrollToNextPage((Activity) getContext());
                    } else {
                        post(nextPage);
                    }
                }
            };
            Logger.log(timer + "--" + timerTask + "---=" + intervalMillis);
            // Attaching the view calls this method even if setAutoScrollInterval never ran, so an
            // interval of 0 falls back to 3000 ms, and that value is kept in the field.
            if (intervalMillis == 0) {
                intervalMillis = 3000;
            }
            timer.schedule(timerTask, 2000, intervalMillis);
        }
    }

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int curPage = getCurrentItem();
            curPage += 1;
            // Wraps to page 0 after the last page. With one page, 0 + 1 >= 1 keeps the pager on
            // page 0.
            int toPage = curPage >= getAdapter().getCount() ? 0 : curPage;
            setCurrentItem(toPage);
        }
    };

    private void scrollToNextPage(Activity context) {
        context.runOnUiThread(nextPage);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.log( "onAttachedToWindow");
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.log( "onDetachedFromWindow");
        stopAutoScroll();
    }

    public void stopAutoScroll() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
    }

    // 阻止父布局拦截触摸事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs for every intercepted event, so scrolling parents can't take over a drag that
        // started on the pager. The pager's own intercept decision is still returned.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

}
