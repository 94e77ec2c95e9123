// Stand-in for the carousel library's Banner: a small working replacement, written from the app's callers.
package com.to.aboomy.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：ViewPager 可左右滑动，页面由 HolderCreator 创建，底部居中显示指示点。不自动轮播
 */
public class Banner extends FrameLayout {

    private ViewPager mViewPager;
    private IndicatorView mIndicator;
    private HolderCreator mHolderCreator;
    private List<Object> mItems = new ArrayList<>();

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mIndicator != null) {
                    mIndicator.setCurrent(position);
                }
            }
        });
    }

    public Banner setIndicator(IndicatorView indicator) {
        mIndicator = indicator;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(indicator, params);
        indicator.setCount(mItems.size());
        indicator.setCurrent(mViewPager.getCurrentItem());
        return this;
    }

    public Banner setHolderCreator(HolderCreator holderCreator) {
        mHolderCreator = holderCreator;
        return this;
    }

    /**
     * 换成新的页面数据，并显示第 startPosition 页(超出范围时取最近的一页)
     */
    public void setPages(List<?> items, int startPosition) {
        mItems = new ArrayList<Object>(items);
        mViewPager.setAdapter(new BannerAdapter(mItems));
        mViewPager.setCurrentItem(startPosition, false);
        if (mIndicator != null) {
            mIndicator.setCount(mItems.size());
            mIndicator.setCurrent(mViewPager.getCurrentItem());
        }
    }

    public int getCurrentPager() {
        return mViewPager.getCurrentItem();
    }

    private class BannerAdapter extends PagerAdapter {
        private List<Object> items;

        BannerAdapter(List<Object> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = mHolderCreator.createView(container.getContext(), position, items.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
