/*
 * Lets a caller describe the loading, empty, retry and other views for StatefulWrapper by
 * overriding only what it needs. Each state can be given as a layout id or as a ready view. The
 * defaults, 0 and null, mean "not provided", and each has*State method is true if either one is
 * given. The bind methods are empty hooks, called once the views are in place.
 */
package com.jalmerio.ansquestion.view.widget.state;

import android.view.View;

public abstract class StateConfig {
    public int getEmptyLayoutId() {
        return 0;
    }

    public boolean hasEmptyState() {
        return getEmptyLayoutId() != 0 || getEmptyView() != null;
    }

    public int getRetryLayoutId() {
        return 0;
    }

    public boolean hasRetryState() {
        return getRetryLayoutId() != 0 || getRetryView() != null;
    }

    public boolean hasOtherState() {
        return getOtherLayoutId() != 0 || getOtherView() != null;
    }

    public boolean hasLoadingState() {
        return getLoadingLayoutId() != 0 || getLoadingView() != null;
    }

    public int getOtherLayoutId() {
        return 0;
    }

    public int getLoadingLayoutId() {
        return 0;
    }


    public View getEmptyView() {
        return null;
    }


    public View getRetryView() {
        return null;
    }

    public View getLoadingView() {
        return null;
    }

    public View getOtherView() {
        return null;
    }

    public void bindEmptyView(View emptyView) {
    }

    public void bindRetryView(View retryView) {
    }

    public void bindLoadingView(View loadingView) {
    }

    public void bindOtherView(View otherView) {

    }

}
