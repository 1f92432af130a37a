/*
 * Shows a list of Remark entries, each either text or an image loaded by ImageUtils.displayImage,
 * with its last-update time below. getView hides both content views and then shows the one that
 * matches the remark's type. The add, update and delete methods change the shared list or its
 * Remark objects. Each of them calls notifyDataSetChanged itself.
 */
package com.telvano.contactcard.ui.cardholder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Remark;
import com.telvano.contactcard.utils.ImageUtils;

import java.util.List;

public class RemarkAdapter extends BaseAdapter{

	private Context context;
	private List<Remark> remarks;
	/**
	 * Row layout inflated for new views; it must provide iv_remark, tv_remark and tv_lastupdate.
	 */
	private int res;
	
	public RemarkAdapter(Context context, List<Remark> remarks, int res){
		this.context=context;
		this.remarks=remarks;
		this.res=res;
	}
	
	@Override
	public int getCount() {
		return remarks.size();
	}

	@Override
	public Object getItem(int position) {
		return remarks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Remark remark = remarks.get(position);
		String data = remark.getData();
		int type = remark.getType();
		String lastupdate =remark.getLastupdate() ;
		
		View view;
		ViewHolder vh;
		if(convertView==null){
			view=View.inflate(context, res, null);
			vh=new ViewHolder();

			vh.imageview=(ImageView) view.findViewById(R.id.iv_remark);
			vh.textview=(TextView) view.findViewById(R.id.tv_remark);
			vh.tv_lastupdate=(TextView) view.findViewById(R.id.tv_lastupdate);

			// These holder fields are set only when a view is first inflated. A recycled view
			// keeps the type and data of the row it was created for, not those of the row now
			// bound.
			vh.setType(type);
			vh.setData(data);

			view.setTag(vh);
		}else{
			view=convertView;
			vh=(ViewHolder) view.getTag();
		}
		
		// Type 1 shows data as text, and type 2 treats data as an image source for ImageUtils. Any
		// other type leaves the recycled view's visibility and time text as they were.
		if(type==1){
			// Hiding both views first means a view recycled from the other type never shows text
			// and image together.
			hideViews(vh);
			vh.textview.setVisibility(view.VISIBLE);
			vh.textview.setText(data);
			vh.tv_lastupdate.setText(lastupdate);
		}else if(type==2){
			hideViews(vh);
			vh.imageview.setVisibility(view.VISIBLE);
			ImageUtils.displayImage(data, vh.imageview);
			vh.tv_lastupdate.setText(lastupdate);
		}
		
		return view;
	}
	
	private void hideViews(ViewHolder vh){
		vh.imageview.setVisibility(View.GONE);
		vh.textview.setVisibility(View.GONE);
	}
	
	public class ViewHolder{
		public ImageView imageview;
		public TextView textview;
		public TextView tv_lastupdate;

		public int type;
		public String data;
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getData() {
			return data;
		}
		public void setData(String data) {
			this.data = data;
		}
	}

	public void addRemark(Remark remark){
        remarks.add(remark);
        notifyDataSetChanged();
    }

    /**
     * Edits the Remark object at that position in place rather than replacing it, then redraws.
     */
    public void updateRemark(int position, String data, String lastupdate){
        Remark remark = remarks.get(position);
        remark.setData(data);
        remark.setLastupdate(lastupdate);
        notifyDataSetChanged();
    }

    /**
     * remove(Object) takes out the first element equal to the one at position.
     */
    public void deleteRemark(int position){
        Remark remark = remarks.get(position);
        remarks.remove(remark);
        notifyDataSetChanged();
    }
}
