/*
 * Shows label/value rows, each given as a map with the keys "field", "field_value" and
 * "visibility". Every bind sets both texts and hides the icon. The icon is shown again only for
 * three specific labels whose visibility is 1. For one of those labels, a non-empty value is
 * replaced by a fixed text. addItemList appends to the list passed in and refreshes.
 */
package com.telvano.contactcard.ui.cardholder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.adapter.DefaultAdapter;
import com.telvano.contactcard.holder.BaseViewHolder;

import java.util.List;
import java.util.Map;

public class CardHolderEditAdapter extends DefaultAdapter<Map<String,Object>> {
	private Context mContext;
    /**
     * This is the same reference handed to super, so getItemList returns the caller's list and
     * addItemList appends to it.
     */
    private List<Map<String, Object>> list;

	public CardHolderEditAdapter(Context aContext, List<Map<String, Object>> list) {
		super(list);
		mContext = aContext;
		this.list = list;
	}

	@Override
	public BaseViewHolder<Map<String,Object>> getHolder(int arg0) {
		return new BaseViewHolder<Map<String,Object>>(mContext) {
			public TextView tv_field;
			public TextView tv_field_value;
			private ImageView iv_value;

			@Override
			public View initView() {
				View view = View.inflate(mContext, R.layout.item_ll_field_view, null);
				tv_field = (TextView) view.findViewById(R.id.tv_field);
				tv_field_value = (TextView) view.findViewById(R.id.tv_field_value);
				iv_value = (ImageView) view.findViewById(R.id.iv_value);
				return view;
			}

			@Override
			public void showData(int count, int position,
					Map<String, Object> data) {
				String field = (String) data.get("field");
				String field_value = (String) data.get("field_value");
				// The casts and unboxing assume every map carries a String "field" and an Integer
				// "visibility". A missing visibility throws NullPointerException here, and a
				// missing field throws it at the equals check below.
				int visibility = (Integer) data.get("visibility");
				//关闭，0；展开，1
				iv_value.setVisibility(View.INVISIBLE);
				tv_field.setText(field);
				tv_field_value.setText(field_value);
				if (field.equals("备注") || field.equals("分组")) {
					if (visibility == 1) {
						iv_value.setVisibility(View.VISIBLE);
					}
				}else if (field.equals("商务展示")) {
					if (visibility == 1) {
						iv_value.setVisibility(View.VISIBLE);
					}
					if (!TextUtils.isEmpty(field_value)) {
						tv_field_value.setText("已设置商务秀");
					}
				}
			}

		};
	}


    public List<Map<String, Object>> getItemList() {
    	return list;
	}

	public void addItemList(Map<String, Object> map) {
		this.list.add(map);
		this.notifyDataSetChanged();
	}

}
