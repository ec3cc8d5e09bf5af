package com.jalmerio.ansquestion.base.view.tabs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalmerio.ansquestion.R;

import java.util.List;

/**
 * A tab whose layout (getLayoutId()) holds the RecyclerView basePullRV among other views. The list
 * gets a vertical layout manager and the adapter from getListAdapter(); the loading, empty and
 * retry states stand in for the list only. initData() and then initView() run once the view
 * exists. Every scroll of the list updates top and calls onScrolled.
 */
public abstract class BaseListFragment extends BaseFragment {

    /** Told of list scrolls; the host activity when it implements ScrollCallback. */
    protected ScrollCallback scrollCallback;
    /** The list's current vertical scroll offset in pixels. */
    protected int top = 0;

    private RecyclerView recyclerView;
    private boolean loadMoreEnabled = true;
    private boolean refreshEnabled = true;

    /** Told how far a tab's list is scrolled: index is the tab, scrollY the offset. */
    public interface ScrollCallback {
        void onScrollChanged(int index, int scrollY);
    }

    protected abstract int getLayoutId();

    /** The list's adapter; later calls must give back the same one. */
    protected abstract BaseQuickAdapter<?, ?> getListAdapter();

    /** Runs in onViewCreated before initView(). */
    protected void initData() {
    }

    /** Sets up the views; the list and its adapter are ready by now. */
    protected void initView() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ScrollCallback) {
            scrollCallback = (ScrollCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        scrollCallback = null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.basePullRV);
        if (recyclerView != null) {
            if (recyclerView.getLayoutManager() == null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }
            recyclerView.setAdapter(getListAdapter());
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    top = rv.computeVerticalScrollOffset();
                    BaseListFragment.this.onScrolled(rv, dx, dy);
                }
            });
            registerLoadTarget(recyclerView);
        }
        initData();
        initView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
        top = 0;
    }

    /** The list scrolled by dx, dy; top is already updated. */
    protected void onScrolled(RecyclerView rv, int dx, int dy) {
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** Kept for the subclass to read; these tabs load their whole list at once. */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /** Kept for the subclass to read; the layouts have no pull-to-refresh view. */
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    /**
     * Shows the rows of one page: page 0 replaces the list, a later page is appended. An empty page
     * 0 shows the empty state.
     */
    // "? extends Object" rather than "?" lets Kotlin callers pass a bare ArrayList().
    protected void setListData(List<? extends Object> list, int page) {
        int count = BaseTaskActivity.putPage(getListAdapter(), list, page == 0);
        if (page == 0 && count == 0) {
            showEmpty();
        } else {
            showContent();
        }
    }

    /**
     * A failed load: the retry state with msg when the list has no rows, otherwise the rows stay.
     */
    protected void handleError(String code, String msg) {
        if (getListAdapter().getData().isEmpty()) {
            showRetry(msg);
        } else {
            showContent();
        }
    }
}
