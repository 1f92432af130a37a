package com.telvano.contactcard.view.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to synchronize between a ViewPager and a
 * component that shows page titles such as a TabPageIndicator or a
 * TitlePageIndicator.
 * 
 * A PageIndicator is responsible to show an offset indication regards to the
 * ViewPager Scroller.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * 初始化关联ViewPager
     * 
     * @param view ViewPager.
     */
    void setViewPager(ViewPager view);

    /**
     * 初始化关联ViewPager
     * 
     * @param view ViewPager.
     * @param initialPosition 初始化PageIndicator的起始位置.
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * 设置当前Item
     * 
     * @param item 位置
     */
    void setCurrentItem(int item);

    /**
     * 设置PageChangeListener
     * 
     * @param listener 滑动事件
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * ViewPager刷新后，调用
     */
    void notifyDataSetChanged();
}
