/*
 * Adapter for first-level entries that sorts them by their pinyin string on construction and
 * builds one child adapter per entry, holding at most that entry's first second-level item. Every
 * parent row holder receives the whole list of child adapters, so matching a row to its child
 * adapter is left to SecondaryOperationParentItemHolder.
 */
package com.telvano.contactcard.ui.cardholder.secondary.adapter;

import android.content.Context;

import com.telvano.contactcard.adapter.DefaultAdapter;
import com.telvano.contactcard.bean.secondary.FirstlyInofs;
import com.telvano.contactcard.bean.secondary.SecondlyInfos;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.ui.cardholder.secondary.holder.SecondaryOperationParentItemHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 一级信息适配器
 */
public class SecondaryOperationParentAdapter extends DefaultAdapter<FirstlyInofs> {
    private Context context;
    private List<SecondaryOperationChildAdapter> childAdapters;

    public SecondaryOperationParentAdapter(Context context, List<FirstlyInofs> data) {
        super(data);
        this.context = context;
        // Sorting runs before the child adapters are built so that, when mList is the same list as
        // data, child adapter i belongs to sorted entry i.
        sortAndMap();
        childAdapters = createChildAdapters(context, data);
    }

    private List<SecondaryOperationChildAdapter> createChildAdapters(Context context,
                                                                     List<FirstlyInofs> data) {
        List<SecondaryOperationChildAdapter> childAdapters = new ArrayList<SecondaryOperationChildAdapter>();
        for (FirstlyInofs fi : data) {
            List<SecondlyInfos> sis = fi.getInfos();
            List<SecondlyInfos> si = new ArrayList<SecondlyInfos>();
            // An entry with no second-level info still gets an empty child adapter, keeping the
            // adapter list the same length as data.
            if (sis.size() != 0) {
                // 只取第一条二级信息
                si.add(sis.get(0));
            }
            SecondaryOperationChildAdapter childAdapter = new SecondaryOperationChildAdapter (context, si);
            childAdapters.add(childAdapter);
        }

        return childAdapters;
    }

    private void sortAndMap() {
        Collections.sort(mList, new Comparator<FirstlyInofs>() {
            @Override
            public int compare(FirstlyInofs lhs, FirstlyInofs rhs) {
                String h = lhs.getPingyin();
                String f = rhs.getPingyin();
                // Plain String.compareTo, so the order follows UTF-16 code units and is
                // case-sensitive: "Li" sorts before "li", and "Zhang" before "li".
                return h.compareTo(f);
            }
        });
    }


    @Override
    public BaseViewHolder<FirstlyInofs> getHolder(int position) {
        // The position is ignored, and each new row holder gets the same shared list of child
        // adapters.
        return new SecondaryOperationParentItemHolder(context, childAdapters);
    }

}
