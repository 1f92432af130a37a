/*
 * Builds the discover tab as a list whose row positions decide which screen a tap opens: business
 * show, QR scan, card recognition through the camera, reminders and, when present, the meeting
 * list. The rows live in one list field that getItemList fills when the view is created and that
 * EventBus meeting events later grow or shrink, with the adapter notified after each change. A
 * CardImageHelper handed in through initImageHelper is passed on to the camera screen for card
 * recognition.
 */
package com.telvano.contactcard.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.adapter.DiscoverListAdapter;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.TextAndImageBean;
import com.telvano.contactcard.bean.meeting.Meeting;
import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.ui.addcardinfo.CardImageHelper;
import com.telvano.contactcard.ui.discover.MyMeetingActivity;
import com.telvano.contactcard.ui.evenmore.yzx.web.YzxShowActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.ui.qrcode.CaptureSettingActivity;
import com.telvano.contactcard.ui.remind.RemindActivity;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.ShadowUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.camera.CameraUtil;
import com.telvano.contactcard.utils.permission.RxPermissionUtil;
import com.telvano.contactcard.view.badgeview.BGABadgeTextView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Home tab of the discover list. Rows 0 to 3 are fixed, and row 4 ("我的会议") appears only while a
 * meeting list has arrived over EventBus.
 */
public class DiscoverFragment extends Fragment implements AdapterView.OnItemClickListener {

	public ListView mListView;
	public BGABadgeTextView tv_red_circle;
	/**
	 * Kept as one instance so the meeting row appended is the same object each time; removal takes
	 * the last entry by index rather than matching this object.
	 */
	private TextAndImageBean myMeetingItem = new TextAndImageBean(R.drawable.icon_my_meeting, "我的会议");
	private List<TextAndImageBean> list = new ArrayList<TextAndImageBean>();
	private DiscoverListAdapter adapter;
	private CardImageHelper cardImageHelper;
	/**
	 * Holds the last meeting list received with code 19, for row 4 to hand to MyMeetingActivity;
	 * it is null when no list has come or the last event carried none.
	 */
	private ArrayList<Meeting> meetingList;

	public static DiscoverFragment newInstance() {
		DiscoverFragment newFragment = new DiscoverFragment();
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Paired with unregister in onDestroy; between the two, each code 19 event can change the
		// row list and the adapter.
		EventBus.getDefault().register(this);
		View view = inflater.inflate(R.layout.fragment_discover, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		mListView = (ListView) view.findViewById(R.id.lv_discover);
		mListView.setDivider(null);
		mListView.setVerticalScrollBarEnabled(false);
		List<TextAndImageBean> itemList = getItemList();
		adapter = new DiscoverListAdapter(getActivity(), itemList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		//设置阴影
		View view_shadow = view.findViewById(R.id.view_shadow);
		ShadowUtils.setShadowBottom(getActivity(), view_shadow);
	}

	/**
	 * Appends to the shared field, which the meeting event also edits. The order here fixes the
	 * positions handled in onItemClick, and the size of 4 is what onEventMainThread checks before
	 * adding row 4.
	 */
	private List<TextAndImageBean> getItemList() {

		list.add(new TextAndImageBean(R.drawable.icon_yzx, "商务秀"));
		list.add(new TextAndImageBean(R.drawable.icon_scan, "扫一扫"));
		list.add(new TextAndImageBean(R.drawable.icon_ocr, "名片识别"));
		list.add(new TextAndImageBean(R.drawable.icon_remind, "提醒"));
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		switch (position) {
		case 0:
			// Row 0's tag holds the adapter's ViewHolder, so its red dot is hidden directly
			// without rebuilding the list.
			DiscoverListAdapter.ViewHolder viewHolder = (DiscoverListAdapter.ViewHolder) view.getTag();
			viewHolder.iv_dot.setVisibility(View.GONE);
		    ((MainActivity)getActivity()).rbDiscovery.hiddenBadge();
           	// Storing false under "is_show_yzx_dot" records the dismissal, together with the tab
           	// badge hidden on the host, which must be a MainActivity for the cast above.
           	ConfigPreUtil.setBoolean(getActivity(),"is_show_yzx_dot",false);
			startActivity(new Intent(getActivity(), YzxShowActivity.class));
			break;
		case 1: //扫二维码
			Intent intent = new Intent(getActivity(), CaptureSettingActivity.class);
			startActivity(intent);
			break;
		case 2: // ocr
			// From API 23 camera and contacts access are granted at run time, so capture starts
			// only in reqSuccess; older versions start at once with the same path and card type 0.
			if(Build.VERSION.SDK_INT >= 23) {
				RxPermissionUtil.getInstance().setActivity(getActivity()).requestPermission(new RxPermissionUtil.PermissionEnd() {
					@Override
					public void reqSuccess() {
						String img_path = DirectoryContances.SD_CARD_CROP_PATH + createPhotoFileName();
						int cardtype = 0;
						CameraUtil.takePreviewActivity(getActivity(), img_path, cardtype, cardImageHelper);
					}
					@Override
					public void reqFail() {
						ToastUtils.show("相机权限已被禁止！");
					}
				}, android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.CAMERA);
			}else {
				String img_path = DirectoryContances.SD_CARD_CROP_PATH + createPhotoFileName();
				int cardtype = 0;
				CameraUtil.takePreviewActivity(getActivity(), img_path, cardtype, cardImageHelper);
			}
			break;
		case 3: // 提醒
			startActivity(new Intent(getActivity(), RemindActivity.class));
			break;
		case 4: // 我的会议
			Intent intent1 = new Intent(getActivity(),MyMeetingActivity.class);
			// meetingList is null whenever row 4 is absent, so this row is only reachable with the
			// list last received.
			intent1.putParcelableArrayListExtra("meetingList",meetingList);
			startActivity(intent1);
			break;
		}
	}

	/**
	 * 创建图片文件的名字,系统时间来格式化，因为这样才保证图片的名字唯一
	 */
	@SuppressLint("SimpleDateFormat")
	public static String createPhotoFileName() {
		// Gives names of "IMG_", eight date digits, an underscore, six digits of 24-hour time and
		// ".jpg"; the quotes keep IMG literal, and two calls within the same second return the
		// same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	/**
	 * Only code 19 is handled. A non-null list adds the meeting row once (4 to 5 rows); a null
	 * list removes it (5 to 4). Any other size is left unchanged.
	 */
	public void onEventMainThread(MessageEvent event) {
		// EventBus delivers this method on the main thread, which lets the adapter be notified
		// directly here. Events with any other code leave the rows and meetingList untouched.
		if (event.code == 19) {
			meetingList = (ArrayList<Meeting>) event.getMeetingList();
			if(meetingList != null){
				if(list.size() == 4){
					list.add(myMeetingItem);
					adapter.notifyDataSetChanged();
				}
			}else{
				if(list.size() == 5){
					list.remove(list.size()-1);
					meetingList = null;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Needs to be called before a tap on row 2; until then the camera screen receives a null
	 * helper.
	 */
	public void initImageHelper(CardImageHelper cardImageHelper) {
		this.cardImageHelper = cardImageHelper;
	}

}
