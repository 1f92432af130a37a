/*
 * Adapter for the second-level rows under one first-level entry: the list is handed to
 * DefaultAdapter, and each getHolder call ignores the position and returns a new
 * SecondaryOperationChildItemHolder bound to the stored context.
 */
package com.telvano.contactcard.ui.cardholder.secondary.adapter;

import android.content.Context;

import com.telvano.contactcard.adapter.DefaultAdapter;
import com.telvano.contactcard.bean.secondary.SecondlyInfos;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.ui.cardholder.secondary.holder.SecondaryOperationChildItemHolder;

import java.util.List;

/**
 * 二级信息适配器
 */
public class SecondaryOperationChildAdapter extends DefaultAdapter<SecondlyInfos> {
    private Context context;

    public SecondaryOperationChildAdapter(Context context, List<SecondlyInfos> data) {
        super(data);
        this.context = context;
    }

    @Override
    public BaseViewHolder<SecondlyInfos> getHolder(int position) {
        return new SecondaryOperationChildItemHolder(context);
    }

}
