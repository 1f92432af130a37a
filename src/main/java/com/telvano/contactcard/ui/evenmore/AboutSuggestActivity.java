/*
 * Shows the user's feedback history as a list and lets them send new feedback. Database reads
 * through FeedBackDao run on a short thread pool and are handed to the UI thread. setListView
 * builds the adapter and keeps its backing list in mList, which later updates change directly.
 * Sending stores the entry locally, pushes it as a JSON message over XMPP and appends it to the
 * list. An EventBus event with code 9 reloads the whole list; registration happens in onCreate and
 * unregistration in onDestroy.
 */
package com.telvano.contactcard.ui.evenmore;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.adapter.DefaultAdapter;
import com.telvano.contactcard.bean.FeedBackBean;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.dao.FeedBackDao;
import com.telvano.contactcard.global.UrlConstants;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.service.XMPPService;
import com.telvano.contactcard.ui.evenmore.base.EvenMoreBaseActivity;
import com.telvano.contactcard.ui.evenmore.holder.FeedBackItemHolder;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.UpdateVersionUtils;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多界面二级页面
 */
public class AboutSuggestActivity extends EvenMoreBaseActivity{
	private ListView lv_show_feedback;
	private EditText et_input_feedback;
	private Button btn_send_feedback;
	private DefaultAdapter<FeedBackBean> adapter ;
	/**
	 * This is the adapter's own list object, taken from getmList, so adding to or clearing it and
	 * then calling notifyDataSetChanged updates the screen.
	 */
	private List<FeedBackBean> mList;
	/**
	 * Holds the most recent list loaded from the database, handed from the pool thread to
	 * setListView on the UI thread.
	 */
	protected List<FeedBackBean> finalBean;
	
