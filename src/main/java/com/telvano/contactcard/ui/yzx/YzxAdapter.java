/*
 * Binds a list of Yzxinfo2 through DefaultAdapter by giving each row a new YzxHolderItem that
 * receives the context and the whole list. The position argument is not used to pick the data.
 */
package com.telvano.contactcard.ui.yzx;

import android.content.Context;

import com.telvano.contactcard.adapter.DefaultAdapter;
import com.telvano.contactcard.bean.yzx.Yzxinfo2;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.ui.yzx.holder.YzxHolderItem;

import java.util.List;

public class YzxAdapter extends DefaultAdapter<Yzxinfo2> {
    private Context context;
    private List<Yzxinfo2> yzxinfos;

    public YzxAdapter(Context context, List<Yzxinfo2> yzxinfos){
        super(yzxinfos);
        this.context=context;
        this.yzxinfos=yzxinfos;

    }

    @Override
    public BaseViewHolder<Yzxinfo2> getHolder(int postion) {
        BaseViewHolder<Yzxinfo2> holder = new YzxHolderItem(context, yzxinfos);
        return holder;
    }
}
