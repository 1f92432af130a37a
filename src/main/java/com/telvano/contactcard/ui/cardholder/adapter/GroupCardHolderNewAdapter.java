/*
 * Sorts GroupCardHolderNew rows by pinyin and keeps two mirrored first-character maps for a
 * quick-index bar: head to first position, and first position to head. notifyDataSetChanged is
 * overridden to redo the sort and both maps before the base refresh. A caller that changes the
 * list's contents therefore only has to notify. jumpType is passed unchanged, together with this
 * adapter, to every GroupCardHolderItemNewHolder.
 */
package com.telvano.contactcard.ui.cardholder.adapter;

import android.content.Context;

import com.telvano.contactcard.adapter.DefaultAdapter;
import com.telvano.contactcard.bean.GroupCardHolderNew;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.ui.cardholder.holder.GroupCardHolderItemNewHolder;
import com.telvano.contactcard.view.quickindex.IQuickIndexMap;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupCardHolderNewAdapter extends DefaultAdapter<GroupCardHolderNew> implements IQuickIndexMap {
    private Context context;
    private LinkedHashMap<String, Integer> indexMapInt;
    private Map<Integer, String> indexMap;
    /**
     * Stored as given and handed to each item holder; this class reads it nowhere else.
     */
    private int jumpType;

	public GroupCardHolderNewAdapter(Context context, List<GroupCardHolderNew> groupCardHolders,int jumpType) {
		super(groupCardHolders);
		this.context = context;
		this.jumpType = jumpType;
        sortAndMap();
	}

    /**
     * A search or its clearing swaps the list's contents; they are sorted and mapped again.
     */
    @Override
    public void notifyDataSetChanged() {
        // The sort comes before the base call so that the refresh which follows sees the reordered
        // list and maps that match it.
        sortAndMap();
        super.notifyDataSetChanged();
    }

    private void sortAndMap() {
        Collections.sort(mList, new Comparator<GroupCardHolderNew>() {
            @Override
            public int compare(GroupCardHolderNew groupCardHolder, GroupCardHolderNew groupCardHolder2) {
                String h = groupCardHolder.getPingyin();
                String f = groupCardHolder2.getPingyin();
                return h.compareTo(f);
            }
        });
        // Clearing instead of replacing keeps the map instances fixed, so a map fetched earlier
        // through a getter reflects each later rebuild.
        if (indexMapInt == null) {
            indexMapInt = new LinkedHashMap<>();
        } else {
            indexMapInt.clear();
        }
        if (indexMap == null) {
            indexMap = new LinkedHashMap<>();
        } else {
            indexMap.clear();
        }

        for (int i = 0; i < mList.size(); i++) {
            GroupCardHolderNew groupCardHolder = mList.get(i);
            // An empty or null pinyin makes this line throw.
            char c = groupCardHolder.getPingyin().charAt(0);
            if (c == '~') {
                c = '#';
            }
            String head = String.valueOf(c);

            // The first row of each head wins: pinyins "li", "lu", "ma" give {l=0, m=2} and {0=l,
            // 2=m}.
            Integer index = indexMapInt.get(head);
            if(index == null){
                indexMapInt.put(head, i);
                indexMap.put(i, head);
            }
        }
    }

	@Override
	public BaseViewHolder<GroupCardHolderNew> getHolder(int pos) {
		return new GroupCardHolderItemNewHolder(context,this, jumpType);
	}

    public LinkedHashMap<String, Integer> getIndexMapInt() {
        return indexMapInt;
    }

    @Override
    public Map<Integer, String> getIndexMap() {
        return indexMap;
    }
}
