/*
 * Runs batch actions on the cards the user has checked in one group list: export to a file, send
 * SMS or email, delete, or insert into the phone's contacts, plus a select-all toggle. The holder
 * owns the list view and the selection. Each action reads the selection from the holder and shows
 * a toast if nothing is checked. On API 23 and above it then asks for runtime permission where
 * needed. Next comes a confirmation dialog, whose callback opens a worker dialog fragment, whose
 * own callback ends the flow. The filename and isOutputsysContact fields carry state between the
 * steps of the export flows.
 */
package com.telvano.contactcard.ui.cardholder.group;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.telvano.contactcard.bean.CardHolderDelete;
import com.telvano.contactcard.bean.GroupCardHolderNew;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.cardholder.dialog.CardHolderGroupInsertSysContactDialogFragment;
import com.telvano.contactcard.ui.cardholder.dialog.DeleteCardByGroupDialogFragment;
import com.telvano.contactcard.ui.cardholder.dialog.ExportContactDialogFragment;
import com.telvano.contactcard.ui.cardholder.holder.TheBatchOperationGroupCardHolderNewHolder;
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
 * 批量操作
 */
public class TheBatchOperationGroupCardHolderNewActivity extends ExchangeCardBaseActivity implements TheBatchOperationGroupCardHolderNewHolder.OnMenuClickListener {

	/**
	 * Created in onCreateFrameLayoutView and used by every action callback, so it must exist
	 * before any menu click arrives.
	 */
	private TheBatchOperationGroupCardHolderNewHolder holder;

	/**
	 * Tracks whether the select-all label currently means "cancel select all". Both the holder's
	 * onSelectAll callbacks and onComplete flip it.
	 */
	private boolean isAll = false;
	/**
	 * Set in the export confirmation callback and read later by onExported to build the path and
	 * the message, so both always refer to the same export.
	 */
	private String filename;
	/**
	 * Set only when the contacts export ends while the keyguard is locked. onUserPresent consumes
	 * it to show the success toast and finish after unlock.
	 */
	private boolean isOutputsysContact;
	private KeyguardManager mKeyguardManager;

	@Override
	public String setTitle() {
		return "批量操作";
	}


	@Override
	public View onCreateFrameLayoutView() {
		// A missing extra gives group id 0.
		int groupId = getIntent().getIntExtra("groupId", 0);
		holder = new TheBatchOperationGroupCardHolderNewHolder(this, groupId);
		return holder.getConvertView();
	}

	@Override
	public void onInited() {
		ScreenListener l = new ScreenListener(this);
		// Only onUserPresent acts. It clears the flag before finishing, so a later unlock does not
		// repeat the toast.
		l.begin(new ScreenListener.ScreenStateListener() {
			@Override
			public void onUserPresent() {
				LogUtil.i("@@@onUserPresent()");
				if (isOutputsysContact) {
					isOutputsysContact = false;
					ToastUtils.show("已将名片导出到手机通讯录");
					finish();
				}
			}

			@Override
			public void onScreenOn() {
				LogUtil.i("@@@onScreenOn()");
			}

			@Override
			public void onScreenOff() {
				LogUtil.i("@@@onScreenOff()");
			}

		});
		// Obtained here so onOutputSysContact can check the lock state when the contacts export
		// completes.
		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
	}

	@Override
	public void onGoBack() {
		super.onGoBack();
		finish();
	}

	@Override
	public void onExportContact() {
		final List<GroupCardHolderNew> selecteds = holder.getSelectedItems();
		final List<CardHolderDelete> deletes = new ArrayList<>();
		// Copies each selected card into a CardHolderDelete with its id, and sets name, phone and
		// company only when they are non-empty. A card with a name but an empty phone gets no
		// phone set.
		for (GroupCardHolderNew selected : selecteds) {
			CardHolderDelete cardHolderDelete = new CardHolderDelete();
			cardHolderDelete.set_id(selected.get_id());
			if (!TextUtils.isEmpty(selected.getName())) {
				cardHolderDelete.setName(selected.getName());
			}
			if (!TextUtils.isEmpty(selected.getPhone())) {
				cardHolderDelete.setPhone(selected.getPhone());
			}
			if (!TextUtils.isEmpty(selected.getCompany())) {
				cardHolderDelete.setCompany(selected.getCompany());
			}
			deletes.add(cardHolderDelete);
		}

		// An empty or null selection shows a toast and opens no dialog.
		if (selecteds != null && selecteds.size() >= 1) {
			// Runtime permissions exist from API 23. Below that, storage access is granted at
			// install, so the dialog opens directly.
			if (Build.VERSION.SDK_INT >= 23) {
				RxPermissionUtil.getInstance().setActivity(this).requestPermission(new RxPermissionUtil.PermissionEnd() {
					@Override
					public void reqSuccess() {
						exportDialog(deletes);
					}

					@Override
					public void reqFail() {
						ToastUtils.show("存储权限已被禁止！");
					}
				}, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
			}else {
				exportDialog(deletes);
			}
		} else {
			ToastUtils.show("请选择联系人后再导出！");
		}
	}

	private void exportDialog(final List<CardHolderDelete> deletes) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// This is the first of two steps. Confirming opens ExportContactDialogFragment, and its
		// callback runs onExported.
		CommonDialogFragment dialog = CommonDialogFragment.newInstance(TheBatchOperationGroupCardHolderNewActivity.this, "导出到文件", "确定把名片导出到手机本地？");
		dialog.setCancelable(false);
		dialog.setCallBack(new Runnable() {
			@Override
			public void run() {
				// Each confirmation generates a new name and stores it in the field for
				// onExported.
				filename = VCardUtil.createFileName();

				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ExportContactDialogFragment dialogFragment = ExportContactDialogFragment.newInstance(deletes, filename);
				dialogFragment.setCancelable(false);
				dialogFragment.setCallBack(new Runnable() {
					@Override
					public void run() {
						onExported();
					}
				});
				dialogFragment.show(ft, "export");
			}
		});
		dialog.show(ft, "out");
	}

