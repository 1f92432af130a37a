package com.telvano.contactcard.view.stickylistheaderslistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adds a header id and a header view to each position; positions sharing an id are grouped under
 * one header.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * 获得Header视图
     * @param position 当前Adapter所处的位置
     * @param convertView
     * @param parent
     * @return Header视图
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * 用来告诉 StickyListHeadersListView 的headerid
     * @param position
     * @return headerid
     */
    long getHeaderId(int position);

}
