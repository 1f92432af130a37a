/*
 * Backs the list with YzxObj rows. It sorts the given list in place once, at construction, so rows
 * render newest first, and it creates a CircleOfYzxItemHolder for each row from the stored
 * context.
 */
package com.telvano.contactcard.ui.evenmore.yzx;

import android.content.Context;

import com.telvano.contactcard.adapter.DefaultAdapter;
import com.telvano.contactcard.holder.BaseViewHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class CircleOfYzxAdapter extends DefaultAdapter<YzxObj> {
	private Context context;
	private LinkedHashMap<String, Integer> indexMap;

	public CircleOfYzxAdapter(Context context, List<YzxObj> list) {
		super(list);
		this.context = context;
		sortAndMap();
	}

	private void sortAndMap() {
		Collections.sort(mList, new Comparator<YzxObj>() {
			@Override
			public int compare(YzxObj lhs, YzxObj rhs) {
				String lhsTime = lhs.getYzxupdatetime();
				String rhsTime = rhs.getYzxupdatetime();
				// Swapping the arguments gives descending string order: an update time of "1700"
				// sorts before "1600".
				return rhsTime.compareTo(lhsTime);
			}
		});
	}

	@Override
	public BaseViewHolder<YzxObj> getHolder(int position) {
		return new CircleOfYzxItemHolder(context);
	}

	public LinkedHashMap<String, Integer> getIndexMap() {
		return indexMap;
	}

}