	@Override
	public String setTitle() {
		return "意见反馈";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onContentViewUnSeted() {
		// requestFeature throws once content has been added to the window, so this hook has to run
		// before the content view is set.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
	}
	@Override
	public View onCreateFrameLayoutView() {
		View view = View.inflate(AboutSuggestActivity.this, R.layout.activity_evenmore_about_suggest, null);
		lv_show_feedback = (ListView) view.findViewById(R.id.lv_show_feedback);
		et_input_feedback = (EditText) view.findViewById(R.id.et_input_feedback);
		btn_send_feedback = (Button) view.findViewById(R.id.btn_send_feedback);
		// Clicks reach this activity's onClick, which calls the base class handler first and then
		// checks the send button.
		btn_send_feedback.setOnClickListener(this);		return view;
	}
	
//	获取数据库中的刷新数据
	public void onEventMainThread(MessageEvent event) {
		// Only event code 9 reloads. The list is read on a pool thread, and the adapter's list
		// is refilled on the UI thread.
		if(event.code == 9){
			ThreadManager.getInstance().createShortPool().execute(new Runnable() {
				@Override
				public void run() {
					ArrayList<FeedBackBean> bean = initData();
					final List<FeedBackBean> newBean = new ArrayList<FeedBackBean>();
					for (FeedBackBean fbb : bean) {
						fbb = setIsShowTime(fbb.getId(), fbb);
						newBean.add(fbb);
					}
					CommonUtil.runOnUiThead(new Runnable() {//更新UI线程
						@Override
						public void run() {
							// If the initial load has not built the adapter yet, this reload
							// builds it instead of touching mList, which is still unset.
							if (adapter == null) {
								finalBean = newBean;
								setListView(finalBean);
								return;
							}
							mList.clear();
							mList.addAll(newBean);
							adapter.notifyDataSetChanged();
						}
					});
				}
			});
		}
	}
	
	@Override
	public void onInited() {
		// Keeps the soft keyboard hidden when the screen opens.
		closeKeyBoard();
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<FeedBackBean> bean = initData();
				List<FeedBackBean> newBean = new ArrayList<FeedBackBean>();
				for (FeedBackBean fbb : bean) {
					// Each stored entry gets its show-time flag from its database id before it is
					// displayed.
					fbb = setIsShowTime(fbb.getId(), fbb);
					newBean.add(fbb);
				}
				finalBean = newBean;
				CommonUtil.runOnUiThead(new Runnable() {//正在的UI函数
					@Override
					public void run() {
						setListView(finalBean);
					}
				});
			}
		});
	}
	
	/**
	 * Returns what FeedBackDao.getAllFeedBackBean gives, and both callers iterate the result
	 * directly without a null check.
	 */
	private ArrayList<FeedBackBean> initData() {
		ArrayList<FeedBackBean> mList = new ArrayList<FeedBackBean>();
		FeedBackDao fbDao = DaoFactory.createDao(FeedBackDao.class);
		return fbDao.getAllFeedBackBean();
	}

	private void setListView(List<FeedBackBean> list){
		lv_show_feedback.setDivider(null);
		lv_show_feedback.setVerticalScrollBarEnabled(true);
		adapter = new DefaultAdapter<FeedBackBean>(list) {
			@Override
			public BaseViewHolder<FeedBackBean> getHolder(int postion) {
				return new FeedBackItemHolder(AboutSuggestActivity.this);
			}
		};
		mList = adapter.getmList();
		lv_show_feedback.setAdapter(adapter);
		// Jumps to the last row so the newest feedback is in view.
		lv_show_feedback.setSelection(adapter.getCount()-1);
	}
	
	@Override
	public void onBack() {
		finish();
	}
	
	private void closeKeyBoard(){
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_send_feedback:
			// The text is trimmed, so input made only of spaces counts as empty and gets the
			// prompt toast.
			final String etStr = et_input_feedback.getText().toString().trim();
			if(!TextUtils.isEmpty(etStr)){//判断输入框中是否有值
				ThreadManager.getInstance().createShortPool().execute(new Runnable() {
					@Override
					public void run() {
						FeedBackDao fbDao = DaoFactory.createDao(FeedBackDao.class);
			            // The bean starts with id 0 and a timestamp in seconds; the id returned by
			            // addFeedBack decides its show-time flag.
			            final FeedBackBean fbb = new FeedBackBean(0, new Date().getTime()/1000, etStr);
						final long id = fbDao.addFeedBack(fbb);//获取数据库返回的ID
						LogUtil.i("添加成功!! 反馈:id = " + id);
						// The return value can be ignored because setIsShowTime changes fbb in
						// place.
						setIsShowTime(id, fbb);//判断是否显示时间
						final FeedBackBean runFbb = fbb;//在线程中使用，改变fbb值，需要将fbb在此赋值
						// This runs on the pool thread, so sendFeedBack switches to the UI thread
						// itself for its failure toast.
						sendFeedBack(etStr);//发送反馈消息
						CommonUtil.runOnUiThead(new Runnable() {//正在的UI函数
							@Override
							public void run() {
								et_input_feedback.setText("");
								// The entry is appended only once the list has been built;
								// otherwise it is already in the database and appears on the next
								// load.
								if (mList == null || adapter == null) {
									return;
								}
								mList.add(runFbb);
								adapter.notifyDataSetChanged();
								lv_show_feedback.setSelection(adapter.getCount()-1);
							}
						});
					}
				});
			} else {
				ToastUtils.show("请输入内容!");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends one XMPP message with subject "111" and a JSON body of SDK level, version name, the
	 * part of the XMPP username before "@" ("u1@host" gives "u1") and the feedback text.
	 */
	private void sendFeedBack(String etStr) {
		JSONObject js2 = new JSONObject();
		try {
			js2.put("device", Build.VERSION.SDK+"");
			js2.put("version", UpdateVersionUtils.getVerName(this)+"");
			js2.put("fromuser", XMPPHelper.getInstance().getUsername().split("@")[0]);
			js2.put("msg", etStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json2 = js2.toString();
		final Message message2 = new Message();
		message2.setSubject("111");
		message2.setBody(json2);
		// When MainActivity has no binder the message is only logged and reported by a toast,
		// while the copy saved to the database in onClick stays.
		XMPPService.XMPPBinder xMPPBinder = MainActivity.getXmppBinder();
		if(xMPPBinder != null){
			xMPPBinder.sendMessage(UrlConstants.JID_FEEDBACK_EXCHANGE , message2);//发送消息
			LogUtil.i("发送成功");
		}else{
			LogUtil.i("发送失败");
			CommonUtil.runOnUiThead(new Runnable() {//正在的UI函数
				@Override
				public void run() {
					ToastUtils.show("发送失败");
				}
			});
		}
	}
	//判断是否显示时间
	private FeedBackBean setIsShowTime(long id,FeedBackBean fbb){
		// Id 1, the first stored entry, always shows its time. Higher ids ask getComparableRerult
		// with 30 whether to show it, and ids of 0 or below leave the flag as it was.
		FeedBackDao fbDao = DaoFactory.createDao(FeedBackDao.class);
		if(id == 1){
			fbb.setShowTime(true);
		}else if(id > 1){
			boolean isShow = fbDao.getComparableRerult(id, 30);
			if(isShow){
				fbb.setShowTime(true);
			}else{
				fbb.setShowTime(false);
			}
		}
		return fbb;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops EventBus from delivering events to this destroyed activity.
		EventBus.getDefault().unregister(this);
	}
}
