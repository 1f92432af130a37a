/*
 * Sorts the contacts by pingyin when the adapter is built, then maps each first character to the
 * position of the first contact that starts with it, so a caller of getIndexMap can jump to a
 * letter's section.
 */
package com.telvano.contactcard.ui.evenmore.adapter;

import android.content.Context;

import com.telvano.contactcard.adapter.DefaultAdapter;
import com.telvano.contactcard.bean.Contact;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.ui.evenmore.holder.SysContItemHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class SysContAdapter  extends DefaultAdapter<Contact>{

	private Context context;
	private LinkedHashMap<String, Integer> indexMap;
	public SysContAdapter(Context context,List<Contact> data) {
		super(data);
		this.context=context;
		sortAndMap();
	}
	private void sortAndMap() {

		// String.compareTo orders by char values, so every contact needs a non-null pingyin, and
		// charAt(0) below also needs it to be non-empty.
		Collections.sort(mList, new Comparator<Contact>() {
			@Override
			public int compare(Contact lhs, Contact rhs) {
				String lhsPingyin=lhs.getPingyin();
				String rhsPingyin=rhs.getPingyin();
				return lhsPingyin.compareTo(rhsPingyin);
			}
		});

		if (indexMap==null) {
			indexMap=new LinkedHashMap<String, Integer>();
		}else {
			indexMap.clear();
		}

		for (int i = 0; i <mList.size();i++) {
			Contact card=mList.get(i);
			char cc=card.getPingyin().charAt(0);
			// Contacts whose pingyin starts with '~' are grouped under '#'.
			if (cc=='~') cc='#';
			String head = String.valueOf(cc);
			Integer index = indexMap.get(head);
			// Only the first index for each head is stored, so sorted heads a, a, b give {a=0,
			// b=2}, and LinkedHashMap keeps the keys in that sorted order.
			if (index==null) {
				indexMap.put(head, i);
			}
		}
	}
	@Override
	public BaseViewHolder<Contact> getHolder(int position) {
		return new SysContItemHolder(context);
	}
	
	public  LinkedHashMap<String, Integer>getIndexMap(){
		return indexMap;
	}
}
