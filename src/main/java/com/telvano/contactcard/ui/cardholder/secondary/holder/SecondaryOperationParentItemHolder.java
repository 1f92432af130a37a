/*
 * Binds one group row: the group name and a nested ListView of child rows. Each row's child
 * adapter is taken from the shared adapters list by row position. Clicking a child toggles its
 * check through the child holder, which also updates the child's bean.
 */
package com.telvano.contactcard.ui.cardholder.secondary.holder;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.secondary.FirstlyInofs;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.ui.cardholder.secondary.adapter.SecondaryOperationChildAdapter;

import java.util.List;

public class SecondaryOperationParentItemHolder extends BaseViewHolder<FirstlyInofs> {
    private ListView lv_child;
    private TextView tv_name;
    private List<SecondaryOperationChildAdapter> adapters;

    /**
     * adapters needs an entry for every group position, or the lookup in showData throws.
     */
    public SecondaryOperationParentItemHolder(Context context, List<SecondaryOperationChildAdapter> adapters) {
        super(context);
        this.adapters = adapters;
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.first_lv_item, null);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        lv_child = (ListView) view.findViewById(R.id.lv_child);
        return view;
    }

    @Override
    public void showData(int size, int position, FirstlyInofs data) {
        String name = data.getName();
        tv_name.setText(name);
        lv_child.setAdapter(adapters.get(position));
        lv_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on each child row view carrying its SecondaryOperationChildItemHolder as
                // tag. This inner position parameter hides the group position.
                SecondaryOperationChildItemHolder holder = (SecondaryOperationChildItemHolder) view.getTag();
                // The visible checkmark is taken as the current state, so each click flips it.
                if (holder.iv_remind_addman_check.getVisibility() == View.VISIBLE) {
                    holder.setCheck(false);
                } else {
                    holder.setCheck(true);
                }
            }
        });
    }

}
