/*
 * Shows the "about" screen: a four-row list plus links to the user agreement and privacy pages,
 * each opened in WebViewLoginActivity through a "loginUrl" extra. The base class drives the
 * lifecycle. onCreateFrameLayoutView builds and wires the views, then onInited fills the list and
 * makes this activity its click listener. Row clicks are dispatched by position, so the title
 * array in onInited, the switch in onItemClick and the per-row styling in AboutAdapter.getView
 * must stay in the same order. The update row posts the installed version name to a server and,
 * when a newer version is reported, shows a dialog that sends the user to a browser or an app
 * market.
 */
package com.telvano.contactcard.ui.evenmore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MResponseInfo;
import com.telvano.contactcard.bean.VersionBean;
import com.telvano.contactcard.ui.evenmore.base.EvenMoreBaseActivity;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.UpdateVersionUtils;
import com.telvano.contactcard.utils.browser.BrowserUtil;
import com.telvano.contactcard.utils.dialog.LongCardHolderOperationDialog;
import com.telvano.contactcard.utils.http.AuthHttpUtil;

import java.util.List;

public class AboutActivity extends EvenMoreBaseActivity implements AdapterView.OnItemClickListener{

	private ListView mListView;
	/**
	 * Appended after the label in the detail text of row 2; nothing else reads it.
	 */
	private String qqGroup = "名片一指传";
	private TextView tv_name_version, tv_user_agreement, tv_privacy;//用户协议
	private LinearLayout ll_privacy;
	@Override
	public String setTitle() {
		return "关于我们";
	}

