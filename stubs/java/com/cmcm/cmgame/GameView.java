// Stand-in for the mini-game SDK's game view (not served by any registry): a FrameLayout with a TextView.
// Tapping it starts a game (reported to the game-click callback); tapping again, the host Activity pausing
// or the view leaving the window ends it, and the seconds played go to the play-time callback.
package com.cmcm.cmgame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class GameView extends FrameLayout {
    static final String GAME_ID = "stand-in-game", GAME_NAME = "Game";
    private TextView label;
    private long startedAt = -1;

    public GameView(Context context) {
        super(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Builds the view for the host Activity.
    public void a(final Activity activity) {
        removeAllViews();
        label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (startedAt < 0) start();
                else stop();
            }
        });
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showIdle();
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityPaused(Activity act) { if (act == activity) stop(); }

            public void onActivityDestroyed(Activity act) {
                if (act == activity) act.getApplication().unregisterActivityLifecycleCallbacks(this);
            }

            public void onActivityCreated(Activity act, Bundle b) { }

            public void onActivityStarted(Activity act) { }

            public void onActivityResumed(Activity act) { }

            public void onActivityStopped(Activity act) { }

            public void onActivitySaveInstanceState(Activity act, Bundle b) { }
        });
    }

    private void start() {
        startedAt = SystemClock.elapsedRealtime();
        label.setText(GAME_NAME + " (" + CmGameSdk.getCmGameAppInfo().playerName() + " playing, tap to leave)");
        h cb = CmGameSdk.gameClick;
        if (cb != null) cb.a(GAME_NAME, GAME_ID);
    }

    private void stop() {
        if (startedAt < 0) return;
        int seconds = (int) ((SystemClock.elapsedRealtime() - startedAt) / 1000);
        startedAt = -1;
        showIdle();
        b cb = CmGameSdk.playTime;
        if (cb != null) cb.a(GAME_ID, seconds);
    }

    private void showIdle() {
        label.setText(GAME_NAME + " (tap to play)");
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