	@Override
	public void onSendSms() {
		final List<GroupCardHolderNew> selecteds = holder.getSelectedItems();
		if (selecteds != null && selecteds.size() >= 1) {
			if (Build.VERSION.SDK_INT >= 23) {
				RxPermissionUtil.getInstance().setActivity(this).requestPermission(new RxPermissionUtil.PermissionEnd() {
					@Override
					public void reqSuccess() {
						// Type 2 is passed on as titleType for SMS. Email uses type 1.
						sendInfoByType(selecteds, 2);
					}

					@Override
					public void reqFail() {
						ToastUtils.show("短信权限已被禁止！");
					}
				}, Manifest.permission.SEND_SMS);
			}else {
				sendInfoByType(selecteds, 2);
			}
		} else {
			ToastUtils.show("请选择联系人后再发短信！");
		}
	}

	@Override
	public void onSendEmail() {
		List<GroupCardHolderNew> selecteds = holder.getSelectedItems();
		if (selecteds != null && selecteds.size() >= 1) {
			sendInfoByType(selecteds, 1);
		} else {
			ToastUtils.show("请选择联系人后再发邮件！");
		}
	}

	/**
	 * A confirmation dialog leads to DeleteCardByGroupDialogFragment with the selected cards. Its
	 * callback runs onDeleted.
	 */
	protected void delectCardDialog(final ArrayList<GroupCardHolderNew> gchn) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		CommonDialogFragment dialog = CommonDialogFragment.newInstance(TheBatchOperationGroupCardHolderNewActivity.this, "删除名片", "确定要删除该名片？");
		dialog.setCancelable(false);
		dialog.setCallBack(new Runnable() {
			@Override
			public void run() {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				DeleteCardByGroupDialogFragment dialogFragment = DeleteCardByGroupDialogFragment.newInstance(gchn);
				dialogFragment.setCancelable(false);
				dialogFragment.setCallBack(new Runnable() {
					@Override
					public void run() {
						onDeleted();
					}
				});
				dialogFragment.show(ft, "deleteGroupCardHolder");
			}
		});
		dialog.show(ft, "out");
	}

	public void onDeleted() {
		// Posts MessageEvent(5) on the default EventBus so subscribers can react to the deletion,
		// then closes this screen.
		EventBus.getDefault().post(new MessageEvent(5));
		finish();
	}

	private void onExported() {
		// The file sits in the external storage root, under the name chosen when the export was
		// confirmed. The directory is created if it is absent.
		File sdCardDir = new File(Environment.getExternalStorageDirectory().toString());
		if (!sdCardDir.exists()) {
			sdCardDir.mkdirs();
		}
		final File file = new File(sdCardDir, filename);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		CommonDialogFragment dialog = CommonDialogFragment.newInstance(TheBatchOperationGroupCardHolderNewActivity.this, "导出成功", "名片已导出到SD卡的根目录文件:" + filename);
		dialog.setCancelable(false);
		// Relabels the OK button so that it shares the exported file through AppUtilsV2, using its
		// absolute path and name.
		dialog.setBtnOk("转发到微信");
		dialog.setCallBack(new Runnable() {
			@Override
			public void run() {
				AppUtilsV2.getInstance(TheBatchOperationGroupCardHolderNewActivity.this).shareFileToWeiXin(file.getAbsolutePath(), filename);
			}
		});
		// Added allowing state loss, since the export may end after the person has left the app.
		ft.add(dialog, "out");
		ft.commitAllowingStateLoss();
	}

	/**
	 * 显示文件管理器
	 */
	private void showFileChooser() {
		// Asks any app that can open content of any MIME type, through a chooser. It shows a toast
		// when no app can handle the intent.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivity(Intent.createChooser(intent, ""));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onImportClick() {
		List<GroupCardHolderNew> selected = holder.getSelectedItems();
		if (selected != null && selected.size() >= 1) {
			// This click opens the delete flow. The cast requires getSelectedItems to return an
			// ArrayList.
			delectCardDialog((ArrayList<GroupCardHolderNew>) selected);

		} else {
			ToastUtils.show("请选择联系人后再删除！");
		}
	}

	@Override
	public void onSelectAllFalse() {
		// The label shows the action the next tap on it will perform.
		this.tv_multiplex_text.setText("全选");
		isAll = false;
	}

	@Override
	public void onSelectAllTrue() {
		this.tv_multiplex_text.setText("取消全选");
		isAll = true;
	}

	@Override
	public void onComplete() {
		super.onComplete();
		// Toggles on the stored state. If everything is selected it clears the selection and shows
		// "全选"; otherwise it selects all and shows "取消全选".
		if (isAll) {
			this.tv_multiplex_text.setText("全选");
			holder.cancelSelectAll();
			isAll = false;
		} else {
			this.tv_multiplex_text.setText("取消全选");
			holder.selectAll();
			isAll = true;
		}
	}


	public void sendInfoByType(final List<GroupCardHolderNew> selecteds, final int type) {
		// Collects the card ids on a pooled thread, then starts SecondaryOperation with the ids
		// and titleType (1 for email, 2 for SMS).
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {
			@Override
			public void run() {
				final ArrayList<Integer> cardids = new ArrayList<>();
				for (GroupCardHolderNew cardHolder : selecteds) {
					cardids.add(cardHolder.get_id());
				}
				Intent intent = new Intent(TheBatchOperationGroupCardHolderNewActivity.this, SecondaryOperation.class);
				intent.putIntegerArrayListExtra("cardids", cardids);
				intent.putExtra("titleType", type);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onExportCardBySystemContact() {
		final List<GroupCardHolderNew> selecteds = holder.getSelectedItems();
		if (selecteds != null && selecteds.size() >= 1) {
			if (Build.VERSION.SDK_INT >= 23) {
				RxPermissionUtil.getInstance().setActivity(this).requestPermission(new RxPermissionUtil.PermissionEnd() {
					@Override
					public void reqSuccess() {
						// The raw cast requires the selection list to be an ArrayList.
						showInsertSysContact((ArrayList) selecteds);
					}

					@Override
					public void reqFail() {
						ToastUtils.show("通讯录读写权限已被禁止！");
					}
				}, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
			}else {
				showInsertSysContact((ArrayList) selecteds);
			}
		} else {
			ToastUtils.show("请选择联系人后再导出到手机通讯录！");
		}
	}

	private void showInsertSysContact(final ArrayList<GroupCardHolderNew> selecteds) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		CommonDialogFragment dialog = CommonDialogFragment.newInstance(TheBatchOperationGroupCardHolderNewActivity.this, "导出到手机通讯录", "确定将名片导出到手机通讯录？");
		dialog.setCancelable(false);
		dialog.setCallBack(new Runnable() {
			// Kept as a field of the Runnable so the error callback can dismiss the same fragment
			// instance.
			private CardHolderGroupInsertSysContactDialogFragment sysContactDialogFragment;

			@Override
			public void run() {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				sysContactDialogFragment = CardHolderGroupInsertSysContactDialogFragment.newInstance(selecteds);
				sysContactDialogFragment.setCancelable(false);
				// On failure the fragment shows a toast and dismisses itself, and the success
				// callback is not relied on.
				sysContactDialogFragment.setError(new Runnable() {
					@Override
					public void run() {
						ToastUtils.show("系统联系人读写权限已被禁止！");
						sysContactDialogFragment.dismiss();
					}
				});
				sysContactDialogFragment.setCallBack(new Runnable() {
					@Override
					public void run() {
						onOutputSysContact();
					}
				});
				sysContactDialogFragment.show(ft, "output");
			}
		});
		dialog.show(ft, "out");
	}

	public void onOutputSysContact() {
		// Returns true while the lock screen is showing. The toast and finish are then deferred
		// until the ScreenListener reports the user present.
		if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
			LogUtil.i("@@@keyguard on");
			isOutputsysContact = true;
		} else {
			LogUtil.i("@@@keyguard off");
			ToastUtils.show("已将名片导出到手机通讯录");
			finish();// 退出当前的
		}
	}
}
