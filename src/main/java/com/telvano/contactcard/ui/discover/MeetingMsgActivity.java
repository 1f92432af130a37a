/*
 * Shows the stored messages for one meeting, whose id arrives as the "mid" intent extra, and opens
 * web pages from them. onInited reads mid, wires the two buttons, then loads that meeting's
 * messages on a background pool and hands the list to the UI thread, where the adapter is built,
 * sorted and attached. The activity stays registered with EventBus from onCreateFrameLayoutView
 * until onDestroy, so code-20 events carrying a message for the same mid are appended to the live
 * list. Tapping a row, the meeting button or the ticket button starts WebViewLoginActivity with a
 * URL in the "loginUrl" extra.
 */
package com.telvano.contactcard.ui.discover;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.meeting.MeetingMsgBody;
import com.telvano.contactcard.dao.MeetingMsgDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.ui.exchange.base.ExchangeCardBaseActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MeetingMsgActivity extends ExchangeCardBaseActivity {

	/**
	 * Row layout handed to the adapter. The screen layout below is also inflated by
	 * MyMeetingActivity.
	 */
	private int resItem = R.layout.item_meeting_msg2;
	private int resInflate = R.layout.activity_meeting_msg;
	
	private ListView lv_items;
	private MeetingMsgAdapter adapter;
	
	/**
	 * Created in onInited before initView, so both the background load and the ticket button's
	 * click handler can use it.
	 */
	MeetingMsgDao meetingMsgDao;
	
	private Button btn_meeting;
	private Button btn_ticket;
	
	/**
	 * Meeting id from the launching intent. It is null when the extra is absent, and then the
	 * meeting button does nothing.
	 */
	private String mid;
	
	@Override
	public String setTitle() {
		return "会议消息";
	}
	@Override
	public View onCreateFrameLayoutView() {
		// Pairs with the unregister in onDestroy. Without it, onEventMainThread would never
		// receive events.
		EventBus.getDefault().register(this);
		return View.inflate(this, resInflate, null);
	}
	
	@Override
	public void onInited() {
		meetingMsgDao = DaoFactory.createDao(MeetingMsgDao.class);
		mid = getIntent().getStringExtra("mid");
		LogUtil.i("---mid = " + mid);
		initView();
		
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread. The list is captured as final so the UI runnable below
				// can use it.
				final List<MeetingMsgBody> list = meetingMsgDao.getMeetingMsgBodyListByMid(mid);
				int i = 0;
				LogUtil.i("---meetingMsgBody.size() = " + list.size());
				for(MeetingMsgBody meetingMsgBody : list){
					LogUtil.i("---meetingMsgBody[" + (i++) + "].toString() = " + meetingMsgBody.toString());
				}
				// Views and the adapter are touched only on the UI thread. adapter stays null
				// until this runs, which is why onEventMainThread checks it.
				CommonUtil.runOnUiThead(new Runnable() {
					@Override
					public void run() {
						lv_items = (ListView) findViewById(R.id.lv_items);
						adapter = new MeetingMsgAdapter(MeetingMsgActivity.this, resItem, list);
						// Sorts the list in place by msgtime before it is first shown.
						adapter.sortTime();
						lv_items.setAdapter(adapter);
        				lv_items.setVerticalScrollBarEnabled(false);
        				lv_items.setFastScrollEnabled(false);
        				//添加监听器
        				lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// position indexes the sorted list, so getItem returns the tapped
								// message. Rows without a url do nothing, which matches the
								// adapter hiding their link area.
								MeetingMsgBody meetingMsgBody = (MeetingMsgBody) adapter.getItem(position);
								String url = meetingMsgBody.getUrl();
								if(!TextUtils.isEmpty(url)){
									Intent intent = new Intent(MeetingMsgActivity.this, WebViewLoginActivity.class);
//				    				传入的url
									intent.putExtra("loginUrl", url);
//				    				传入的类型
									intent.putExtra("key_card_type", 3);
									startActivity(intent);
								}
							}
						});
					}
				});
			}
		});
	}
	@Override
	protected void onDestroy() {
		// EventBus keeps a reference to registered subscribers, so this releases the finished
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	/**
	 *返回 
	 */
	@Override
	public void onGoBack() {
		super.onGoBack();
		finish();
	}
	/**
	 * 全局监听器
	 */
	public void onEventMainThread(MessageEvent event){
		// Only code 20 for this meeting is handled. Events that arrive before the list has loaded
		// are dropped because adapter is still null.
		if(event.code == 20){
			MeetingMsgBody meetingMsgBody = event.getMeetingMsgBody();
			if(meetingMsgBody != null && adapter != null && TextUtils.equals(mid, meetingMsgBody.getMeetingid())){
				adapter.addMeetingMsgBody(meetingMsgBody);
			}
		}
	}
	
	public void initView() {
		btn_meeting = (Button) findViewById(R.id.btn_meeting);
		btn_meeting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!TextUtils.isEmpty(mid)){
					// The URL is a fixed news-list page with mid appended as the last path
					// segment.
					String url = "https://hyt.meetings.example/news/news-list/" + mid;
					Intent intent = new Intent(MeetingMsgActivity.this, WebViewLoginActivity.class);
//    				传入的url
					intent.putExtra("loginUrl", url);
//    				传入的类型
					intent.putExtra("key_card_type", 3);
					startActivity(intent);
				}
			}
		});
		btn_ticket = (Button) findViewById(R.id.btn_ticket);
		btn_ticket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Looks up a url among this meeting's stored messages of msgtype "2". A null or
				// empty result makes the button do nothing. Unlike the other two launches, no
				// key_card_type extra is sent.
				String url = meetingMsgDao.getMeetingMsgBodyListByMidAndMsgtype(mid,"2");
				if(!TextUtils.isEmpty(url)){
					Intent intent = new Intent(MeetingMsgActivity.this, WebViewLoginActivity.class);
//    				传入的url
					intent.putExtra("loginUrl", url);
					startActivity(intent);
				}
			}
		});
	}
}
