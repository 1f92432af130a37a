/*
 * A list adapter over NotGroups rows that creates a new GroupingItemHolder for each row through
 * getHolder and hands the data list to DefaultAdapter.
 */
package com.telvano.contactcard.ui.cardholder.groupinfo;

import android.content.Context;

import com.telvano.contactcard.adapter.DefaultAdapter;
import com.telvano.contactcard.bean.NotGroups;
import com.telvano.contactcard.holder.BaseViewHolder;

import java.util.LinkedHashMap;
import java.util.List;

public class GroupingAdapter extends DefaultAdapter<NotGroups> {

	private Context context;

	public GroupingAdapter(Context context,List<NotGroups> data) {
		// The row holders change the status of the NotGroups objects they display, which is how a
		// selection made in the list gets back to GroupingHolder.
		super(data);
		this.context = context;
	}

	@Override
	public BaseViewHolder<NotGroups> getHolder(int position) {
		return new GroupingItemHolder(context);
	}

	private LinkedHashMap<String, Integer> indexMap;
	public LinkedHashMap<String, Integer> getIndexMap() {
		return indexMap;
	}
	
}
