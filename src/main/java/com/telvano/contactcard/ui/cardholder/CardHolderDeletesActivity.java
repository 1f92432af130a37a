/*
 * Runs batch actions on the cards selected in a CardHolderDelectsHolder list: delete, export to a
 * file, export into the phone's contacts, and hand the card ids to SecondaryOperation for SMS or
 * email. Each action reads the holder's current selection and shows a toast if it is empty. Where
 * needed it requests runtime permissions on API 23 and above. It then chains a confirmation
 * CommonDialogFragment into a worker dialog fragment whose callback reports completion. If delete
 * or contact export finishes while the keyguard is locked, a flag is set and the ScreenListener
 * from onInited finishes the activity once the user unlocks.
 */
package com.telvano.contactcard.ui.cardholder;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.telvano.contactcard.bean.CardHolderDelete;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.holder.CardHolderDelectsHolder;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.cardholder.dialog.CardHolderDeletesDialogFragment;
import com.telvano.contactcard.ui.cardholder.dialog.CardHolderInsertSysContactDialogFragment;
import com.telvano.contactcard.ui.cardholder.dialog.ExportContactDialogFragment;
import com.telvano.contactcard.ui.cardholder.secondary.SecondaryOperation;
import com.telvano.contactcard.ui.exchange.base.ExchangeCardBaseActivity;
import com.telvano.contactcard.utils.AppUtilsV2;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.VCardUtil;
import com.telvano.contactcard.utils.dialog.CommonDialogFragment;
import com.telvano.contactcard.utils.permission.RxPermissionUtil;
import com.telvano.contactcard.utils.screen.ScreenListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 作用:批量导出名片
 */

public class CardHolderDeletesActivity extends ExchangeCardBaseActivity implements CardHolderDelectsHolder.OnMenuClickListener {
	/**
	 * Created in onCreateFrameLayoutView and used by every menu handler for the current selection;
	 * it reports clicks back through the OnMenuClickListener methods below.
	 */
	private CardHolderDelectsHolder cardHolderDelectsHolder;
	/**
	 * Assigned in onInited; onDeleteed and onOutputSysContact dereference it, so they rely on
	 * onInited having run.
	 */
	private KeyguardManager mKeyguardManager;
	/**
	 * Set only when the user confirms the file export, then read by onExported to build both the
	 * file path and the success message.
	 */
	private String filename;
	/**
	 * Mirrors the select-all state: the holder's onSelectAllTrue/False callbacks set it, and
	 * onComplete reads it to decide which way to toggle.
	 */
	private boolean isAll = false;
	/**
	 * Set when a delete finishes under the keyguard, so the unlock listener can post the refresh
	 * event and finish.
	 */
	private boolean isImportCard = false;
	/**
	 * Kept in a field so the error and success runnables built inside the confirmation callback
	 * can reach this fragment instance.
	 */
	private CardHolderInsertSysContactDialogFragment sysContactDialogFragment;
	/**
	 * Set when the contact export finishes under the keyguard; the unlock handler clears it after
	 * showing the toast.
	 */
	private boolean isOutputsysContact = false;

	@Override public String setTitle() { return "批量操作"; }

	@Override public View onCreateFrameLayoutView() {
		cardHolderDelectsHolder = new CardHolderDelectsHolder(this);
		return cardHolderDelectsHolder.getConvertView();
	}

	/**
	 * The listener is the only path that finishes the activity after a delete or contact export
	 * that completed while the screen was locked.
	 */
	@Override public void onInited() {
		ScreenListener l = new ScreenListener(this);
		l.begin(new ScreenListener.ScreenStateListener() {

			@Override public void onUserPresent() {
				LogUtil.i("@@@onUserPresent()");
				// Delete is checked first; each branch finishes the activity, so at most one
				// deferred result is acted on per unlock.
				if (isImportCard) {
					EventBus.getDefault().post(new MessageEvent(1));
					finish();
				}
				else if (isOutputsysContact) {
					isOutputsysContact=false;
					ToastUtils.show("已将名片导出到手机通讯录");
					finish();
				}
			}

			@Override public void onScreenOn() {
				LogUtil.i("@@@onScreenOn()");

			}

			@Override public void onScreenOff() {
				LogUtil.i("@@@onScreenOff()");

			}
		});
		mKeyguardManager = (KeyguardManager) getSystemService(this.KEYGUARD_SERVICE);

	}

	/**
	 * Despite its name, this callback starts the delete flow for the selected cards.
	 */
	@Override public void onImportClick() {
		List<CardHolderDelete> selected = cardHolderDelectsHolder.getSelectedItems();
		if (selected == null || selected.size() < 1) {
			ToastUtils.show("请选择联系人后再删除！");
		}
		else {
			// The cast requires getSelectedItems to return an ArrayList instance, because
			// showDialog takes that concrete type.
			showDialog((ArrayList<CardHolderDelete>) selected);
		}
	}

	@Override public void onSelectAllFalse() {
		tv_multiplex_text.setText("全选");
		isAll = false;
	}

