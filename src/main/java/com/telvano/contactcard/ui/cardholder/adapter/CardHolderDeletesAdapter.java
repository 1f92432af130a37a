/*
 * Sorts CardHolderDelete rows by pinyin and records where each run of a first character begins,
 * for a quick-index bar. The constructor hands the list to DefaultAdapter and then calls
 * sortAndMap once. sortAndMap reorders mList in place and fills a head-to-position map and a
 * position-to-head map. The getters return both maps as they are. Each row gets a new
 * CardHolderDeleteItemHolder that holds a reference to this adapter.
 */
package com.telvano.contactcard.ui.cardholder.adapter;

import android.content.Context;

import com.telvano.contactcard.adapter.DefaultAdapter;
import com.telvano.contactcard.bean.CardHolderDelete;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.holder.CardHolderDeleteItemHolder;
import com.telvano.contactcard.view.quickindex.IQuickIndexMap;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CardHolderDeletesAdapter extends DefaultAdapter<CardHolderDelete> implements IQuickIndexMap {
    private Context context;
    private LinkedHashMap<String, Integer> indexMapInt;
    private Map<Integer, String> indexMap;

	public CardHolderDeletesAdapter(Context context,List<CardHolderDelete> cardHolderDelete) {
		super(cardHolderDelete);
        this.context = context;
        sortAndMap();
	}

    private void sortAndMap() {
        // Ordering is by raw code unit, so uppercase heads come before lowercase ones, and the two
        // cases form separate index entries.
        Collections.sort(mList, new Comparator<CardHolderDelete>() {
            @Override
            public int compare(CardHolderDelete cardHolders, CardHolderDelete cardHolders2) {
                String h = cardHolders.getPingyin();
                String f = cardHolders2.getPingyin();
                return h.compareTo(f);
            }
        });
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
            CardHolderDelete cardHolders = mList.get(i);
            char c = cardHolders.getPingyin().charAt(0);
            // Rows whose pinyin starts with '~' already sort after the letters; relabelling them
            // '#' groups them under one '#' entry at the end of the index.
            if (c == '~') {
                c = '#';
            }
            String head = String.valueOf(c);

            // A lookup miss means this is the first row of a new head. For heads c, c, d, the
            // third row (position 2) adds d=2 and 2=d.
            Integer index = indexMapInt.get(head);
            if(index == null){
                indexMapInt.put(head, i);
                indexMap.put(i, head);
            }
        }
    }

	@Override
	public BaseViewHolder<CardHolderDelete> getHolder(int pos) {
		return new CardHolderDeleteItemHolder(context, this);
	}

	public LinkedHashMap<String, Integer> getIndexMapInt() {
		return indexMapInt;
	}

	@Override
	public Map<Integer, String> getIndexMap() {
		return indexMap;
	}
}
