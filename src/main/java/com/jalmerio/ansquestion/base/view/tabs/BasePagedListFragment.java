package com.jalmerio.ansquestion.base.view.tabs;

import android.graphics.Rect;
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
 * A paged list page inside a host activity's tabs. The view comes from getContentLayoutId() and
 * holds the RecyclerView basePullRV. initPresenter() runs once the view exists; it builds the
 * presenter, calls initList() and asks the first page. Each page comes back through
 * appendItems(list, total).
 *
 * <p>Paging: pages starts at 0 and asks pageSize rows. Reaching the end of the list advances pages
 * and calls onLoadMore(); retry goes back to page 0 and calls onRefresh().
 */
public abstract class BasePagedListFragment extends BaseFragment {

    /** The list's adapter: what createAdapter() returned. Subclasses also cache it here. */
    protected BaseQuickAdapter<?, ?> mAdapter;
    /** Page being asked or last shown; 0 is the first page. */
    protected int pages = 0;
    /** Rows asked per page. */
    protected int pageSize = 10;

    private RecyclerView recyclerView;
    private boolean refreshEnabled = true;
    private boolean hasMore = true;
    private boolean loadingMore = false;
    private int receivedCount = 0;

    /** The content layout; base_list_fragment unless overridden. */
    protected int getContentLayoutId() {
        return R.layout.base_list_fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getContentLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPresenter();
    }

    /** Builds the presenter, calls initList() and asks the first page. */
    protected abstract void initPresenter();

    /** The list's adapter, made once; later calls must give back the same one. */
    protected abstract BaseQuickAdapter<?, ?> createAdapter();

    /** Asks the current page again (retry). */
    protected void onRefresh() {
    }

    /** Asks the next page; pages is already advanced. */
    protected void onLoadMore() {
    }

    /**
     * Puts a vertical layout manager and the adapter on the list and gives the list the state
     * layouts.
     */
    protected void initList() {
        mAdapter = createAdapter();
        View root = getView();
        if (root == null) {
            return;
        }
        recyclerView = root.findViewById(R.id.basePullRV);
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(BaseTaskActivity.endWatcher(this::checkLoadMore));
        registerLoadTarget(recyclerView);
    }

    /** These layouts have no pull-to-refresh view, so the flag is only kept. */
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    /**
     * Shows one page: page 0 replaces the rows, a later page is appended. An empty page 0 shows the
     * empty state. Paging stops once the rows received since page 0 reach total, or a page is
     * empty.
     */
    // "? extends Object" rather than "?" lets Kotlin callers pass a bare ArrayList().
    protected void appendItems(List<? extends Object> list, int total) {
        loadingMore = false;
        if (mAdapter == null) {
            mAdapter = createAdapter();
        }
        int count = BaseTaskActivity.putPage(mAdapter, list, pages == 0);
        receivedCount = pages == 0 ? count : receivedCount + count;
        hasMore = count > 0 && receivedCount < total;
        if (pages == 0 && count == 0) {
            showEmpty();
        } else {
            showContent();
        }
    }

    @Override
    protected void onRetry() {
        pages = 0;
        hasMore = true;
        loadingMore = false;
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
    }

    private void checkLoadMore() {
        if (!hasMore || loadingMore || recyclerView == null || mAdapter == null
                || mAdapter.getData().isEmpty() || recyclerView.canScrollVertically(1)) {
            return;
        }
        Rect visible = new Rect();
        if (!recyclerView.getLocalVisibleRect(visible) || visible.bottom < recyclerView.getHeight()) {
            return;
        }
        loadingMore = true;
        pages++;
        onLoadMore();
    }
}
