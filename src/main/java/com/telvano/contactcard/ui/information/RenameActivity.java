/*
 * Lets the user change their nickname. onCreate reads a serialized UserInfo from the intent,
 * URL-decodes its nickname into old_name, then binds the views and fills the edit box. Save checks
 * the text, Base64-encodes its UTF-8 bytes for a refresh request and sends it through HttpUtilsV2.
 * On errorcode 1 it writes the URL-encoded name into the UserInfo and the "autologin" preferences,
 * and returns the UserInfo to the caller under "usery". One loading dialog is kept in sweetDialog;
 * it is shown before the request and hidden in every callback branch.
 */
package com.telvano.contactcard.ui.information;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.bean_v2.UserInfo;
import com.telvano.contactcard.bean.bean_v2.req.UserinfoRefreshV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.utils.MTextWatcher;
import com.telvano.contactcard.utils.ShadowUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.view.dialog.SweetAlertDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class RenameActivity extends Activity implements View.OnClickListener {
	/**
	 * Created while the Activity is constructed on the main thread, so it posts to the main
	 * looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Base64 of the new name's UTF-8 bytes; this is the nickname form the server receives.
	 */
	private String encodeName;
	private TextView tv_mutilplex_go_back, tv_multiplex_callback,
			tv_multiplex_title, tv_multiplex_text;
	private EditText et_rename;// 编辑框
	private RelativeLayout rl_clear_rename;// 清空编辑框
	private Button btn_clear_rename;// 清空编辑框
	private Bundle bundle;
	private UserInfo userinfo;
	/**
	 * Holds the raw edit text first; after encoding it holds the URL-encoded form that the success
	 * callback stores.
	 */
	private String new_name;
	/**
	 * Decoded so it compares with the plain text typed in the box; if decoding fails it keeps the
	 * raw nickname.
	 */
	private String old_name;// 旧名字
	private SweetAlertDialog sweetDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rename);
		// The launcher must pass a UserInfo under "userinfo"; without extras or that key the next
		// lines throw a NullPointerException.
		bundle = getIntent().getExtras();
		userinfo = (UserInfo) bundle.getSerializable("userinfo");
		old_name = userinfo.getNickname();
		try {
			// URLDecoder turns '+' into a space and %XX escapes into bytes, e.g. "a%20b" becomes
			// "a b".
			old_name = URLDecoder.decode(old_name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// setView must run before init, because init dereferences the view fields that setView
		// assigns.
		setView();
		init();
	}

	private void setView() {
		tv_mutilplex_go_back = (TextView) findViewById(R.id.tv_multiplex_go_back);
		tv_multiplex_callback = (TextView) findViewById(R.id.tv_multiplex_callback);
		tv_multiplex_title = (TextView) findViewById(R.id.tv_multiplex_title);
		tv_multiplex_text = (TextView) findViewById(R.id.tv_multiplex_text);
		et_rename = (EditText) findViewById(R.id.et_rename);
		rl_clear_rename = (RelativeLayout) findViewById(R.id.rl_clear_rename);
		btn_clear_rename = (Button) findViewById(R.id.btn_clear_rename);

		View view_shadow = findViewById(R.id.view_shadow);
		ShadowUtils.setShadowBottom(this, view_shadow);
	}

	private void init() {
		// The back arrow is hidden; the callback text becomes "Cancel", the title "Edit nickname",
		// and the right-hand text "Save".
		tv_mutilplex_go_back.setVisibility(View.GONE);
		tv_multiplex_callback.setText("取消");
		tv_multiplex_title.setText("修改昵称");
		tv_multiplex_text.setText("保存");
		tv_multiplex_text.setTextColor(0xFF51A9F3);

		et_rename.setText(old_name);

		tv_multiplex_text.setOnClickListener(this);
		tv_multiplex_callback.setOnClickListener(this);

		rl_clear_rename.setOnClickListener(this);
		btn_clear_rename.setOnClickListener(this);

		et_rename.addTextChangedListener(new MTextWatcher(et_rename, null, 15,
				rl_clear_rename, null));

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_multiplex_callback) {
			finish();
		} else if (v.getId() == R.id.tv_multiplex_text) {
			// isEmpty rejects only a zero-length string, so a name of spaces passes. The equality
			// test is exact, so "Tom " differs from "Tom".
			new_name = et_rename.getText().toString();
			if (TextUtils.isEmpty(new_name)) {
				ToastUtils.showToast(RenameActivity.this, "名字不能为空", 0);
			} else if (old_name.equals(new_name)) {
				ToastUtils.showToast(RenameActivity.this, "还未修改名字，请重新修改",
						0);
			} else {
				// The dialog opens before the request, and every outcome below hides it again.
				showLoadingDialog();
				// If UTF-8 encoding failed, encodeName would keep its previous value (null before
				// the first save) and new_name would stay raw.
				try {
					encodeName = SecurityCoder.base64Encoder(new_name
							.getBytes("UTF-8"));
					// Stored URL-encoded, the form the server sends and the readers decode.
					new_name = URLEncoder.encode(new_name, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Carries the fixed "10000", the uid, the Base64 nickname, an empty string and the
				// current time in milliseconds as a decimal string.
				UserinfoRefreshV2 userinfoRefreshV2 = new UserinfoRefreshV2(
						"10000", userinfo.getUid(), encodeName, "",
						System.currentTimeMillis() + "");
				HttpUtilsV2.getInstance().yzcApiReq(this,
						"https://service.example/mobile/user/userinfoRefreshv2",
						userinfoRefreshV2, new HttpUtilsV2.HttpCallBack() {
							@Override
							public void onSuccess(ResponseInfoV2 mPostBasic) {
								// A null response and an onFailure both show the network-error
								// toast, and a non-1 errorcode shows the server's message. Only
								// errorcode 1 commits the change.
								if (mPostBasic != null) {
									if (mPostBasic.getErrorcode() == 1) {
										// Mutates the same UserInfo object that came in the
										// intent, and that object is then sent back as the result.
										userinfo.setNickname(new_name);
										SharedPreferences preferences = getSharedPreferences(
												"autologin", 0);
										SharedPreferences.Editor editor = preferences.edit();
										editor.putString("nickname", new_name);
										// commit() writes synchronously, so the stored nickname is
										// on disk before the activity finishes.
										editor.commit();
										Intent data = new Intent();
										Bundle bundle = new Bundle();
										bundle.putSerializable("usery",
												userinfo);
										data.putExtras(bundle);
										// The result must be set before finish() for the caller's
										// onActivityResult to receive it.
										setResult(RESULT_OK, data);
										hideLoadingDialog();
										finish();
									} else {
										hideLoadingDialog();
										ToastUtils.show(mPostBasic
												.getErrormessage());
									}
								} else {
									hideLoadingDialog();
									ToastUtils.show("服务器错误或网络不给力");
								}

							}

							@Override
							public void onFailure(int statusCode) {
								hideLoadingDialog();
								ToastUtils.show("服务器错误或网络不给力");
							}
						});
			}
		} else if (v.getId() == R.id.rl_clear_rename
				|| v.getId() == R.id.btn_clear_rename) {
			// Both clear controls empty the box but leave old_name as it was, so saving at once
			// shows the empty-name toast.
			et_rename.setText("");
		}

	}

	@Override
	public void onBackPressed() {
		// Finishes without setResult, so the caller receives RESULT_CANCELED.
		finish();
	}

	public void showLoadingDialog() {
		// While a dialog is open, another call creates no second one.
		if (sweetDialog == null) {
			sweetDialog = new SweetAlertDialog(this);
			sweetDialog.show();

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, 500);
		}
	}

	public void hideLoadingDialog() {
		if (sweetDialog != null) {
			sweetDialog.cancel();
			// Nulling the field lets the next showLoadingDialog create a fresh dialog.
			sweetDialog = null;
		}
	}

}
