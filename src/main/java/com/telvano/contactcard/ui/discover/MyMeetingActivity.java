/*
 * Lists the user's saved meetings and lets one be opened or deleted. onInited hides the button bar
 * of the shared layout, loads all meetings from MyMeetingDao on a background pool, and on the UI
 * thread attaches a MyMeetingAdapter, which sorts them. A tap opens MeetingMsgActivity with the
 * meeting's mid. A long press shows a context menu whose single 删除 item removes the meeting and
 * its messages from both DAOs and from the adapter.
 */
package com.telvano.contactcard.ui.discover;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.meeting.Meeting;
import com.telvano.contactcard.dao.MeetingMsgDao;
import com.telvano.contactcard.dao.MyMeetingDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.exchange.base.ExchangeCardBaseActivity;
import com.telvano.contactcard.utils.CommonUtil;

import java.util.List;

public class MyMeetingActivity extends ExchangeCardBaseActivity {

	private int resItem = R.layout.item_my_meeting2;
	private int resInflate = R.layout.activity_meeting_msg;
	
	private ListView lv_items;
	private MyMeetingAdapter adapter;
	
	@Override
	public String setTitle() {
		return "我的会议";
	}
	@Override
	public View onCreateFrameLayoutView() {
		return View.inflate(this, resInflate, null);
	}
	
	@Override
	public void onInited() {
		// This screen reuses activity_meeting_msg, so the ll_btn bar and the v_btn view it does
		// not use are hidden.
		findViewById(R.id.ll_btn).setVisibility(View.GONE);  
		findViewById(R.id.v_btn).setVisibility(View.GONE);
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {
			@Override
			public void run() {
				MyMeetingDao myMeetingDao = DaoFactory.createDao(MyMeetingDao.class);
				final List<Meeting> list = myMeetingDao.getAllMyMeeting();
				CommonUtil.runOnUiThead(new Runnable() {
					@Override
					public void run() {
						lv_items = (ListView) findViewById(R.id.lv_items);
						// Registered only after lv_items is found, so long presses on rows build
						// the context menu below.
						registerForContextMenu(lv_items);
						adapter = new MyMeetingAdapter(MyMeetingActivity.this, resItem, list);
						lv_items.setAdapter(adapter);
						lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
								// position indexes the adapter's sorted list, so getItem yields
								// the tapped meeting.
								Meeting meeting = (Meeting) adapter.getItem(position);
								String mid = meeting.getMid();
								Intent intent = new Intent(MyMeetingActivity.this, MeetingMsgActivity.class);
								intent.putExtra("mid", mid);
								startActivity(intent);
							}
						});
					}
				});
			}
		});
	}
	
	@Override
	public void onGoBack() {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Group 0, item id 1, order 0. onContextItemSelected matches on item id 1.
		menu.add(0, 1, 0, "删除");
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// ListView supplies an AdapterContextMenuInfo whose position is the long-pressed row.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = menuInfo.position;
		switch (item.getItemId()) {
		case 1:
			// adapter is null until the background load finishes, so a delete chosen before then
			// does nothing.
			if(adapter != null){
				MyMeetingDao myMeetingDao = DaoFactory.createDao(MyMeetingDao.class);
				MeetingMsgDao meetingMsgDao = DaoFactory.createDao(MeetingMsgDao.class);
				Meeting meeting = (Meeting) adapter.getItem(position);
				String mid = meeting.getMid();
				// Removes the meeting row, then every stored message with that mid. The in-memory
				// list is updated last.
				myMeetingDao.deleteMyMeetingByMid(mid);
				meetingMsgDao.deleteMeetingMsgByMid(mid);
				adapter.deleteItem(meeting);
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
}
