/*
 * Orders CardHolderSpot rows by lastupdate, largest string first, and records the position where
 * each new date label from TimeUtils.secT2DateStr begins. That position-to-label map is exposed
 * through IQuickIndexMap.getIndexMap. The sort and mapping run once, from the constructor, and
 * reorder the list held by DefaultAdapter in place. Each row is drawn by a
 * CardHolderSpotItemHolder given this adapter.
 */
package com.telvano.contactcard.ui.cardholder.adapter;

import android.content.Context;

import com.telvano.contactcard.adapter.DefaultAdapter;
import com.telvano.contactcard.bean.CardHolderSpot;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.holder.CardHolderSpotItemHolder;
import com.telvano.contactcard.utils.TimeUtils;
import com.telvano.contactcard.view.quickindex.IQuickIndexMap;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CardHolderSpotAdapter extends DefaultAdapter<CardHolderSpot> implements IQuickIndexMap {
    private Context context;
    private LinkedHashMap<String, Integer> indexMapInt;
    private Map<Integer, String> indexMap;

	public CardHolderSpotAdapter(Context context, List<CardHolderSpot> cardHolderSpot) {
		super(cardHolderSpot);
        this.context = context;
        sortAndMap();
	}

    private void sortAndMap() {
        Collections.sort(mList, new Comparator<CardHolderSpot>() {
            @Override
            public int compare(CardHolderSpot cardHolders, CardHolderSpot cardHolders2) {
                // Both timestamps are compared as strings with the operands swapped (second
                // against first), which yields descending string order.
                String f = String.valueOf(cardHolders.getLastupdate());
                String h = String.valueOf(cardHolders2.getLastupdate());
                return h.compareTo(f);
            }
        });
        if (indexMap == null) {
            indexMap = new LinkedHashMap<>();
        } else {
            indexMap.clear();
        }

        // preStr carries the previous row's date label, and an entry is written only when the
        // label changes. Labels D1, D1, D2 yield {0=D1, 2=D2}.
        String preStr = "";
        for (int i = 0; i < mList.size(); i++) {
            CardHolderSpot cardHolders = mList.get(i);
            String dataStr = TimeUtils.secT2DateStr(cardHolders.getLastupdate());
            if (!dataStr.equals(preStr)) {
                indexMap.put(i, dataStr);
            }
            preStr = dataStr;
        }
    }

	@Override
	public BaseViewHolder<CardHolderSpot> getHolder(int pos) {
		// Each call builds a fresh item holder that keeps a reference to this adapter.
		return new CardHolderSpotItemHolder(context,this);
	}

	public LinkedHashMap<String, Integer> getIndexMapInt() {
		return indexMapInt;
	}

	@Override
	public Map<Integer, String> getIndexMap() {
		return indexMap;
	}
}
