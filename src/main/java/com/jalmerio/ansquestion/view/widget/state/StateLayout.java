package com.jalmerio.ansquestion.view.widget.state;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the content view and the loading, empty, retry and other state views on top of each
 * other and shows exactly one of them. A state without a view shows nothing but hides the rest.
 * Setting a state view (or layout, inflated here) replaces the previous one of that state.
 */
public class StateLayout extends FrameLayout {

    private View contentView;
    private View loadingView;
    private View emptyView;
    private View retryView;
    private View otherView;

    public StateLayout(Context context) {
        super(context);
    }

    public void setContentView(View view) {
        contentView = replace(contentView, view, true);
    }

    public void setLoadingView(View view) {
        loadingView = replace(loadingView, view, false);
    }

    public void setLoadingLayout(int layoutId) {
        setLoadingView(inflate(layoutId));
    }

    public void setEmptyView(View view) {
        emptyView = replace(emptyView, view, false);
    }

    public void setEmptyLayout(int layoutId) {
        setEmptyView(inflate(layoutId));
    }

    public void setRetryView(View view) {
        retryView = replace(retryView, view, false);
    }

    public void setRetryLayout(int layoutId) {
        setRetryView(inflate(layoutId));
    }

    public void setOtherView(View view) {
        otherView = replace(otherView, view, false);
    }

    public void setOtherLayout(int layoutId) {
        setOtherView(inflate(layoutId));
    }

    public View getLoadingView() {
        return loadingView;
    }

    public View getEmptyView() {
        return emptyView;
    }

    public View getRetryView() {
        return retryView;
    }

    public View getOtherView() {
        return otherView;
    }

    public void showContent() {
        show(contentView);
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showRetry() {
        show(retryView);
    }

    private View inflate(int layoutId) {
        return LayoutInflater.from(getContext()).inflate(layoutId, this, false);
    }

    /**
     * The content view fills this layout and starts shown; a state view keeps its own layout
     * params (inflated ones come from XML) and starts hidden.
     */
    private View replace(View old, View view, boolean isContent) {
        if (old != null) removeView(old);
        if (view != null) {
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            view.setVisibility(isContent ? VISIBLE : GONE);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (isContent || lp == null) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            } else if (!(lp instanceof LayoutParams)) {
                lp = new LayoutParams(lp);
            }
            addView(view, lp);
        }
        return view;
    }

    private void show(View target) {
        View[] views = {contentView, loadingView, emptyView, retryView, otherView};
        for (View v : views) {
            if (v != null) v.setVisibility(v == target ? VISIBLE : GONE);
        }
    }
}
