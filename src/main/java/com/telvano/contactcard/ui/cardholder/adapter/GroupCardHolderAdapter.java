/*
 * Sorts GroupCard rows by pinyin and builds one map from each head character to the position of
 * its first row. There is no reverse map, the class does not implement IQuickIndexMap, and
 * getIndexMap returns the LinkedHashMap directly. sortAndMap runs once from the constructor and
 * reorders the list given to DefaultAdapter in place.
 */
package com.telvano.contactcard.ui.cardholder.adapter;

import android.content.Context;

import com.telvano.contactcard.adapter.DefaultAdapter;
import com.telvano.contactcard.bean.GroupCard;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.holder.GroupCardHolderItemHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class GroupCardHolderAdapter extends DefaultAdapter<GroupCard> {
    private Context context;
    private LinkedHashMap<String, Integer> indexMap;

	public GroupCardHolderAdapter(Context context, List<GroupCard> groupCards) {
		super(groupCards);
		this.context = context;
        sortAndMap();
	}

    private void sortAndMap() {
        // compareTo works on code units, so uppercase heads sort before lowercase ones and '~'
        // sorts after letters.
        Collections.sort(mList, new Comparator<GroupCard>() {
            @Override
            public int compare(GroupCard groupCard, GroupCard groupCard2) {
                String h = groupCard.getPingyin();
                String f = groupCard2.getPingyin();
                return h.compareTo(f);
            }
        });
        if (indexMap == null) {
            indexMap = new LinkedHashMap<>();
        } else {
            indexMap.clear();
        }

        for (int i = 0; i < mList.size(); i++) {
            GroupCard groupCard = mList.get(i);
            char c = groupCard.getPingyin().charAt(0);
            // Rows starting with '~' are listed under '#'. With heads a, b, ~ the map becomes
            // {a=0, b=1, #=2}, in that order.
            if (c == '~') {
                c = '#';
            }
            String head = String.valueOf(c);

            Integer index = indexMap.get(head);
            if (index == null) {
                indexMap.put(head, i);
            }
        }
    }

	@Override
	public BaseViewHolder<GroupCard> getHolder(int pos) {
		// Item holders here receive only the context, not the adapter.
		return new GroupCardHolderItemHolder(context);
	}

	public LinkedHashMap<String, Integer> getIndexMap() {
		return indexMap;
	}
}
