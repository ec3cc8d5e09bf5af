package com.jalmerio.ansquestion;

/** The app's resource ids under the name part of the code uses for them: the values of R. */
public final class AppIds {
    public static final class ViewIds extends R.id {
    }

    public static final class styleable extends R.styleable {
    }
}