	@Override public void onSelectAllTrue() {
		tv_multiplex_text.setText("取消全选");
		isAll = true;
	}

	@Override public void onExportContact() {
		final List<CardHolderDelete> selecteds = cardHolderDelectsHolder.getSelectedItems();
		if (selecteds == null || selecteds.size() < 1) {
			ToastUtils.show("请选择联系人后再导出！");
		}
		else {
			// Runtime permissions exist only from API 23; older versions grant them at install, so
			// the dialog opens directly.
			if (android.os.Build.VERSION.SDK_INT >= 23) {
				RxPermissionUtil.getInstance().setActivity(CardHolderDeletesActivity.this)
				.requestPermission(new RxPermissionUtil.PermissionEnd() {
					@Override public void reqSuccess() {
						exportContactDialog(selecteds);
					}

					@Override public void reqFail() {
						ToastUtils.show("存储权限已被禁止！");
					}
				}, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			else {
				exportContactDialog(selecteds);
			}
		}
	}

	/**
	 * Two-stage flow: the confirmation dialog's OK runnable opens ExportContactDialogFragment, and
	 * that fragment's callback runs onExported.
	 */
	private void exportContactDialog(final List<CardHolderDelete> selecteds) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		CommonDialogFragment dialog = CommonDialogFragment.newInstance(this, "导出到文件", "确定把名片导出到手机本地？");
		dialog.setCancelable(false);
		dialog.setCallBack(new Runnable() {
			@Override public void run() {
				// The name is generated only after confirmation, so a cancelled confirmation
				// leaves filename unchanged.
				filename = VCardUtil.createFileName();
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ExportContactDialogFragment dialogFragment = ExportContactDialogFragment.newInstance(selecteds, filename);
				dialogFragment.setCancelable(false);
				dialogFragment.setCallBack(new Runnable() {
					@Override public void run() {
						onExported();
					}
				});
				dialogFragment.show(ft, "export");
			}
		});
		dialog.show(ft, "out");
	}

	@Override public void onSendSms() {

		final List<CardHolderDelete> selecteds = cardHolderDelectsHolder.getSelectedItems();
		if (selecteds == null || selecteds.size() < 1) {
			ToastUtils.show("请选择联系人后再发短信！");
		}
		else {
			if (android.os.Build.VERSION.SDK_INT >= 23) {
				RxPermissionUtil.getInstance().setActivity(CardHolderDeletesActivity.this)
				.requestPermission(new RxPermissionUtil.PermissionEnd() {
					@Override public void reqSuccess() {
						// titleType 2 is what the SMS path passes and 1 is what the email path
						// passes; SecondaryOperation receives it as the "titleType" extra.
						sendInfoByType(selecteds, 2);
					}

					@Override public void reqFail() {
						ToastUtils.show("短信权限已被禁止！");
					}
				}, android.Manifest.permission.SEND_SMS);
			}
			else {
				sendInfoByType(selecteds, 2);
			}
		}
	}

	@Override public void onSendEmail() {
		final List<CardHolderDelete> selecteds = cardHolderDelectsHolder.getSelectedItems();
		if (selecteds == null || selecteds.size() < 1) {
			ToastUtils.show("请选择联系人后再发邮件！");
		}
		else {
			// The email path asks for no runtime permission before handing off.
			sendInfoByType(selecteds, 1);
		}
	}

	/**
	 * Same two-stage pattern as the export: confirm, then CardHolderDeletesDialogFragment does the
	 * work and calls onDeleteed.
	 */
	protected void showDialog(final ArrayList<CardHolderDelete> cardholder) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		CommonDialogFragment dialog = CommonDialogFragment.newInstance(this, "删除名片", "确定要删除该名片？");
		dialog.setCancelable(false);
		dialog.setCallBack(new Runnable() {
			@Override public void run() {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				CardHolderDeletesDialogFragment dialogFragment = CardHolderDeletesDialogFragment.newInstance(cardholder);
				dialogFragment.setCancelable(false);
				dialogFragment.setCallBack(new Runnable() {
					@Override public void run() {
						onDeleteed();
					}
				});
				dialogFragment.show(ft, "deletes");
			}
		});
		dialog.show(ft, "out");
	}

	/**
	 * inKeyguardRestrictedInputMode is true while the lock screen is up. Finishing is then
	 * deferred to onUserPresent. Otherwise MessageEvent(1) is posted and the activity closes at
	 * once.
	 */
	private void onDeleteed() {
		if(mKeyguardManager.inKeyguardRestrictedInputMode()){
			LogUtil.i("@@@keyguard on");
			isImportCard = true;
		}else{
			LogUtil.i("@@@keyguard off");
			EventBus.getDefault().post(new MessageEvent(1));
			finish();
		}


	}

