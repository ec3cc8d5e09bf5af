/*
 * Wraps an Activity's content, a Fragment's view or a single View in a StateLayout placed where
 * the original content was, so the screen can switch between content, loading, empty, retry and
 * other states. The constructor applies each state from the StateConfig, falling back to the
 * static default layout ids. It then hands the resulting views to the config's bind hooks. After
 * construction, the show methods only delegate to the StateLayout.
 */
package com.jalmerio.ansquestion.view.widget.state;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class StatefulWrapper {
    /**
     * Used when no config is passed. It supplies no state views, so only the static defaults
     * apply.
     */
    public StateConfig noopConfig = new StateConfig() {
        @Override
        public void bindRetryView(View retryView) {

        }
    };
    public StateLayout stateLayout;
    /**
     * Process-wide defaults, used for any state the config doesn't supply; 0 means no default
     * layout.
     */
    public static int defaultLoadingLayoutId;
    public static int defaultRetryLayoutId;
    public static int defaultNoAuthorLayoutId; // the other state: not logged in
    public static int defaultEmptyLayoutId;


    /**
     * 封装我们自己的布局
     */
    public StatefulWrapper(Object target, StateConfig config) {
        if (config == null) config = noopConfig;
        Context context = null;
        ViewGroup parent = null;
        if (target instanceof Activity) {
            Activity activity = (Activity) target;
            context = activity;
//            获取根布局
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
        } else if (target instanceof Fragment) {
            // The fragment's view must already exist, since its parent is read through getView().
            Fragment fragment = (Fragment) target;
            context = fragment.getActivity();
            parent = (ViewGroup) fragment.getView().getParent();

        } else if (target instanceof View) {
            // The view must already have a parent for it to be swapped out of.
            View view = (View) target;
            parent = (ViewGroup) view.getParent();
            context = view.getContext();
        } else {
            throw new IllegalArgumentException(
                    "the argument's type must be Fragment or Activity: init(context)");
        }
        int childCount = parent.getChildCount();
        int index = 0;
        View oldContent = null;
//        如果是控件包起来
        if (target instanceof View) {
            oldContent = (View) target;
            for (int i = 0; i < childCount; i++) {
                if (parent.getChildAt(i) == oldContent) {
                    index = i;
                    break;
                }
            }
        } else {
            oldContent = parent.getChildAt(0);
            index = 0;
        }
        // The content is removed before the StateLayout is added in its slot. The StateLayout
        // reuses the content's own layout params, so it takes up the same space.
        parent.removeView(oldContent);
        StateLayout stateLayout = new StateLayout(context);
//设置正常布局 本来写的view
        ViewGroup.LayoutParams oldLayoutParams = oldContent.getLayoutParams();
        parent.addView(stateLayout, index, oldLayoutParams);
        stateLayout.setContentView(oldContent);
        applyEmptyState(config, stateLayout);
        applyRetryState(config, stateLayout);
        applyLoadingState(config, stateLayout);
        applyOtherState(config, stateLayout);
        // Binding comes after all states are applied, so each hook receives the view the
        // StateLayout now holds for that state.
        config.bindRetryView(stateLayout.getRetryView());
        config.bindLoadingView(stateLayout.getLoadingView());
        config.bindEmptyView(stateLayout.getEmptyView());
        config.bindOtherView(stateLayout.getOtherView());
        this.stateLayout = stateLayout;
    }

    private void applyLoadingState(StateConfig config, StateLayout stateLayout) {
        // A layout id wins over a view when both are given. For example, id 0 with a view set uses
        // the view, while any nonzero id uses the layout.
        if (config.hasLoadingState()) {
            int loadingLayoutId = config.getLoadingLayoutId();
            if (loadingLayoutId != 0) {
                stateLayout.setLoadingLayout(loadingLayoutId);
            } else {
                View loadingView = config.getLoadingView();
                stateLayout.setLoadingView(loadingView);
            }
        } else {
            if (defaultLoadingLayoutId != 0) {
                stateLayout.setLoadingLayout(defaultLoadingLayoutId);
            }
        }
    }

    private void applyEmptyState(StateConfig config, StateLayout stateLayout) {
        if (config.hasEmptyState()) {
            int emptyLayoutId = config.getEmptyLayoutId();
            if (emptyLayoutId != 0) {
                stateLayout.setEmptyLayout(emptyLayoutId);
            } else {
                View emptyView = config.getEmptyView();
                stateLayout.setEmptyView(emptyView);
            }
        } else {
            if (defaultEmptyLayoutId != 0) {
                stateLayout.setEmptyLayout(defaultEmptyLayoutId);
            }
        }
    }

    private void applyOtherState(StateConfig config, StateLayout stateLayout) {
        if (config.hasOtherState()) {
            int otherLayoutId = config.getOtherLayoutId();
            if (otherLayoutId != 0) {
                stateLayout.setOtherLayout(otherLayoutId);
            } else {
                View otherView = config.getOtherView();
                stateLayout.setOtherView(otherView);
            }
        } else {
            if (defaultNoAuthorLayoutId != 0) {
                stateLayout.setOtherLayout(defaultNoAuthorLayoutId);
            }
        }
    }

    private void applyRetryState(StateConfig config, StateLayout stateLayout) {
        if (config.hasRetryState()) {
            int retryLayoutId = config.getRetryLayoutId();
            if (retryLayoutId != 0) {
                stateLayout.setRetryLayout(retryLayoutId);
            } else {
                View retryView = config.getRetryView();
                stateLayout.setRetryView(retryView);
            }
        } else {
            if (defaultRetryLayoutId != 0) {
                stateLayout.setRetryLayout(defaultRetryLayoutId);
            }
        }
    }

    /**
     * Same as calling the constructor; later show calls go through the returned wrapper.
     */
    public static StatefulWrapper wrap(Object target, StateConfig config) {
        return new StatefulWrapper(target, config);
    }

    //    展示内容
    public void showContent() {
        stateLayout.showContent();

    }

    public void showLoading() {
        stateLayout.showLoading();
    }

    public void showEmpty() {
        stateLayout.showEmpty();
    }

    public void showRetry() {
        stateLayout.showRetry();

    }


}
