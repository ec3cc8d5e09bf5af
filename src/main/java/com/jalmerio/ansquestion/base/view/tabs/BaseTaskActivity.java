package com.jalmerio.ansquestion.base.view.tabs;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalmerio.ansquestion.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the paged list screens. The layout from getLayoutId() goes under the toolbar; its
 * RecyclerView basePullRV gets the layout manager, item decoration and adapter the subclass
 * makes, and the loading, empty and retry states stand in for that list only, so headers and
 * back buttons above it stay visible.
 *
 * <p>Order in onCreate: content layout, list, state layout, initData(), initAdapter(),
 * initHeader(), initFooter(), initViews(savedInstanceState), initListeners(). The first request
 * is the subclass's own, from initViews or later (onCreate, onResume); this class never loads by
 * itself.
 *
 * <p>Paging: page starts at 0 and asks pageSize rows. Reaching the bottom of the list asks the
 * next page through onLoadMoreData(); autoRefresh() and retry start again at page 0. The subclass
 * hands each page to showList(list, total), or a failure to showErrorState(code, msg).
 */
public abstract class BaseTaskActivity extends ToolbarActivity {

    /** Page being asked or last shown; 0 is the first page. */
    protected int page = 0;
    /** Rows asked per page. */
    protected int pageSize = 10;
    /** Row count the server reported with the last page. */
    protected int total = 0;
    /** The list's adapter: what createAdapter() returned. Subclasses also cache it here. */
    protected BaseQuickAdapter<?, ?> adapter;

    private RecyclerView recyclerView;
    private boolean decorationAdded = false;
    private boolean scrollWatched = false;

    private boolean loadMoreEnabled = true;
    private boolean refreshEnabled = true;
    /** False once every row of total is in, or a page came back empty. */
    private boolean hasMore = true;
    /** True while a next page is asked and not yet answered. */
    private boolean loadingMore = false;
    /** Rows received since page 0, counted the way showList got them. */
    private int receivedCount = 0;

