/*
 * Subclasses provide a view for each real position and the real count. This class maps pager
 * positions onto them, adds and removes the page views in the container itself, and passes every
 * data change on to the RollPagerView.
 */
package com.book.douziit.jinmoer.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.book.douziit.jinmoer.view.RollPagerView;

/**
 * RollPagerView 的循环适配器：多于一页时页数为实际页数的 LOOP 倍，第 position 页显示第 position % getRealCount() 项；
 * RollPagerView 停在两头附近时会跳回中间，所以可以一直翻
 */
public abstract class LoopPagerAdapter extends PagerAdapter {

    public static final int LOOP = 100;
    private final RollPagerView mViewPager;

    public LoopPagerAdapter(RollPagerView viewPager) {
        mViewPager = viewPager;
    }

    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    @Override
    public int getCount() {
        // Example: 3 real items give 300 pager pages. 1 item gives 1 page, so a single page never
        // loops, and 0 gives 0.
        return getRealCount() <= 1 ? getRealCount() : getRealCount() * LOOP;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 real items, pager position 205 shows item 205 % 3 = 1. A count of 0
        // never reaches here because getCount is then 0.
        View view = getView(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and rebuild every page on notify, so replaced data
        // always appears.
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The pager view is told after the base refresh so it can react to the new count.
        mViewPager.dataSetChanged();
    }
}
