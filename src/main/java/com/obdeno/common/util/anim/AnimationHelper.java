package com.obdeno.common.util.anim;

import android.app.Activity;

import com.jalmerio.ansquestion.R;

/** Screen transitions: type 0 slides the new screen in from the right, any other type from the left. */
public class AnimationHelper {

    public static void apply(Activity activity, int type) {
        if (type == 0) {
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