	private void onExported() {
		// The file is placed in the root of external storage, and mkdirs runs only when that
		// directory is missing.
		final File dir = new File(Environment.getExternalStorageDirectory().toString());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The path is external root plus the generated filename, which matches the location named
		// in the success message.
		final File file = new File(dir, filename);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		CommonDialogFragment dialog = CommonDialogFragment.newInstance(this, "导出成功", "名片已导出到SD卡的根目录文件:" + filename);
		dialog.setCancelable(false);
		// The OK button is relabelled, and its callback passes the exported file's absolute path
		// and name to shareFileToWeiXin.
		dialog.setBtnOk("转发到微信");
		dialog.setCallBack(new Runnable() {
			@Override public void run() {
				AppUtilsV2.getInstance(CardHolderDeletesActivity.this).shareFileToWeiXin(file.getAbsolutePath(), filename);
			}
		});
		// Added allowing state loss, since the export may end after the person has left the app.
		ft.add(dialog, "out");
		ft.commitAllowingStateLoss();
	}

	// 调用系统文件管理器打开指定路径目录
	private void showFileChooser(File file) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, Uri.fromFile(file));
		intent.setType("*/*"); // 设置类型，这里设置为全部
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivity(Intent.createChooser(intent, "请选择一个要上传的文件"));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * super.onGoBack runs first, then this screen always closes.
	 */
	@Override public void onGoBack() {
		super.onGoBack();
		finish();
	}

	/**
	 * Toggles the selection. If isAll is true, everything is deselected and the label returns to
	 * select-all. Otherwise all items are selected and the label offers cancel-all.
	 */
	@Override public void onComplete() {
		super.onComplete();
		if (isAll) {
			tv_multiplex_text.setText("全选");
			cardHolderDelectsHolder.cancelSelectAll();
			isAll = false;
		}
		else {
			tv_multiplex_text.setText("取消全选");
			cardHolderDelectsHolder.selectAll();
			isAll = true;

		}
	}

	/**
	 * The id list is built on a ThreadManager short-pool thread, and startActivity is called from
	 * that thread, not the UI thread.
	 */
	public void sendInfoByType(final List<CardHolderDelete> selecteds, final int type) {
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<Integer> cardids = new ArrayList<Integer>();
				for (CardHolderDelete selected : selecteds) {
					// Only the get_id value of each card is forwarded; SecondaryOperation receives
					// the ids as the "cardids" integer list.
					cardids.add(selected.get_id());
				}
				Intent intent = new Intent(CardHolderDeletesActivity.this, SecondaryOperation.class);
				intent.putIntegerArrayListExtra("cardids", cardids);
				//标题的类型
				intent.putExtra("titleType", type);
				startActivity(intent);
			}
		});
	}

	@Override public void onExportCardBySystemContact() {
		final List<CardHolderDelete> selecteds = cardHolderDelectsHolder.getSelectedItems();
		if (selecteds == null || selecteds.size() < 1) {
			ToastUtils.show("请选择联系人后再导出到手机通讯录！");
		}
		else {
			// Contacts read and write are both requested; a denial shows a toast and no dialog is
			// opened.
			if (android.os.Build.VERSION.SDK_INT >= 23) {
				RxPermissionUtil.getInstance().setActivity(CardHolderDeletesActivity.this)
				.requestPermission(new RxPermissionUtil.PermissionEnd() {
					@Override public void reqSuccess() {
						showInsertSysContact((ArrayList<CardHolderDelete>) selecteds);
					}

					@Override public void reqFail() {
						ToastUtils.show("通讯录读写权限已被禁止！");
					}
				}, android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.READ_CONTACTS);
			}
			else {
				showInsertSysContact((ArrayList<CardHolderDelete>) selecteds);
			}
		}
	}

	private void showInsertSysContact(final ArrayList<CardHolderDelete> selecteds) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		CommonDialogFragment dialog = CommonDialogFragment.newInstance(this, "导出到手机通讯录", "确定将名片导出到手机通讯录？");
		dialog.setCancelable(false);
		dialog.setCallBack(new Runnable() {
			@Override public void run() {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				sysContactDialogFragment = CardHolderInsertSysContactDialogFragment.newInstance(selecteds);
				sysContactDialogFragment.setCancelable(false);
				// The error runnable shows a toast and dismisses the fragment through the field,
				// which holds this instance.
				sysContactDialogFragment.setError(new Runnable() {
					@Override public void run() {
						ToastUtils.show("系统联系人读写权限已被禁止！");
						sysContactDialogFragment.dismiss();
					}
				});
				sysContactDialogFragment.setCallBack(new Runnable() {
					@Override public void run() {
						onOutputSysContact(sysContactDialogFragment);
					}
				});
				sysContactDialogFragment.show(ft, "output");
			}
		});
		dialog.show(ft, "out");
	}

	/**
	 * Mirrors onDeleteed: under the keyguard, the toast and finish are deferred to onUserPresent
	 * via isOutputsysContact.
	 */
	private void onOutputSysContact(CardHolderInsertSysContactDialogFragment sysContactDialogFragment) {
		if(mKeyguardManager.inKeyguardRestrictedInputMode()){
			LogUtil.i("@@@keyguard on");
			isOutputsysContact = true;
		}else{
			LogUtil.i("@@@keyguard off");
			ToastUtils.show("已将名片导出到手机通讯录");
			finish();
		}

	}
}
