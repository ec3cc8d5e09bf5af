/*
 * Supplies the pages of a banner carousel to a ViewPager: one Fresco image view per TypedItem,
 * loading its getName() value as the image address. With two or more items the pager is told it
 * has Integer.MAX_VALUE pages, and every page position is folded back onto the list with position
 * % size, so the banner can keep paging forward. Corner radius and aspect ratio are read each time
 * a page is built, so they only affect pages created after they are set. Clicks reach the
 * BannerListener with the folded list index.
 */
package com.jalmerio.ansquestion.view.widget.banner;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdeno.common.util.Logger;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.model.data.TypedItem;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Starts as an empty list. setDatas stores the caller's own list rather than a copy, so later
     * changes to that list are seen here.
     */
    private List<TypedItem> dataList;
    private BannerView.BannerListener listener;

    public BannerView.BannerListener getBannerListener() {
        return listener;
    }

    public void setBannerListener(BannerView.BannerListener listener) {
        this.listener = listener;
    }

    public void setDatas(List<TypedItem> dataList) {
        this.dataList = dataList;
    }

    public List<TypedItem> getDatas() {
        return dataList;
    }

    @Override
    public int getCount() {
        // One item gives one page, so a lone banner can't be swiped. Two or more items give
        // Integer.MAX_VALUE virtual pages, and a null or empty list gives none.
        if (dataList != null && dataList.size() == 1) {
            return dataList.size();
        } else if (dataList != null && dataList.size() != 0) {
            return Integer.MAX_VALUE;
        } else {
            return 0;
        }


    }

    private int roundRadius;
    private int bannerWidth = 0;
    private float aspectRatio = 0;

    public BannerAdapter(Context context) {
        this.context = context;
        dataList = new ArrayList<TypedItem>();
    }

    public void setRoundRadius(int radius) {
        this.roundRadius = radius;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setBannerWidth(int bannerWidth) {
        this.bannerWidth = bannerWidth;
    }

    /**
     * The position received here is already a list index; instantiateItem folds the virtual
     * position before calling.
     */
    private SimpleDraweeView createPageView(int position) {
        SimpleDraweeView simpleDraweeView = new SimpleDraweeView(context);
        if (simpleDraweeView.getLayoutParams() == null) {
            simpleDraweeView.setLayoutParams(new ViewPager.LayoutParams());
        }
        RoundingParams cornersParams = new RoundingParams();
        cornersParams.setCornersRadius((float) roundRadius);
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
        GenericDraweeHierarchy hierarchyNormal = builder.build();
        hierarchyNormal.setRoundingParams(cornersParams);
        // Any address containing "gif" gets a controller that autoplays the animation; every other
        // address goes through setImageURI.
        String imgPath = dataList.get(position).getName();
        if (imgPath.contains("gif")) {
            Uri uri = Uri.parse(imgPath);
            simpleDraweeView.setController(Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build());
        } else {
            simpleDraweeView.setImageURI(imgPath);
        }
        // The rounded hierarchy replaces the view's default one only for a positive radius. The
        // placeholder and failure images are set afterwards so they land on whichever hierarchy
        // the view ends up with.
        if (roundRadius > 0) {
            simpleDraweeView.setHierarchy(hierarchyNormal);
        }
        // Zero means no ratio: the view keeps its layout height and its default scale type.
        if (aspectRatio != 0) {
            Logger.log("aspectRatio=" + aspectRatio);
            simpleDraweeView.setAspectRatio(aspectRatio);
            simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }
        simpleDraweeView.getHierarchy().setPlaceholderImage(R.mipmap.default_banner, ScalingUtils.ScaleType.FIT_XY);
        simpleDraweeView.getHierarchy().setFailureImage(R.mipmap.default_banner, ScalingUtils.ScaleType.FIT_XY);
        return simpleDraweeView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Example: with 3 items, virtual page 7 shows item 7 % 3 = 1, and a click on it reports
        // index 1.
        TypedItem type = dataList.get(position % dataList.size());
        SimpleDraweeView iv = createPageView(position % dataList.size());
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position % dataList.size());
                }
            }
        });
        container.addView(iv);
        // The view itself is the page key. That is why isViewFromObject compares by identity and
        // destroyItem casts the key back to a View.
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager to drop and recreate the page on notifyDataSetChanged.
        // Otherwise the index found is returned as the page's new position.
        int position = dataList.indexOf(object);
        if (position == -1) {
            return POSITION_NONE;
        } else {
            return position;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
