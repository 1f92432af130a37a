/*
 * ListView adapter for saved meetings, backed by the caller's list, which the constructor sorts in
 * place by descending start-time string. getView reuses rows through MyMeetingViewHolder and fills
 * in the title, address, formatted start time and an optional cover image. deleteItem removes a
 * meeting from the list and refreshes the view. MyMeetingActivity deletes the stored copy itself.
 */
package com.telvano.contactcard.ui.discover;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.meeting.Meeting;
import com.telvano.contactcard.utils.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MyMeetingAdapter extends BaseAdapter {
	private Context context;
	private int res;
	private List<Meeting> list;
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public MyMeetingAdapter(Context context, int res, List<Meeting> list){
		this.context = context;
		this.res = res;
		this.list = list;
		// Sorting in the constructor means any list handed in is reordered before the first
		// getView.
		sortTime();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after a deletion.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		MyMeetingViewHolder vh;
		Meeting meeting = list.get(position);
		
		String meetingName = meeting.getMeetingname();
		String meetingAddress = meeting.getMeetingaddress();
		String meetingcoverurl = meeting.getMeetingcoverurl();
		meeting.getMid();
		// starttime is read as seconds and scaled by 1000 for Date. It is parsed before the row
		// view is chosen, so a null or non-numeric value throws from Long.parseLong on every bind
		// of that row.
		String date = sdf.format(new Date(Long.parseLong(meeting.getStarttime()) * 1000));//时间格式转换
		
		// A recycled convertView already carries its holder in its tag, so findViewById runs only
		// for new rows.
		if(convertView == null){
			view = View.inflate(context, res, null);
			vh = new MyMeetingViewHolder();
			vh.tv_title = (TextView) view.findViewById(R.id.tv_title);
			vh.tv_address = (TextView) view.findViewById(R.id.tv_address);
			vh.tv_date = (TextView) view.findViewById(R.id.tv_date);
			vh.iv_coverurl = (ImageView) view.findViewById(R.id.iv_coverurl);
			view.setTag(vh);
		}else{
			view = convertView;
			vh = (MyMeetingViewHolder) view.getTag();
		}
		
		// Texts are always set, to "" when missing, so recycled rows never keep the previous
		// meeting's values.
		if(!TextUtils.isEmpty(meetingName)){
			vh.tv_title.setText(meetingName);
		}else{
			vh.tv_title.setText("");
		}
		if(!TextUtils.isEmpty(meetingAddress)){
			vh.tv_address.setText(meetingAddress);
		}else{
			vh.tv_address.setText("");
		}
		
		if(!TextUtils.isEmpty(date)){
			vh.tv_date.setText(date);
		}else{
			vh.tv_date.setText("");
		}
		
		// The image view is hidden, not cleared, when the meeting has no cover.
		if(!TextUtils.isEmpty(meetingcoverurl)){
			vh.iv_coverurl.setVisibility(View.VISIBLE);
			ImageUtils.displayImage(meetingcoverurl, vh.iv_coverurl);
		}else{
			vh.iv_coverurl.setVisibility(View.GONE);
		}
		
		return view;
	}
	/**
	 * 根据Starttime大小降序排列
	 */
	private void sortTime(){
		Collections.sort(list, new Comparator<Meeting>() {
			@Override
			public int compare(Meeting lhs, Meeting rhs) {
				String str1 = String.valueOf(lhs.getStarttime());
				String str2 = String.valueOf(rhs.getStarttime());
				// The arguments are swapped for descending order, so "1700000060" comes before
				// "1700000000".
				return str2.compareTo(str1);
			}
		});
		notifyDataSetChanged();
	}
	
	public class MyMeetingViewHolder{
		TextView tv_title;
		TextView tv_address;
		TextView tv_date;
		ImageView iv_coverurl;
	}
	/**
	 * 删除对应item
	 * @param meeting
	 */
	public void deleteItem(Meeting meeting){
		// Removes the first element equal to meeting. MyMeetingActivity passes the object it got
		// from getItem, and calls notifyDataSetChanged again afterwards.
		list.remove(meeting);
		notifyDataSetChanged();
	}
}