    private final ViewTreeObserver.OnScrollChangedListener windowScrollListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    checkLoadMore();
                }
            };

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        recyclerView = findViewById(R.id.basePullRV);
        // Wrapping only the list keeps the rest of the layout on screen in every state. Without a
        // list the whole activity is wrapped, as ToolbarActivity would do.
        initStateLayout(recyclerView != null ? recyclerView : this);
        initData();
        initAdapter();
        initHeader();
        initFooter();
        initViews(savedInstanceState);
        initListeners();
    }

    /**
     * Content layout. The default is a bare list, for screens that are nothing more.
     */
    protected int getLayoutId() {
        return R.layout.base_list_fragment;
    }

    /** Runs before the list is set up; for reading extras and other non-view state. */
    protected void initData() {
    }

    /**
     * Sets up this screen's views; the list and its adapter are ready by now. The default shows
     * the loading state until the first page arrives.
     */
    protected void initViews(Bundle savedInstanceState) {
        showLoading();
    }

    /** Runs after initViews, for click and other listeners. */
    protected void initListeners() {
    }

    /** Runs once the adapter is attached, for adapter header views. */
    protected void initHeader() {
    }

    /** Runs after initHeader, for adapter footer views. */
    protected void initFooter() {
    }

    /** The list's adapter, made once; later calls must give back the same one. */
    protected abstract BaseQuickAdapter<?, ?> createAdapter();

    /** Layout manager for the list; one vertical column unless overridden. */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /** Decoration added once to the list; none unless overridden. */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    /**
     * Puts layout manager, decoration and adapter on the list. onCreate calls it; calling it again
     * changes nothing already in place.
     */
    protected void initAdapter() {
        adapter = createAdapter();
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(createLayoutManager());
        }
        if (!decorationAdded) {
            decorationAdded = true;
            RecyclerView.ItemDecoration decoration = createItemDecoration();
            if (decoration != null) {
                recyclerView.addItemDecoration(decoration);
            }
        }
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
        if (!scrollWatched) {
            scrollWatched = true;
            recyclerView.addOnScrollListener(endWatcher(this::checkLoadMore));
            // A list inside a scrolling parent (app bar layouts) does not scroll by itself, so
            // the window's scrolls are watched as well.
            recyclerView.getViewTreeObserver().addOnScrollChangedListener(windowScrollListener);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** The view with this id; subclasses may cache the lookups. */
    public View findCachedView(int id) {
        return findViewById(id);
    }

    /** Loads the first page again: page goes back to 0, then onRefresh(). */
    public void autoRefresh() {
        page = 0;
        hasMore = true;
        loadingMore = false;
        onRefresh();
    }

    /** Loads the current page. */
    protected void onRefresh() {
    }

    /**
     * Loads the next page; page is already advanced. The default calls onRefresh(), which loads
     * whatever page is current.
     */
    protected void onLoadMoreData() {
        onRefresh();
    }

    /**
     * Loads again after the retry button; page is back at 0 and the loading state is on. The
     * default calls onRefresh().
     */
    protected void onReload() {
        onRefresh();
    }

    /** Called when the window lets go of this screen's views. */
    protected void onDetached() {
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetached();
    }

    @Override
    protected void onRetryAction() {
        page = 0;
        hasMore = true;
        loadingMore = false;
        onReload();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /**
     * These layouts have no pull-to-refresh view, so the flag is only kept for the subclass to
     * read; autoRefresh() works either way.
     */
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    /**
     * Shows one page. Page 0 replaces the rows, a later page is appended. An empty page 0 shows the
     * empty state. Load-more stops once the rows received since page 0 reach total, or a page is
     * empty. For example, pageSize 10 and total 25 ask pages 0, 1 and 2, then stop.
     */
    // "? extends Object" rather than "?" lets Kotlin callers pass a bare ArrayList().
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void showList(List<? extends Object> list, int total) {
        loadingMore = false;
        this.total = total;
        if (adapter == null) {
            adapter = createAdapter();
        }
        int count = putPage(adapter, list, page == 0);
        receivedCount = page == 0 ? count : receivedCount + count;
        hasMore = count > 0 && receivedCount < total;
        if (page == 0 && count == 0) {
            showEmpty();
        } else {
            showContent();
        }
        if (hasMore && recyclerView != null) {
            // A short first page may not fill the screen, and then no scroll would ask for more.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    checkLoadMore();
                }
            });
        }
    }

    /**
     * A failed load. A failed next page goes back one page and keeps the rows, so the next scroll
     * asks it again. A failed page 0 shows the retry state with msg, unless rows are already on
     * screen, which then stay.
     */
    public void showErrorState(String code, String msg) {
        loadingMore = false;
        if (page > 0) {
            page--;
            return;
        }
        if (adapter != null && !adapter.getData().isEmpty()) {
            showContent();
            return;
        }
        showRetry();
        if (msgView != null && !TextUtils.isEmpty(msg)) {
            msgView.setText(msg);
        }
    }

    /** Asks the next page when the list's end is on screen and more rows are due. */
    private void checkLoadMore() {
        if (!loadMoreEnabled || !hasMore || loadingMore || isFinishing() || recyclerView == null
                || adapter == null || adapter.getData().isEmpty()) {
            return;
        }
        if (!isListEndVisible()) {
            return;
        }
        loadingMore = true;
        page++;
        onLoadMoreData();
    }

    private boolean isListEndVisible() {
        if (recyclerView.getHeight() <= 0 || !recyclerView.isShown()
                || recyclerView.canScrollVertically(1)) {
            return false;
        }
        Rect visible = new Rect();
        return recyclerView.getLocalVisibleRect(visible) && visible.bottom >= recyclerView.getHeight();
    }

    @Override
    protected void onDestroy() {
        if (recyclerView != null && recyclerView.getViewTreeObserver().isAlive()) {
            recyclerView.getViewTreeObserver().removeOnScrollChangedListener(windowScrollListener);
        }
        super.onDestroy();
    }
    /**
     * Puts one page of rows into the adapter: the first page replaces its rows, a later one is
     * appended. Returns how many rows the page had (null counts as none).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int putPage(BaseQuickAdapter adapter, List<? extends Object> list, boolean firstPage) {
        List<Object> rows = new ArrayList<>();
        if (list != null) {
            rows.addAll(list);
        }
        if (firstPage) {
            adapter.setList(rows);
        } else {
            adapter.addData(rows);
        }
        return rows.size();
    }
    /** A scroll listener that runs check on scrolling down and when the list comes to rest. */
    static RecyclerView.OnScrollListener endWatcher(final Runnable check) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0) {
                    check.run();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    check.run();
                }
            }
        };
    }
}
