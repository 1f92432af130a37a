/*
 * List adapter for the group rows. On construction it sorts the items by pinyin and records, for
 * each leading character, the position of the first row that starts with it. The quick index bar
 * uses that map to jump.
 */
package com.telvano.contactcard.ui.cardholder.group.notgrouping.notgroup;

import android.content.Context;

import com.telvano.contactcard.adapter.DefaultAdapter;
import com.telvano.contactcard.bean.NotGroups;
import com.telvano.contactcard.holder.BaseViewHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class AddNotGroupsAdapter extends DefaultAdapter<NotGroups> {

  private LinkedHashMap<String, Integer> indexMap;
  private Context context;

  public AddNotGroupsAdapter(Context context,List<NotGroups> data) {
    super(data);
    this.context = context;
    sortAndMap();
  }

  private void sortAndMap() {
    // Every item needs a non-null, non-empty pinyin, because compareTo and charAt(0) are called on
    // it.
    Collections.sort(mList, new Comparator<NotGroups>() {
      @Override
      public int compare(NotGroups lhs, NotGroups rhs) {
        String h = lhs.getPingyin();
        String f = rhs.getPingyin();
        return h.compareTo(f);
      }
    });

    if (indexMap == null) {
      indexMap = new LinkedHashMap<String, Integer>();
    } else {
      indexMap.clear();
    }

    for (int i = 0; i < mList.size(); i++) {
      NotGroups card = mList.get(i);
      String py = card.getPingyin();
      char c = py.charAt(0);
      // Heads starting with '~' are filed under '#'. Example: sorted pinyins "an", "bei", "bo",
      // "~x" give a→0, b→1, #→3. Only the first position per head is kept, and LinkedHashMap keeps
      // the heads in sorted order.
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
  public BaseViewHolder<NotGroups> getHolder(int position) {
    return new AddNotGroupsItemHolder(context);
  }

  public LinkedHashMap<String, Integer> getIndexMap() {
    return indexMap;
  }
}
