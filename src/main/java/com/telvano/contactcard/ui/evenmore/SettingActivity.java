/*
 * Settings screen with an auto-save switch and an app-lock row, each backed by a ConfigPreUtil key
 * ("is_autosave_contectcard" and "passwork_lock"). onInited reads both keys to set the starting
 * UI. A toggle goes through reqPermiss, which asks for contacts read and write access on API 23
 * and above, then stores the new value on grant, or right away below 23. On denial it turns the
 * switch off and stores false. The lock row opens the set-lock dialog when no lock string is
 * stored and the cancel dialog otherwise, and each dialog's callback updates the tip text.
 */
package com.telvano.contactcard.ui.evenmore;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.ui.evenmore.base.EvenMoreBaseActivity;
import com.telvano.contactcard.ui.evenmore.dialog.PassWorkLockCancleDialogFragment;
import com.telvano.contactcard.ui.evenmore.dialog.PassWorkLockDialogFragment;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.permission.RxPermissionUtil;
import com.telvano.contactcard.view.ToggleButton;

public class SettingActivity extends EvenMoreBaseActivity {

	private ToggleButton tb_setting_autosave;
	private boolean isAutoSave;
	private RelativeLayout rl_safe_lock;
	private TextView tv_tip_pw;

	@Override
	public String setTitle() {
		return "系统设置";
	}

	@Override
	public View onCreateFrameLayoutView() {
		View view = View.inflate(this, R.layout.activity_evenmore_setting, null);
		tb_setting_autosave = (ToggleButton) view.findViewById(R.id.tb_setting_autosave);
		rl_safe_lock = (RelativeLayout) view.findViewById(R.id.rl_safe_lock);
		tv_tip_pw = (TextView) view.findViewById(R.id.tv_tip_pw);
		return view;
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onInited() {
		// Defaults to false when the key was never written.
		isAutoSave = ConfigPreUtil.getBoolean(this, "is_autosave_contectcard", false);
		String pw_lock_init = ConfigPreUtil.getString(this, "passwork_lock", "");
		// A missing or empty stored lock string counts as no lock, which picks the label shown.
		if (TextUtils.isEmpty(pw_lock_init)) {
			tv_tip_pw.setText("应用加锁");
		}else {
			tv_tip_pw.setText("已加锁");
		}
		if (isAutoSave) {
			tb_setting_autosave.setToggleOn();
		} else {
			tb_setting_autosave.setToggleOff();
		}
		tb_setting_autosave.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(final boolean on) {
				// The new state is captured as the final parameter on, so the asynchronous
				// permission callbacks can store it later.
				reqPermiss(new EndPermission() {
					@Override public void reqSuccess() {
						isAutoSave = on;
						ConfigPreUtil.setBoolean(SettingActivity.this, "is_autosave_contectcard", isAutoSave);
					}

					@Override public void reqFail() {
						ToastUtils.show("通讯录读写权限已被禁止！");
						// A denial overrides what the user chose: the switch is forced off and
						// false is written, so the saved value and the UI stay in step.
						tb_setting_autosave.setToggleOff();
						isAutoSave = false;
						ConfigPreUtil.setBoolean(SettingActivity.this, "is_autosave_contectcard", isAutoSave);
					}

					@Override public void noReq() {
						isAutoSave = on;
						ConfigPreUtil.setBoolean(SettingActivity.this, "is_autosave_contectcard", isAutoSave);
					}
				});


			}
		});
		
		rl_safe_lock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The stored value is read again on each click, so the row follows lock changes
				// made by the dialogs rather than the state seen in onInited.
				String pw_lock = ConfigPreUtil.getString(SettingActivity.this, "passwork_lock", "");
				if (TextUtils.isEmpty(pw_lock)) {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					PassWorkLockDialogFragment dialogFragment = PassWorkLockDialogFragment.newInstance();
					PassWorkLockDialogFragment.newInstance();
					dialogFragment.setCallBack(new Runnable() {
						@Override
						public void run() {
							// Runs as the dialog's callback and changes the tip to the locked
							// label.
							tv_tip_pw.setText("已加锁");
						}
					});
					dialogFragment.show(ft, "passworkLock");
				}else {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					PassWorkLockCancleDialogFragment dialogFragment = PassWorkLockCancleDialogFragment.newInstance();
					PassWorkLockCancleDialogFragment.newInstance();
					dialogFragment.setCallBack(new Runnable() {
						@Override
						public void run() {
							// Runs as the cancel dialog's callback and puts back the unlocked
							// label.
							tv_tip_pw.setText("应用加锁");
						}
					});
					dialogFragment.show(ft, "passworkLockCancle");
				}
			}
		});
		
	}

	/** * 申请权限切换回调 * * @param endPermission */
	private void reqPermiss(final EndPermission endPermission) {
		// Runtime permission prompts exist only from API 23; below that the noReq branch applies
		// and the value is stored without asking.
		if (Build.VERSION.SDK_INT >= 23) {
			RxPermissionUtil.getInstance().setActivity(SettingActivity.this).requestPermission(new com.telvano.contactcard.utils.permission.RxPermissionUtil.PermissionEnd() {
					@Override public void reqSuccess() {
						LogUtil.i("---reqSuccess");
						endPermission.reqSuccess();
					}

					@Override public void reqFail() {
						LogUtil.i("---reqFail");
						endPermission.reqFail();
					}
				}, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
		} else {
			endPermission.noReq();
		}
	}

	/**
	 * Three outcomes of reqPermiss: granted, denied, or no request made because the API level is
	 * below 23.
	 */
	interface EndPermission {
		void reqSuccess();

		void reqFail();

		void noReq();
	}

}
