/*
 * Base adapter whose default lets every row swipe; subclasses override the method to turn swiping
 * off for chosen positions.
 */
package com.telvano.contactcard.view.swipemenu;

import android.widget.BaseAdapter;

/**
 * 可以根据条目来决定是否启用侧滑
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {

    /**
     * 根据条目返回swipEnable属性，返回TRUE为条目可以侧滑，反之，则不能
     * @param position
     * @return 是否可以侧滑
     */
    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}
