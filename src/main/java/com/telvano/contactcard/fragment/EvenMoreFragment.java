/*
 * Shows the "more" tab as a nine-row list that opens account, settings, assistant, backup, contact
 * import, sharing, help, about and remote update screens by tapped position. The signed-in user
 * sits in a static field, so newInstance and setUserInfo replace it for every instance, and both
 * row 0 and the list adapter are given it. Contact import and the PC download notice each build a
 * confirm dialog from the dialog_neterror layout and keep it in the alertDialog field, which their
 * buttons dismiss and clear. The fragment listens on EventBus from view inflation until onDestroy,
 * and code 0 writes the saved auto-login preferences to the log.
 */
package com.telvano.contactcard.fragment;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.adapter.EvenMoreListAdapter;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.TextAndImageBean;
import com.telvano.contactcard.bean.bean_v2.UserInfo;
import com.telvano.contactcard.ui.evenmore.AboutActivity;
import com.telvano.contactcard.ui.evenmore.HelpCenterActivity;
import com.telvano.contactcard.ui.evenmore.ImportSysContactsActivity;
import com.telvano.contactcard.ui.evenmore.RecommendActivity;
import com.telvano.contactcard.ui.evenmore.RemoteUpdateActivity;
import com.telvano.contactcard.ui.evenmore.SecretaryActivity;
import com.telvano.contactcard.ui.evenmore.SettingActivity;
import com.telvano.contactcard.ui.evenmore.backuprecovery.BackUpActivity;
import com.telvano.contactcard.ui.information.PersonalInformationActivity;
import com.telvano.contactcard.ui.login.LoginV2Activity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ShadowUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.permission.RxPermissionUtil;
import com.lidroid.xutils.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * "More" tab: a fixed list of nine entries whose positions are matched one to one in onItemClick.
 */
public class EvenMoreFragment extends Fragment implements AdapterView.OnItemClickListener {

	private Context ctx;
	private ListView mListView;
	private EvenMoreListAdapter listAdapter;
	/**
	 * Static, so it outlives any one fragment within the process; null means no user and sends row
	 * 0 to login.
	 */
	private static UserInfo muserinfo;
	/**
	 * Holds whichever dialog was shown last; each button handler dismisses it and sets null, so a
	 * second tap does nothing.
	 */
	private AlertDialog alertDialog;
	private String httpsUrl = "https://download.example";

	public static EvenMoreFragment newInstance(Context ctx, UserInfo userinfo) {

		EvenMoreFragment newFragment = new EvenMoreFragment();
		muserinfo = userinfo;
		return newFragment;

	}

