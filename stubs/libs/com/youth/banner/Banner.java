// Stand-in for Banner 1.x (com.youth.banner.Banner).
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/** Swipeable pages, one per item, each shown by the image loader. */
public class Banner extends FrameLayout {
    private final List<Object> items = new ArrayList<>();
    private final ViewPager pager;
    private ImageLoaderInterface imageLoader;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageLoader == null ? 0 : items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @SuppressWarnings("unchecked")
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = imageLoader.createImageView(getContext());
                container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageLoader.displayImage(getContext(), items.get(position), page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        pager.getAdapter().notifyDataSetChanged();
        return this;
    }

    /** Replaces the items and shows them from the first page. */
    public void update(List<?> imageUrls) {
        // No timed paging, looping or indicator follows in this stub, while Banner's update
        // restarts its auto-play.
        items.clear();
        if (imageUrls != null) items.addAll(imageUrls);
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0, false);
    }
}
