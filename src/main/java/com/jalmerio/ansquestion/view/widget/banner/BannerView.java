/*
 * Banner widget that inflates a layout holding an auto-scrolling pager and a row of dot
 * indicators, and drives the pager through a BannerAdapter it creates itself. Callers hand over
 * the list with setDatas, which rebuilds the dots but does not notify the pager; notifyDataChanged
 * does that. Page changes reach BannerPageListener, which maps the pager's virtual position back
 * onto the list to highlight one dot. It also forwards drag start and end to the listener stored
 * on the adapter. The styling setters only pass values on to the adapter, which applies them to
 * pages it builds afterwards.
 */
package com.jalmerio.ansquestion.view.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.ButtonBarLayout;
import androidx.viewpager.widget.ViewPager;

import com.obdeno.common.util.DensityUtil;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.model.data.TypedItem;

import java.util.List;

public class BannerView extends RelativeLayout {

    private Context context;
    private ViewPageAutoScroll autoScrollPager;
    private BannerAdapter adapter;
    private ButtonBarLayout dotContainer;
    private int buttonPanelMarginBottom = 0;

    public BannerView(Context context) {
        super(context);
        initView(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Both views are looked up by id in layout_auto_scroll, so that layout must contain a
     * ButtonBarLayout with id buttonPanel and a ViewPageAutoScroll with id viewPageAutoScroll.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_auto_scroll, this);
        dotContainer = (ButtonBarLayout) findViewById(R.id.buttonPanel);
        autoScrollPager = (ViewPageAutoScroll) findViewById(R.id.viewPageAutoScroll);
        adapter = new BannerAdapter(context);
        autoScrollPager.addOnPageChangeListener(new BannerPageListener());
        autoScrollPager.setAdapter(adapter);
    }

    public void setRoundRadius(int roundRadius) {
        adapter.setRoundRadius(roundRadius);
    }

    public void setBannerWidth(int width) {
        adapter.setBannerWidth(width);
    }

    public void setBannerAspectRatio(float aspectRatio) {
        if (adapter != null) {
            adapter.setAspectRatio(aspectRatio);
        }
    }

    public void setButtonPanelMarginBottom(int buttonPanelMarginBottom) {
        this.buttonPanelMarginBottom = buttonPanelMarginBottom;
        // The argument is in dp and is converted to pixels. The cast expects the dot container's
        // params to be RelativeLayout params.
        RelativeLayout.LayoutParams layoutParams=(LayoutParams) dotContainer.getLayoutParams();
        layoutParams.bottomMargin= DensityUtil.dp2px(context,buttonPanelMarginBottom);
        dotContainer.setLayoutParams(layoutParams);
    }

    public void setDatas(List<TypedItem> datas) {
        adapter.setDatas(datas);

        // Old dots are removed first so repeated calls don't pile them up, and a single banner
        // gets no dots at all. Example: 3 items give 3 dots, with only the first one selected.
        dotContainer.removeAllViews();
        if (datas.size() > 1) {
            for (int i = 0; i < datas.size(); i++) {
                if (i == 0) {
                    addDot(true);
                } else {
                    addDot(false);
                }
            }
        }

    }

    public List<TypedItem> getBannerList() {
        return adapter.getDatas();
    }

    /**
     * Clears the list the adapter holds, which is the same list passed to setDatas, and removes
     * the dots. The pager is not notified here.
     */
    public void clearBanners() {
        adapter.getDatas().clear();
        dotContainer.removeAllViews();
    }

    private void addDot(boolean isSelected) {
        AppCompatImageView iconIV = new AppCompatImageView(getContext());
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // A 4 dp margin on each side spaces the dots. The selected flag set here is the one
        // highlightDot toggles later.
        iconParams.setMargins(DensityUtil.dp2px(getContext(), 4), 0, DensityUtil.dp2px(getContext(), 4), 0);
        iconIV.setLayoutParams(iconParams);
        iconIV.setBackgroundResource(R.drawable.dot_normal);
        if (isSelected) {
            iconIV.setSelected(true);
        }
        dotContainer.addView(iconIV);

    }


    /**
     * Uses a 3000 ms interval. The pager starts its timer only when the adapter has more than one
     * page, so data must be set first.
     */
    public void startAutoScroll() {
        autoScrollPager.setAutoScrollInterval(3000);
    }

    public void stopAutoScroll() {
        autoScrollPager.stopAutoScroll();
    }

    public void notifyDataChanged() {
        // Notifying first lets getCount reflect the new list before the current item is moved.
        // With no pages, the position is left alone.
        adapter.notifyDataSetChanged();
        if (adapter.getCount() > 0) {
            autoScrollPager.setCurrentItem(adapter.getItemPosition(0));
        }
    }

    public void setCurrentItem(int pos) {
        autoScrollPager.setCurrentItem(pos);
    }

    public void setOnBannerListener(BannerListener listener) {
        this.adapter.setBannerListener(listener);
    }

    /**
     * Callbacks for the banner. Positions passed to onItemClick are list indices, not virtual
     * pager positions.
     */
    public interface BannerListener {

        void onDragStart();

        void onItemClick(View view, int position);

        void onDragEnd();
    }

    class BannerPageListener implements ViewPager.OnPageChangeListener {
        /**
         * Lets the first onPageScrolled call sync the dots once; later changes arrive through
         * onPageSelected.
         */
        private boolean isFirstScroll = true;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (isFirstScroll) {
                isFirstScroll = false;
                highlightDot(position % adapter.getDatas().size());
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Example: with 3 items, virtual position 5 highlights dot 5 % 3 = 2.
            highlightDot(position % adapter.getDatas().size());
        }

        private void highlightDot(int position) {
            // Runs only over the dots that exist, so with one banner and no dots nothing happens.
            for (int i = 0; i < dotContainer.getChildCount(); i++) {
                if (i == position) {
                    dotContainer.getChildAt(position).setSelected(true);
                } else {
                    dotContainer.getChildAt(i).setSelected(false);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            // Every state other than dragging counts as a drag end, whether it is idle or
            // settling, so onDragEnd can fire more than once after a single drag.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                if (adapter.getBannerListener() != null) {
                    adapter.getBannerListener().onDragStart();
                }
            } else {
                if (adapter.getBannerListener() != null) {
                    adapter.getBannerListener().onDragEnd();
                }
            }

        }

    }
}