	public void setContext(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		EventBus.getDefault().register(this);
		return inflater.inflate(R.layout.fragment_even_more, container, false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mListView = (ListView) view.findViewById(R.id.lv_more);
		mListView.setDivider(null);
		mListView.setVerticalScrollBarEnabled(false);
		List<TextAndImageBean> itemList = getItemList();
		listAdapter = new EvenMoreListAdapter(getActivity(), itemList, muserinfo);
		mListView.setAdapter(listAdapter);
		mListView.setOnItemClickListener(this);
		//设置阴影
		View view_shadow = view.findViewById(R.id.view_shadow);
		ShadowUtils.setShadowBottom(getActivity(), view_shadow);
	}

	/**
	 * ctx has to be a MainActivity; after the user is stored, the current adapter is passed to the
	 * activity through getListAdapter.
	 */
	public void setUserInfo(UserInfo userinfo, Context ctx) {
		muserinfo = userinfo;
		((MainActivity) ctx).getListAdapter(listAdapter);
	}

	private List<TextAndImageBean> getItemList() {
		List<TextAndImageBean> list = new ArrayList<TextAndImageBean>();
		list.add(new TextAndImageBean(R.drawable.icon_user, "我的帐号"));
		list.add(new TextAndImageBean(R.drawable.icon_settings, "系统设置"));
		list.add((new TextAndImageBean(R.drawable.icon_the_batch_operation, "小秘书")));
		list.add((new TextAndImageBean(R.drawable.icon_recovery, "备份恢复")));
		list.add(new TextAndImageBean(R.drawable.icon_input, "导入名片"));
		list.add(new TextAndImageBean(R.drawable.icon_recommend, "分享推荐"));
		list.add(new TextAndImageBean(R.drawable.icon_help, "使用指引"));
		list.add(new TextAndImageBean(R.drawable.icon_about_us, "关于我们"));
		list.add(new TextAndImageBean(R.drawable.icon_remote_update, "远程更新"));
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Cases follow the order of getItemList; inserting or reordering rows there shifts the
		// screen each position opens.
		switch (position) {
		case 0:
			if (muserinfo == null) {
				// Request code 120 lets a result handler tell the login result apart from other
				// results.
				startActivityForResult(new Intent(getActivity(), LoginV2Activity.class), 120);
			} else {
				Intent intent = new Intent(getActivity(), PersonalInformationActivity.class);
				Bundle dunble = new Bundle();
				dunble.putSerializable("userinfo", muserinfo);
				intent.putExtras(dunble);
				startActivity(intent);
			}
			break;
		case 1:
			 startActivity(new Intent(getActivity(),SettingActivity.class));
			 break;
		case 2:
			 interSecretary();
			 break;
		case 3:
			upLoadByBackup();
			break;
		case 4:
			// On API 23 and above the confirm dialog opens only after both contacts permissions
			// are granted, and a refusal shows a toast instead.
			if(Build.VERSION.SDK_INT >= 23) {
				RxPermissionUtil.getInstance().setActivity(getActivity()).requestPermission(new RxPermissionUtil.PermissionEnd() {
					@Override
					public void reqSuccess() {
						LogUtil.i("---reqSuccess");
						importSysContactsDialog();
					}
					@Override
					public void reqFail() {
						LogUtil.i("---reqFail");
						ToastUtils.show("读取通讯录权限已被禁止！");
					}
				}, android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.READ_CONTACTS);
			}else {
				importSysContactsDialog();
			}
			break;
		case 5:
			startActivity(new Intent(getActivity(), RecommendActivity.class));
			break;
		case 6:
			startActivity(new Intent(getActivity(), HelpCenterActivity.class));
			break;
		case 7:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case 8:
			startActivity(new Intent(getActivity(), RemoteUpdateActivity.class));
			break;
		}

	}

	public void disableViewForSeconds(final View v) {
		v.setClickable(false);
		// new Handler() binds to the calling thread's looper, so this must be called from a thread
		// that has one, normally the main thread, where the view is made clickable again after
		// 1000 ms.
		Handler handler = new Handler();
		Runnable runnable = new Runnable()

		{
			@Override
			public void run() // 1秒后执行这里的代码
			{
				v.setClickable(true);
			}
		};
		handler.postDelayed(runnable, 1000);
	}

	//小秘书
	public void interSecretary() {
		Intent intent = new Intent(getActivity(), SecretaryActivity.class);
		startActivity(intent);
	}

	// 弹出批量制作dialog
	public void batchOperationDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		// The result of create is discarded; the dialog shown and kept in alertDialog is the one
		// returned by show below.
		dialogBuilder.create();
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_neterror, null);
		View view = v.findViewById(R.id.view);
		view.setVisibility(View.VISIBLE);
		TextView id_name = (TextView) v.findViewById(R.id.id_name);
		TextView tv_nevetive = (TextView) v.findViewById(R.id.tv_nevetive);
		// The negative button is relabelled to copy the link, while the positive one only closes
		// the dialog.
		tv_nevetive.setText("复制链接");
		id_name.setText("在PC端下载一指传小秘书软件，为您的领导和同事们批量制作名片。\n软件下载地址：" + httpsUrl);
		RelativeLayout bt_positive = (RelativeLayout) v.findViewById(R.id.bt_positive);
		RelativeLayout bt_nevetive = (RelativeLayout) v.findViewById(R.id.bt_nevetive);
		bt_nevetive.setVisibility(View.VISIBLE);
		bt_positive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (alertDialog != null) {
					alertDialog.dismiss();
					alertDialog = null;
				}

			}
		});

		bt_nevetive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				setClipboard();
				if (alertDialog != null) {
					alertDialog.dismiss();
					alertDialog = null;
				}

			}
		});
		dialogBuilder.setView(v);
		alertDialog = dialogBuilder.show();

	}

	private void setClipboard() {
		// Puts httpsUrl on the clipboard as plain text through setText, then confirms with a
		// toast.
		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(httpsUrl);
		ToastUtils.show("链接已复制");
	}

	// 导入通讯录联系人dialog
	public void importSysContactsDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.create();
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_neterror, null);
		View view = v.findViewById(R.id.view);
		view.setVisibility(View.VISIBLE);
		TextView id_name = (TextView) v.findViewById(R.id.id_name);
		id_name.setText("确定导入手机通讯录中的联系人?");
		RelativeLayout bt_positive = (RelativeLayout) v.findViewById(R.id.bt_positive);
		RelativeLayout bt_nevetive = (RelativeLayout) v.findViewById(R.id.bt_nevetive);
		TextView tv_positive = (TextView) v.findViewById(R.id.tv_positive);
		TextView tv_nevetive = (TextView) v.findViewById(R.id.tv_nevetive);
		tv_positive.setText("确定");
		tv_nevetive.setText("取消");
		bt_nevetive.setVisibility(View.VISIBLE);

		bt_positive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (alertDialog != null) {
					alertDialog.dismiss();
					alertDialog = null;
					// The start sits inside the null check, so a repeated tap after dismissal
					// cannot open the import screen twice.
					startActivity(new Intent(getActivity(), ImportSysContactsActivity.class));
				}

			}
		});

		bt_nevetive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				if (alertDialog != null) {
					alertDialog.dismiss();
					alertDialog = null;
				}

			}
		});
		dialogBuilder.setView(v);
		alertDialog = dialogBuilder.show();

	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in onCreateView, so no further MessageEvent reaches this
		// fragment once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus calls onEvent on the posting thread, so this can run off the main thread; it only
	 * reads preferences and logs them.
	 */
	public void onEvent(MessageEvent event) {
		if (event.code == 0){
			// Mode 0 is private mode; each key read below returns null when absent, and that null
			// is what the log line shows.
			SharedPreferences preferences = getActivity().getSharedPreferences("autologin", 0);
			LogUtils.i("~~~start~~~");
			// credentials are only reported as present or absent
			LogUtils.i("~~~token = "+(preferences.getString("token", null) != null ? "***" : null));
			LogUtils.i("~~~is_temp_user = "+preferences.getString("isTempUser", null));
			LogUtils.i("~~~uid = "+preferences.getString("uid", null));
			LogUtils.i("~~~pwd = "+(preferences.getString("pwd", null) != null ? "***" : null));
			LogUtils.i("~~~mobile = "+preferences.getString("mobile", null));
			LogUtils.i("~~~unionid = "+preferences.getString("unionid", null));
			LogUtils.i("~~~wxnickname = "+preferences.getString("wxnickname", null));
			LogUtils.i("~~~nickname = "+preferences.getString("nickname", null));
			LogUtils.i("~~~email = "+preferences.getString("email", null));
			LogUtils.i("~~~headimgurl = "+preferences.getString("headimgurl", null));
			LogUtils.i("~~~tempAccountV2 = "+preferences.getString("tempAccountV2", null));
			LogUtils.i("~~~end~~~");
		}
	}

	//备份恢复
	public void upLoadByBackup(){
		// The returned id picks the branch: null or empty gives the login toast, exactly "0" opens
		// the backup screen, and any other value, for example "1", gives the same login toast.
		String userId = CommonUtil.checkUserIsRegist(getActivity());
		if (TextUtils.isEmpty(userId)) {
			ToastUtils.show("请先登录");
		} else if (TextUtils.equals(userId, "0")) {
			Intent intent = new Intent(getActivity(), BackUpActivity.class);
			startActivity(intent);
		} else {
			ToastUtils.show("请先登录");
		}
	}

}
