package com.jalmerio.ansquestion.base.view.tabs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.view.widget.state.StateConfig;
import com.jalmerio.ansquestion.view.widget.state.StatefulWrapper;

/**
 * Base of the main tabs and list pages. The subclass makes its view in createContentView and may
 * hand one of its views to registerLoadTarget, which then gets the loading, empty and retry
 * states. onLazyLoad runs once per view, the first time the fragment is both resumed and not
 * hidden, which for tabs switched by show and hide is the first time the tab is shown.
 */
public abstract class BaseFragment extends Fragment {

    private StatefulWrapper stateLayout;
    private TextView msgView;
    private boolean lazyLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    /** This fragment's view; it is not attached to container here. */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container,
                                              Bundle savedInstanceState);

    /** Runs once per view, the first time this fragment is on screen. */
    protected void onLazyLoad() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            lazyLoadOnce();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            lazyLoadOnce();
        }
    }

    private void lazyLoadOnce() {
        if (!lazyLoaded && getView() != null) {
            lazyLoaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stateLayout = null;
        msgView = null;
        lazyLoaded = false;
    }

    /**
     * Wraps target so the state layouts can stand in for it; the rest of the view stays. The
     * target must already be inside its parent.
     */
    protected void registerLoadTarget(View target) {
        if (target == null) {
            return;
        }
        stateLayout = StatefulWrapper.wrap(target, new StateConfig() {
            @Override
            public int getRetryLayoutId() {
                int id = BaseFragment.this.getRetryLayoutId();
                return id == 0 ? R.layout.base_retry : id;
            }

            @Override
            public int getEmptyLayoutId() {
                int id = BaseFragment.this.getEmptyLayoutId();
                return id == 0 ? R.layout.base_empty : id;
            }

            @Override
            public int getLoadingLayoutId() {
                int id = BaseFragment.this.getLoadingLayoutId();
                return id == 0 ? R.layout.base_loading : id;
            }

            @Override
            public void bindRetryView(View view) {
                if (view == null) {
                    return;
                }
                msgView = view.findViewById(R.id.tvBaseMsg);
                View button = view.findViewById(R.id.tvButton);
                if (button != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The loading state first, then the subclass asks again.
                            showLoading();
                            onRetry();
                        }
                    });
                }
            }
        });
    }

    /** Retry layout; 0 uses base_retry. It needs a tvButton, and may have a tvBaseMsg. */
    protected int getRetryLayoutId() {
        return 0;
    }

    /** Empty layout; 0 uses base_empty. */
    protected int getEmptyLayoutId() {
        return 0;
    }

    /** Loading layout; 0 uses base_loading. */
    protected int getLoadingLayoutId() {
        return 0;
    }

    /** The retry button was pressed; the loading state is already on. */
    protected void onRetry() {
    }

    protected void showContent() {
        if (stateLayout != null) {
            stateLayout.showContent();
        }
    }

    protected void showLoading() {
        if (stateLayout != null) {
            stateLayout.showLoading();
        }
    }

    protected void showEmpty() {
        if (stateLayout != null) {
            stateLayout.showEmpty();
        }
    }

    /** Shows the retry state; a non-empty msg replaces the retry layout's message. */
    protected void showRetry(String msg) {
        if (stateLayout != null) {
            stateLayout.showRetry();
            if (msgView != null && !TextUtils.isEmpty(msg)) {
                msgView.setText(msg);
            }
        }
    }

    /** The tab was tapped again: back to the top of the content. */
    public void scrollToTop() {
        if (getView() != null) {
            getView().scrollTo(0, 0);
        }
    }
}
