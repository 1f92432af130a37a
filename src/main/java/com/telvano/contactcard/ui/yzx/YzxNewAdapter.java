/*
 * List adapter for shows with a single-choice mark and a per-row edit menu. setTrueById gives one
 * entry status 0 and the rest -1, and getView shows 0 as the selected image and -1 as the
 * unselected one. The row's edit icon opens a bottom sheet. Edit branches on dtype to a copy-link
 * hint or a web login page. Delete asks for confirmation in a CommonDialogFragment, then posts the
 * request and reports the result through DelYzxCallBack. The context must be a YzxActivity,
 * because the constructor casts it and the confirm dialog needs its support fragment manager.
 */
package com.telvano.contactcard.ui.yzx;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.DelYzx;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.bean.yzx.Yzxinfo2;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.TimeUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.dialog.CommonDialogFragment;
import com.telvano.contactcard.utils.http.HttpUtilsV2;

import java.util.List;

public class YzxNewAdapter extends BaseAdapter {

	private Context context;
	private List<Yzxinfo2> list;
	/**
	 * Holds the hint dialog from editDialog so that its two buttons can dismiss it; the bottom
	 * sheet uses its own local dialog instead.
	 */
	private AlertDialog alertDialog;
	private YzxActivity yzxContent;
	private DelYzxCallBack delYzxCallBack;
	/**
	 * Address put into the edit hint text and copied to the clipboard by setClipboard.
	 */
	private String httpsUrl = "www.showsite.example";
	public YzxNewAdapter(Context context, List<Yzxinfo2> list) {
		this.context = context;
		this.list = list;
		// The cast is unconditional: any other context type throws ClassCastException here.
		yzxContent = (YzxActivity) context;
		// When the context does not implement the callback, delete results are dropped without
		// notice.
		if(context instanceof DelYzxCallBack){
			delYzxCallBack = (DelYzxCallBack) context;
		}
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Yzxinfo2 yzx = list.get(position);
		ViewHolder vh;
		// A reused row gets its ViewHolder back from the view's tag; a new row inflates item_yzx
		// through initView.
		if(convertView == null){
			vh = new ViewHolder(context);
			convertView = vh.getConvertView();
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		vh.showData(list.size(),position,yzx);
		return convertView;
	}

	public void setTrueById(String id){
		// Matching uses TextUtils.equals, so a null id selects the entry whose id is null.
		// Example: ids [null, "a", "b"] with id "a" give statuses [-1, 0, -1]. With no match every
		// entry becomes -1, and with duplicate ids each match gets 0.
		for(Yzxinfo2 yzx : list){
			if(TextUtils.equals(yzx.getId(),id)){
				if(yzx.getStatus() != 0){
					yzx.setStatus(0);
				}
			}else{
				yzx.setStatus(-1);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Keeps the row's views plus the id, name and dtype of the entry last bound, which the edit
	 * click reads.
	 */
	public class ViewHolder extends BaseViewHolder<Yzxinfo2> {

		private TextView tv_time;
		private TextView tv_name;
		private TextView tv_not_yzx;
		private ImageView iv_yzx_check,iv_img_selsect,iv_img_not_selsect,iv_edit;
		private TextView tv_yzx_dtype;
		private String yzxId,yzxName;
		private String dtype;

		public ViewHolder(Context context) {
			super(context);
		}

		@Override
		public View initView() {
			View view = View.inflate(YzxNewAdapter.this.context, R.layout.item_yzx, null);
			tv_time = (TextView) view.findViewById(R.id.tv_yzx_lastupdate);
			tv_name = (TextView) view.findViewById(R.id.tv_yzx_name);
			tv_not_yzx = (TextView) view.findViewById(R.id.tv_not_yzx);
			iv_yzx_check = (ImageView) view.findViewById(R.id.iv_yzx_check);
			iv_img_selsect = (ImageView) view.findViewById(R.id.iv_img_selsect);
			iv_img_not_selsect = (ImageView) view.findViewById(R.id.iv_img_not_selsect);
			iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
			tv_yzx_dtype = (TextView) view.findViewById(R.id.tv_yzx_dtype);
			return view;
		}

		@Override
		public void showData(int totalNumber,final int position, Yzxinfo2 data) {
			// These views start visible because rows are reused: a row that last showed the
			// null-id entry must get its edit icon, time and type back.
			tv_not_yzx.setVisibility(View.GONE);
			iv_edit.setVisibility(View.VISIBLE);
			tv_time.setVisibility(View.VISIBLE);
			tv_yzx_dtype.setVisibility(View.VISIBLE);
			yzxId = data.getId();
			yzxName = data.getName();
			dtype = data.getDtype();
			tv_name.setText(data.getName());
			String time = TimeUtils.secT2DateAndTimeStr(data.getEdittime());
			tv_time.setText(time);
			// A null id marks the no-show entry: it has no edit menu, time or type, only the fixed
			// text.
			if(yzxId == null){
				iv_edit.setVisibility(View.GONE);
				tv_time.setText("");
				tv_time.setVisibility(View.GONE);
				tv_yzx_dtype.setText("");
				tv_yzx_dtype.setVisibility(View.GONE);
				tv_not_yzx.setVisibility(View.VISIBLE);
				tv_not_yzx.setText("不设商务秀");
			}
			// Any status other than 0 or -1 leaves both images as they were on this row.
			if(data.getStatus() == 0){
				iv_img_selsect.setVisibility(View.VISIBLE);
				iv_img_not_selsect.setVisibility(View.INVISIBLE);
			}else if(data.getStatus() == -1){
				iv_img_selsect.setVisibility(View.INVISIBLE);
				iv_img_not_selsect.setVisibility(View.VISIBLE);
			}
			// A dtype other than "1" or "2" keeps whatever type text the row last had.
			if(TextUtils.equals(data.getDtype(),"1")){
				tv_yzx_dtype.setText("H5版");
			}else if(TextUtils.equals(data.getDtype(),"2")){
				tv_yzx_dtype.setText("网页版");
			}
			// The listener reads the holder's fields at click time, so it acts on the entry most
			// recently bound to this row.
			iv_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PictureAlertDialog alertDialog = new PictureAlertDialog(YzxNewAdapter.this.context);
					alertDialog.showCustomAlertDialog(yzxId,dtype);
				}
			});
		}

		public String getYzxId(){
			return yzxId;
		}

		public String getYzxName(){
			return yzxName;
		}
	}


	public void delYzx(final String yzxid){
		// The request carries a fixed "10000", the user's uid, the show id and the current system
		// time.
		DelYzx delYzx = new DelYzx("10000",CommonUtil.getUserUid(context),yzxid, CommonUtil.systemTime());

		// The call returns at once; the outcome reaches delYzxCallBack later, from one of the two
		// methods below.
		HttpUtilsV2.getInstance().yzcApiReq(context , "https://showsite.example/mobile/card/deleteYzx",delYzx,new HttpUtilsV2.HttpCallBack() {
			@Override
			public void onSuccess(ResponseInfoV2 mPostBasic) {
				// Only errorcode 1 means the show was deleted; any other answer is a failure.
				if (mPostBasic != null && mPostBasic.getErrorcode() == 1) {
					if (delYzxCallBack != null) delYzxCallBack.onSuccess();
				} else {
					if (delYzxCallBack != null) delYzxCallBack.onFailure();
				}
			}

			@Override
			public void onFailure(int statusCode) {
				// A transport failure with any status code is reported the same way as a server
				// answer other than errorcode 1.
				if (delYzxCallBack != null) delYzxCallBack.onFailure();
			}
		});
	}

	public void delYzxDialog(final String yzxId) {
		CommonDialogFragment dialog = CommonDialogFragment.newInstance(yzxContent, "删除商务秀", "是否确定要删除该商务秀？");
		FragmentTransaction ft = yzxContent.getSupportFragmentManager().beginTransaction();
		// The dialog cannot be cancelled, so it closes only through its own buttons; the Runnable
		// given to setCallBack is what issues the delete.
		dialog.setCancelable(false);
		dialog.setCallBack(new Runnable() {
			@Override
			public void run() {
				delYzx(yzxId);
			}
		});
		dialog.show(ft, "delete");
	}

	/**
	 * Bottom sheet that reuses dialog_picture: the scan button is hidden, and the first two
	 * buttons are relabeled to edit and delete.
	 */
	class PictureAlertDialog {
		private Button camera_camera, camera_phone, camera_cancel, scan;
		private Context context;
		private WindowManager wm;
		private FrameLayout fl_line;

		public PictureAlertDialog(Context context) {
			this.context = context;
		}

		public void showCustomAlertDialog(final String yzxId,final String dtype) {
			final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			// The dialog is shown before its window is changed, because AlertDialog installs its
			// own layout on first show and would replace a content view set earlier.
			alertDialog.show();
			Window win = alertDialog.getWindow();
			WindowManager.LayoutParams lp = win.getAttributes();
			win.setGravity(Gravity.BOTTOM);
			win.setWindowAnimations(R.style.dialog_anim); // 添加动画
			lp.alpha = 1f; // 透明度
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// Setting the width to the full display width makes the sheet span the screen at the
			// bottom.
			int width = wm.getDefaultDisplay().getWidth();
			lp.width = width;
			win.setAttributes(lp);
			win.setContentView(R.layout.dialog_picture);

			camera_camera = (Button) win.findViewById(R.id.camera_camera);
			camera_phone = (Button) win.findViewById(R.id.camera_phone);
			camera_cancel = (Button) win.findViewById(R.id.camera_cancel);
			scan = (Button) win.findViewById(R.id.scan);
			scan.setVisibility(View.GONE);
			fl_line = (FrameLayout) win.findViewById(R.id.fl_line);
			fl_line.setVisibility(View.VISIBLE);
			camera_camera.setText("编辑");
			camera_phone.setText("删除");
			camera_camera.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// dtype "1" shows the desktop-edit hint. dtype "2" opens the web editor with
					// uid, token and show id in the query. Any other value just closes the sheet.
					if(TextUtils.equals(dtype,"1")){
						editDialog();
						alertDialog.cancel();
					}else if(TextUtils.equals(dtype,"2")){
						String uid = CommonUtil.getUserUid(context);
						String token = CommonUtil.getToken(context);
						String yzx = "https://showsite.example/show/article_edit_login?uid="+uid+"&token="+token+"&showid="+yzxId;
						Intent intent = new Intent(context, WebViewLoginActivity.class);
						intent.putExtra("data", "yzxsel");
						intent.putExtra("loginUrl",yzx);
						context.startActivity(intent);
						alertDialog.cancel();
					}else{
						alertDialog.cancel();
					}
				}
			});
			camera_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The sheet closes before the confirmation opens, so the two dialogs never
					// stack.
					alertDialog.cancel();
					delYzxDialog(yzxId);
				}
			});

			camera_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					alertDialog.cancel();
				}
			});
		}
	}

	public interface DelYzxCallBack{
		void onSuccess();
		void onFailure();
	}

	/**
	 * Builds the hint from dialog_neterror: the positive button only closes it, and the negative
	 * one is relabeled to copy httpsUrl and then close.
	 */
	private void editDialog(){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.create();
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_neterror, null);
		View view = v.findViewById(R.id.view);
		view.setVisibility(View.VISIBLE);
		TextView id_name = (TextView) v.findViewById(R.id.id_name);
		TextView tv_nevetive = (TextView) v.findViewById(R.id.tv_nevetive);
		tv_nevetive.setText("复制链接");
		id_name.setText("页面有点复杂哦，请电脑登陆"+httpsUrl+"商务秀去编辑");
		RelativeLayout bt_positive = (RelativeLayout) v.findViewById(R.id.bt_positive);
		RelativeLayout bt_nevetive = (RelativeLayout) v.findViewById(R.id.bt_nevetive);
		bt_nevetive.setVisibility(View.VISIBLE);
		bt_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null) {
					alertDialog.dismiss();
					// Clearing the field keeps a later tap or call from dismissing a dialog that
					// is already gone.
					alertDialog = null;
				}
			}
		});
		bt_nevetive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setClipboard();
				if (alertDialog != null) {
					alertDialog.dismiss();
					alertDialog = null;
				}
			}
		});
		dialogBuilder.setView(v);
		// show() creates and displays the dialog, and storing it here is what lets both button
		// listeners dismiss it.
		alertDialog = dialogBuilder.show();
	}

	/**
	 * 复制链接
	 */
	private void setClipboard(){
		// The URL is copied as plain text, and a toast then confirms the copy.
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(httpsUrl);
		ToastUtils.show("链接已复制");
	}

}
