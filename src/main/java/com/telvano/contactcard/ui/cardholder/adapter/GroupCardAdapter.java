/*
 * Shows GroupCard names, each with a flag icon that reflects the card's status. getView reuses
 * recycled row views through a ViewHolder kept in the view's tag. setFlagStatus writes the status
 * into the GroupCard held in the list and then refreshes. As a result, the list returned by
 * getGroupCardList carries the current flags.
 */
package com.telvano.contactcard.ui.cardholder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.GroupCard;

import java.util.List;

public class GroupCardAdapter extends BaseAdapter {
    private List<GroupCard> list;
	private Context context;
	/**
	 * This layout resource is inflated for each new row. It must contain tv_remind_addman_name and
	 * iv_remind_addman_check; otherwise findViewById leaves the holder fields null.
	 */
	private int res;

	public GroupCardAdapter(Context context,int res,List<GroupCard> list) {
		this.context=context;
		this.res=res;
		this.list=list;
	}

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupCard groupCard = list.get(position);
		String name = groupCard.getName();
		boolean status = groupCard.getStatus();
		View view;
		ViewHolder vh;
		// A non-null convertView was built by this method, so its tag is always a ViewHolder.
		if (convertView == null) {
			view = View.inflate(context, res, null);
			vh=new ViewHolder();
			vh.tv_name=(TextView) view.findViewById(R.id.tv_remind_addman_name);
			vh.iv_flag = (ImageView) view.findViewById(R.id.iv_remind_addman_check);
			view.setTag(vh);
		} else {
			view=convertView;
			vh = (ViewHolder) view.getTag();
		}
		vh.tv_name.setText(name);
		// Both visibility states are set on every bind, because a recycled view may still show
		// another row's state. INVISIBLE keeps the icon's space.
		if(!status){
			vh.iv_flag.setVisibility(View.INVISIBLE);
		}else if(status){
			vh.iv_flag.setVisibility(View.VISIBLE);
		}
		return view;
	}

	class ViewHolder {
		public TextView tv_name;//姓名
		public ImageView iv_flag;//状态
	}
	public boolean getFlagStatus(int position){
		GroupCard groupCard = list.get(position);
		return groupCard.getStatus();
	}
	/**
	 * Changes the GroupCard object itself, so any other holder of the same list sees the new
	 * status.
	 */
	public void setFlagStatus(int position, boolean flag){
		GroupCard groupCard = list.get(position);
		groupCard.setStatus(flag);
		this.notifyDataSetChanged();
	}
	public List<GroupCard> getGroupCardList(){
		return list;
	}
}
