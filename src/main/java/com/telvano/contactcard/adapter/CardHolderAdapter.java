/*
 * Sorts the caller's card list in place by pinyin name, pinyin company or last-update time, then
 * builds a map from position to label that a quick-index view reads through getIndexMap. The
 * constructor and notifyDataSetChanged(int) both run sortAndMap before the list is drawn, so the
 * map matches the current order. Each key in the map is the first position of a group, and its
 * value is the label shown for that group.
 */
package com.telvano.contactcard.adapter;

import android.content.Context;

import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.holder.CardHolderHolder;
import com.telvano.contactcard.utils.TimeUtils;
import com.telvano.contactcard.view.quickindex.IQuickIndexMap;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 名片夹界面适配器 <br/>
 * 
 */
public class CardHolderAdapter extends DefaultAdapter<CardHolder> implements IQuickIndexMap{

    /**
     * Sort modes that sortAndMap switches on.
     */
    public final static int SORTTYPE_NICKNAME = 0;
    public final static int SORTTYPE_COMPANY = 1;
    public final static int SORTTYPE_TIME = 2;

    public Context mContext;
    public int sorttype;
    private Map<Integer, String> indexMap;

    public CardHolderAdapter(Context ctx, List<CardHolder> data) {
        super(data);
        this.mContext = ctx;
        sorttype = SORTTYPE_TIME;
        sortAndMap(sorttype);
    }

	/**
	 * Reorders mList in place and rebuilds indexMap from the new order. In the two pinyin modes
	 * every card needs a non-empty pinyin string, because its first char is read.
	 */
	private void sortAndMap(final int sortType){
        // sort key array for pageview
        Collections.sort(mList, new Comparator<CardHolder>() {
			@Override
			public int compare(CardHolder lhs, CardHolder rhs) {
				String h = "";
				String f = "";
				switch (sortType) {
				case SORTTYPE_NICKNAME:
					h = lhs.getPinyin_name();
					f = rhs.getPinyin_name();
					break;
				case SORTTYPE_COMPANY:
					h = lhs.getPinyin_company();
					f = rhs.getPinyin_company();
					break;
				// The operands are swapped here so that larger values sort first, and they are
				// compared as decimal strings rather than as numbers.
				case SORTTYPE_TIME:
					f = String.valueOf(lhs.getlastupdate());
					h = String.valueOf(rhs.getlastupdate());
					break;
				default:
					break;
				}
				
	            return h.compareTo(f);
			}
        });
		
        // 0x007f means no head char has been seen yet, so the first card always opens a group.
        char preHead = 0x007f;	// 未知的名字
        String preStr = "";		// 未知的时间
        // add a map for pageview
        if(indexMap == null){
        	// LinkedHashMap keeps insertion order, which here is ascending position.
        	indexMap = new LinkedHashMap<Integer, String>();
        }else{
        	indexMap.clear();
		}
		// map each first key to page
		if(sortType == SORTTYPE_TIME){
			for(int i = 0; i < mList.size(); i++){
				CardHolder item = mList.get(i);
				// Cards with equal date strings share one entry at the first of them: dates D1,
				// D1, D2 give {0: D1, 2: D2}.
				String dataStr = TimeUtils.secT2DateStr(item.getlastupdate());
				if (dataStr.equals(preStr)){
					continue;
				}else{
					indexMap.put(i, dataStr);
					preStr = dataStr;
				}
			}
		}else{
			for(int i = 0; i < mList.size(); i++){
				CardHolder card = mList.get(i);
				String py = null;
				if (sortType == SORTTYPE_NICKNAME)
					py = card.getPinyin_name();
				else if (sortType == SORTTYPE_COMPANY)
					py = card.getPinyin_company();
				char head = py.charAt(0);
				// Example: pinyin "an", "ao", "bo", "~x" gives {0: "a", 2: "b", 3: "#"}, since a
				// leading '~' is labeled "#".
				if (preHead == 0x007f){ // 0x007f
					if(head == '~'){ // '~'
						indexMap.put(i, "#");
					}else{
						indexMap.put(i, "" + head);
					}
				}else{
					if(preHead != head){
						if(head == '~'){ // '~'
							indexMap.put(i, "#");
						}else{
							indexMap.put(i, "" + head);
						}
					}
				}
				preHead = head;
			}
		}
    }

    @Override
    public BaseViewHolder<CardHolder> getHolder(int position) {
        return new CardHolderHolder(mContext, null, this);
    }

	@Override
	public Map<Integer, String> getIndexMap() {
		return indexMap;
	}

    public void setUserVisibleHint(boolean isVisibleToUser) {

    }

    /**
     * Re-sorts by the given mode and rebuilds the index map before the view redraws; the sorttype
     * field is not changed here.
     */
    public void notifyDataSetChanged(int sortType) {
    	sortAndMap(sortType);
        super.notifyDataSetChanged();
    }

    /**
     * 页面关闭时调用
     */
    public void onStop() {

    }

}