	@Override
	public View onCreateFrameLayoutView() {
		View view = View.inflate(AboutActivity.this, R.layout.activity_evenmore_about, null);
		mListView = (ListView) view.findViewById(R.id.lv_about);
		tv_name_version = (TextView) view.findViewById(R.id.tv_name_version);
		ll_privacy = (LinearLayout) view.findViewById(R.id.ll_privacy);
		// Forced visible here so both agreement links can be reached from this screen.
		ll_privacy.setVisibility(View.VISIBLE);
		tv_user_agreement = (TextView) view.findViewById(R.id.tv_user_agreement);
		tv_privacy = (TextView) view.findViewById(R.id.tv_privacy);
		mListView.setDivider(null);
		mListView.setVerticalScrollBarEnabled(false);
		//点击事件跳转页面
		tv_user_agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this, WebViewLoginActivity.class);
				intent.putExtra("loginUrl", "https://vendor.example/mobile/static/client-help/license.html");//用户协议
				startActivity(intent);
			}
		});
		tv_privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this, WebViewLoginActivity.class);
				intent.putExtra("loginUrl", "https://vendor.example/mobile/static/client-help/privacy.html");//隐私政策
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onInited() {
		// The order fixes click positions 0 to 3 in onItemClick and the row styling in getView, so
		// adding or reordering titles means updating both.
		String[] itemsTitle = {"在线客服","官方网站","联系客服","检查更新"};
		AboutAdapter adapter = new AboutAdapter(AboutActivity.this,itemsTitle);
		// The version name comes from UpdateVersionUtils.getVerName, the same value
		// updateAppVersion sends to the server for comparison.
		tv_name_version.setText("名片一指传 "+UpdateVersionUtils.getVerName(this));
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the titles from onInited: 0 opens the feedback chat, 1 opens the
		// website in whatever app handles ACTION_VIEW, 2 shows the contact dialog and 3 runs the
		// update check.
		switch (position) {
		case 0:
			startActivity(new Intent(AboutActivity.this, AboutSuggestActivity.class));
			break;
		case 1:
			Uri uri = Uri.parse("http://vendor.example/");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case 2:
			contactService();
			break;
		case 3:
			updateAppVersion();
			break;

		default:
			break;
		}
	}
	
	/**
	 *联系客服
	 */
	private void contactService() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		LongCardHolderOperationDialog dialog = LongCardHolderOperationDialog.newInstance(AboutActivity.this, 0, 4, null);
		dialog.show(ft, "LongCopyHttps");
	}

	/**
	 * Renders the title array with the item_main row layout and reuses recycled rows through a
	 * ViewHolder stored in each row's tag.
	 */
	class AboutAdapter extends BaseAdapter{
		Context mContext;
		String[] mArray;
		public AboutAdapter(Context ctx, String[] itemsTitle) {
			this.mContext = ctx;
			this.mArray = itemsTitle;
		}
		@Override
		public int getCount() {
			return mArray.length;
		}
		@Override
		public Object getItem(int position) {
			return mArray[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every branch below sets each view's visibility explicitly; a
			// reused row would otherwise keep the state of the row it last showed.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_main, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_main);
				viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_main);
				viewHolder.tv_detail = (TextView) convertView.findViewById(R.id.tv_main_detail);
				viewHolder.rl_line = (RelativeLayout) convertView.findViewById(R.id.rl_line_main);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.tv_title.setText(mArray[position]);
			// Row 1 makes the detail view visible without setting its text, while row 2 fills it
			// with the label plus qqGroup; both hide the arrow icon that the other rows show.
			if (position == 1) {
				viewHolder.tv_detail.setVisibility(View.VISIBLE);
				viewHolder.iv.setVisibility(View.GONE);
			}else if (position == 2) {
				viewHolder.tv_detail.setText("客服公众号 "+qqGroup);
				viewHolder.tv_detail.setVisibility(View.VISIBLE);
				viewHolder.iv.setVisibility(View.GONE);
			}else{
				viewHolder.tv_detail.setVisibility(View.GONE);
				viewHolder.iv.setVisibility(View.VISIBLE);
			}
			// The separator line is hidden only under the last row, which is position 3 with four
			// titles.
			if (position == mArray.length-1) {
				viewHolder.rl_line.setVisibility(View.GONE);
			}else {
				viewHolder.rl_line.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView tv_title;
			ImageView iv;
			RelativeLayout rl_line;
			TextView tv_detail;
		}
	}
	
	private void updateAppVersion(){
		String url = "https://vendor.example/mobile/card/queryAppVersion";
		// The request carries the fixed value "10000", the installed version name and the current
		// Unix time in whole seconds, so 12345678 ms becomes "12345".
		VersionBean versionBean = new VersionBean("10000", UpdateVersionUtils.getVerName(this), System.currentTimeMillis() / 1000 + "");
		AuthHttpUtil.getInstance().sendByPOST(AboutActivity.this, url, versionBean, new AuthHttpUtil.AuthHttpCallBack() {
			
			@Override
			public void onSuccess(MResponseInfo mResponseInfo) {
				// Only errorcode 1 is treated as an answer, so a null response or any other code
				// gives the user no feedback at all.
				if (mResponseInfo != null && mResponseInfo.getErrorcode() == 1) {
					// isupdate 1 means the server offers an update, but the versions are still
					// compared locally, so a server version that is not newer only produces the
					// up-to-date toast.
					if (mResponseInfo.getIsupdate() == 1) {
						String currentVersion = UpdateVersionUtils.getVerName(AboutActivity.this);
						String updateVersion = mResponseInfo.getUpdateversion();
						try {
							// Both version names must be dot-separated integers. Anything else lands in the
							// catch and ends with no dialog and no toast.
							if (UpdateVersionUtils.compareVersion(currentVersion, updateVersion) < 0) {
								versionDialog(mResponseInfo);
							}else{
								ToastUtils.show("当前已是最新版本！");
							}
						} catch (Exception e) {
							//捕获异常，不弹框
						}
					}else{
						ToastUtils.show("当前已是最新版本！");
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode) {
				// Every failure gets the same network-error toast, and the status code is not
				// inspected.
				ToastUtils.show("服务器无响应或网络异常！");
			}
		});
	}

	/**
	 * Builds the update prompt from updateversion and updatemessage, and the positive button acts
	 * on updateurl according to its scheme.
	 */
	public void versionDialog(final MResponseInfo mResponseInfo) {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("软件更新")
				.setMessage(
						"\n发现新版本：" + mResponseInfo.getUpdateversion()
								+ "\n\n【优化】" + "\n\t"
								+ mResponseInfo.getUpdatemessage() + "\n" + "是否更新？" + "\n")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String updateurl = mResponseInfo.getUpdateurl();
						// An empty URL, or one with any other scheme, makes the button only close
						// the dialog.
						if(!TextUtils.isEmpty(updateurl)){
	                        if (updateurl.startsWith("http://") || updateurl.startsWith("https://")) {
	                        	BrowserUtil.jumpBrowser(AboutActivity.this, updateurl);
	                        } else if (updateurl.startsWith("market://")) {
	                            Uri localUri = Uri.parse("market://details?id=" + getPackageName());
	                            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
	                                    localUri);
	                            List<ResolveInfo> localList = getPackageManager()
	                                    .queryIntentActivities(marketIntent,
	                                            PackageManager.GET_INTENT_FILTERS);
	                            if ((localList != null) && (localList.size() > 0)) {
	                            	AboutActivity.this.startActivity(marketIntent);
	                            }
	                        }
						}
					}
				})
				.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}
}
