/*
 * Sorts GroupCardHolderNew rows by their pinyin string and indexes the sorted rows by first
 * character for a quick-index bar. The constructor passes the list to DefaultAdapter and then
 * calls sortAndMap once. sortAndMap reorders mList in place and fills two mirrored maps: one from
 * head character to first position, and one from first position to head character. Each row is
 * drawn by an AddGroupCardHolderNewItemHolder that is given this adapter. Nothing else here calls
 * sortAndMap, so the maps describe the list as it stood at construction.
 */
package com.telvano.contactcard.ui.cardholder.adapter;

import android.content.Context;

import com.telvano.contactcard.adapter.DefaultAdapter;
import com.telvano.contactcard.bean.GroupCardHolderNew;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.ui.cardholder.holder.AddGroupCardHolderNewItemHolder;
import com.telvano.contactcard.view.quickindex.IQuickIndexMap;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddGroupCardHolderNewAdapter extends DefaultAdapter<GroupCardHolderNew> implements IQuickIndexMap{
    private Context context;
    private LinkedHashMap<String, Integer> indexMapInt;
    private Map<Integer, String> indexMap;

	public AddGroupCardHolderNewAdapter(Context context,List<GroupCardHolderNew> groupCardHolders) {
		super(groupCardHolders);
        this.context = context;
        sortAndMap();
	}

    /**
     * String.compareTo orders by UTF-16 code unit, so 'B' sorts before 'a' and a pinyin starting
     * with '~' sorts after all letters.
     */
    private void sortAndMap() {
        Collections.sort(mList, new Comparator<GroupCardHolderNew>() {
            @Override
            public int compare(GroupCardHolderNew groupCardHolder, GroupCardHolderNew groupCardHolder2) {
                String h = groupCardHolder.getPingyin();
                String f = groupCardHolder2.getPingyin();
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
            GroupCardHolderNew groupCardHolder = mList.get(i);
            // An empty pinyin makes charAt(0) throw StringIndexOutOfBoundsException.
            char c = groupCardHolder.getPingyin().charAt(0);
            if (c == '~') {
                c = '#';
            }
            String head = String.valueOf(c);

            // Only the first position of each head is kept: sorted pinyins "an", "ba", "bo" give
            // {a=0, b=1} and {0=a, 1=b}.
            Integer index = indexMapInt.get(head);
            if (index == null) {
                indexMapInt.put(head, i);
                indexMap.put(i, head);
            }
        }
    }

	@Override
	public BaseViewHolder<GroupCardHolderNew> getHolder(int position) {
		return new AddGroupCardHolderNewItemHolder(context,this);
	}

    public LinkedHashMap<String, Integer> getIndexMapInt() {
        return indexMapInt;
    }

    @Override
    public Map<Integer, String> getIndexMap() {
        return indexMap;
    }
}
