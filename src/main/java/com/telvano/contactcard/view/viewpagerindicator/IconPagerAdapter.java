package com.telvano.contactcard.view.viewpagerindicator;

/**
 * Mirrors PagerAdapter's getCount; valid icon indices run from 0 to getCount() - 1.
 */
public interface IconPagerAdapter {
    /**
     * @return 获得某页图标Id
     */
    int getIconResId(int index);

    // From PagerAdapter

    /**
     * @return 页数
     */
    int getCount();
}
