/*
 * ListView adapter that renders a meeting's messages from a list it shares with its caller,
 * without copying it. getView inflates a row once, caches its views in a MeetingMsgViewHolder and
 * rebinds them for each message. It hides the title, the link area and the cover image when their
 * values are empty. sortTime orders the list by msgtime and addMeetingMsgBody appends to it. Both
 * call notifyDataSetChanged so the ListView redraws.
 */
package com.telvano.contactcard.ui.discover;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.meeting.MeetingMsgBody;
import com.telvano.contactcard.utils.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MeetingMsgAdapter extends BaseAdapter {
	private Context context;
	private int res;
	private List<MeetingMsgBody> list;
	
	/**
	 * One formatter per adapter. Sharing it is fine because ListView calls getView only on the UI
	 * thread.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public MeetingMsgAdapter(Context context, int res, List<MeetingMsgBody> list){
		this.context = context;
		this.res = res;
		this.list = list;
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
		// The position doubles as the id, so ids shift when the list is re-sorted or grows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		MeetingMsgViewHolder vh;
		MeetingMsgBody meetingMsgBody = list.get(position);
		// A recycled convertView already carries its holder in its tag, so findViewById runs only
		// for newly inflated rows.
		if(convertView == null){
			view = View.inflate(context, res, null);
			vh = new MeetingMsgViewHolder();
			vh.tv_title = (TextView) view.findViewById(R.id.tv_title);
			vh.tv_date = (TextView) view.findViewById(R.id.tv_date);
			vh.tv_text = (TextView) view.findViewById(R.id.tv_text);
			vh.iv_coverurl = (ImageView) view.findViewById(R.id.iv_coverurl);
			vh.v_line = view.findViewById(R.id.v_line);
			vh.rl_see = (RelativeLayout) view.findViewById(R.id.rl_see);
			view.setTag(vh);
		}else{
			view = convertView;
			vh = (MeetingMsgViewHolder) view.getTag();
		}
		
		String title = meetingMsgBody.getTitle();
		// msgtime is parsed as seconds and multiplied by 1000 for Date. For example, "1700000000"
		// becomes 1700000000000 ms. A null or non-numeric msgtime throws from Long.parseLong.
		String date = sdf.format(new Date(Long.parseLong(meetingMsgBody.getMsgtime()) * 1000));
		String text = meetingMsgBody.getMsg();
		String url = meetingMsgBody.getUrl();
		String coverurl = meetingMsgBody.getCoverurl();
		
		// Visibility is set in both branches because a recycled row may still show the previous
		// message's state.
		if(TextUtils.isEmpty(title)){
			vh.tv_title.setVisibility(View.GONE);
		}else{
			vh.tv_title.setText(title);
			vh.tv_title.setVisibility(View.VISIBLE);
		}
		
		if(TextUtils.isEmpty(url)){
			vh.v_line.setVisibility(View.GONE);
			vh.rl_see.setVisibility(View.GONE);
		}else{
			vh.v_line.setVisibility(View.VISIBLE);
			vh.rl_see.setVisibility(View.VISIBLE);
		}
		
		if(!TextUtils.isEmpty(date)){
			vh.tv_date.setText(date);
		}else{
			vh.tv_date.setText("");
		}
		
		if(!TextUtils.isEmpty(text)){
			vh.tv_text.setText(text);
		}else{
			vh.tv_text.setText("");
		}
		
		// The image view is hidden, not cleared, when the message has no cover.
		if(!TextUtils.isEmpty(coverurl)){
			vh.iv_coverurl.setVisibility(View.VISIBLE);
			ImageUtils.displayImage(coverurl, vh.iv_coverurl);
		}else{
			vh.iv_coverurl.setVisibility(View.GONE);
		}
		
		return view;
	}
	/**
	 * 根据时间排序list，升序排列
	 */
	public void sortTime(){
		Collections.sort(list,new Comparator<MeetingMsgBody>() {
			@Override
			public int compare(MeetingMsgBody lhs, MeetingMsgBody rhs) {
				String str1 = lhs.getMsgtime();
				String str2 = rhs.getMsgtime();
				// Plain string comparison in ascending order, so "1700000000" sorts before
				// "1700000060" and the oldest message comes first.
				return str1.compareTo(str2);
			}
		});
		notifyDataSetChanged();
	}
	/**
	 * 添加一条消息并刷新列表
	 * @param meetingMsgBody
	 */
	public void addMeetingMsgBody(MeetingMsgBody meetingMsgBody){
		// Appends at the end without re-sorting. The list is the caller's, so the caller sees the
		// new element too.
		list.add(meetingMsgBody);
		notifyDataSetChanged();
	}
	
	/**
	 * Views of one row, found once at inflation and stored in the row's tag.
	 */
	public class MeetingMsgViewHolder{
		TextView tv_title;
		TextView tv_date;
		TextView tv_text;
		ImageView iv_coverurl;
		View v_line;
		RelativeLayout rl_see;
	}
}
