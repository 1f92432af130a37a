/*
 * Shows the remarks linked to one card in a list and lets the user view, edit or delete them.
 * onInited reads the intent and the DAOs on a worker thread, then builds the adapter on the UI
 * thread. Later actions use the shared adapter and cardid, and they rely on that load having
 * finished. Tapping a picture remark opens a full-screen viewer. Long-press edits text remarks in
 * a dialog or hands picture remarks to pad, and deletes remarks after confirmation; each change
 * writes to the database off the UI thread and then updates the adapter on it.
 */
package com.telvano.contactcard.ui.cardholder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Remark;
import com.telvano.contactcard.dao.RCardRemarkDao;
import com.telvano.contactcard.dao.RemarkDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.addcardinfo.base.AddCardInfoBaseActivity;
import com.telvano.contactcard.ui.cardholder.adapter.RemarkAdapter;
import com.telvano.contactcard.ui.cardholder.preview.SpaceImageDetailActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.dialog.PictureAlertDialog;
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fills the frame of the base screen with a remark list; the base class calls the title, view,
 * completion and back hooks.
 */
public class CardHolderRemarkActivity extends AddCardInfoBaseActivity {
	private View view;
	private ListView lv_exchange_contact;
	private RemarkAdapter adapter;
	private RCardRemarkDao rCardRemarkDao;
	private RemarkDao remarkDao;

	private int cardid;
	/**
	 * Shared picture dialog, reused for adding pictures (onComplete), replacing them (picUpdate)
	 * and receiving activity results.
	 */
	private PictureAlertDialog pad;// 全局

	private RelativeLayout fl_bottombar;
	private TextView field_text;

	@Override
	public String setTitle() {
		return "备注";
	}

	@Override
	public View onCreateFrameLayoutView() {
		// The layout is reused here, so its bottom bar is hidden.
		view = View.inflate(this, R.layout.activity_exchange_card, null);
		//实例化控件
		lv_exchange_contact = (ListView) view
				.findViewById(R.id.lv_exchange_contact);
		fl_bottombar = (RelativeLayout) view.findViewById(R.id.fl_bottombar);
		fl_bottombar.setVisibility(View.GONE);

		// Long-pressing a row then goes through onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(lv_exchange_contact);
		return view;
	}

	@Override
	public void onInited() {

		remarkDao = DaoFactory.createDao(RemarkDao.class);
		rCardRemarkDao = DaoFactory.createDao(RCardRemarkDao.class);
		pad = new PictureAlertDialog(this, null, null);
		// Intent parsing and database reads run on a pool thread; only the adapter and listener
		// setup is posted back to the UI thread.
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {
			
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				String suuid="";
				final List<Remark> remarks = new ArrayList<>();
				final Intent intent = getIntent();
				// A missing extra leaves cardid at 0.
				cardid = intent.getIntExtra("cardid", 0);
				boolean addch = intent.getBooleanExtra("addch", false);
				String adduuid = intent.getStringExtra("adduuid");
				// When addch is set, the uuid saved by the previous addch launch is read so it can
				// be compared with this launch's adduuid.
				if (addch) {
					suuid = ConfigPreUtil.getStringForFile(
							CardHolderRemarkActivity.this, "remarkuuid", "uuid",
							"");
				}
				
				//处理数据
				LogUtils.i("cardid ="+cardid);
				List<Integer> remarkids = rCardRemarkDao.getRemarkIdsByCardId(cardid);
				if (remarkids.size() != 0) {
					for (int remarkid : remarkids) {
						// Each remark of card 0 is deleted when the saved uuid and adduuid differ;
						// the lookup below still runs, and only non-null results reach the list.
						if (addch&&cardid==0&&(!(TextUtils.equals(adduuid, suuid)))) {
							remarkDao.deleteRemark(remarkid);
						}
						Remark remark = remarkDao.getRemarkByRemarkid(remarkid);
						if (remark!=null) {
							remarks.add(remark);
						}
					}
				}
				// Saving adduuid means a later launch with the same adduuid compares equal and
				// skips the deletion; with saved X and new Y, remarks are deleted once and X
				// becomes Y.
				if (addch) {
					ConfigPreUtil.setStringForFile(
							CardHolderRemarkActivity.this, "remarkuuid", "uuid",
							adduuid);
				}
				CommonUtil.runOnUiThead(new Runnable() {
					//设置展示的数据
					@Override
					public void run() {
						// adapter is only assigned here, so code that passes it to pad sees it
						// only after this runnable has run.
						adapter = new RemarkAdapter(CardHolderRemarkActivity.this, remarks, R.layout.item_remark);
						lv_exchange_contact.setAdapter(adapter);

						lv_exchange_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								final Remark remark = (Remark) adapter.getItem(position);
								int type = remark.getType();
								String data = remark.getData();
								// Relies on each row view carrying a RemarkAdapter.ViewHolder as
								// its tag.
								RemarkAdapter.ViewHolder vh = (RemarkAdapter.ViewHolder) view.getTag();
								ImageView imageview = vh.imageview;
								// Only type 2 rows respond to a tap; other types do nothing.
								if (type==2) {
									Intent intent = new Intent(CardHolderRemarkActivity.this, SpaceImageDetailActivity.class);
									intent.putExtra("data", data);
									// The thumbnail's screen position and size go to the detail
									// screen, and the default transition animation is turned off.
									int[] location = new int[2];
									imageview.getLocationOnScreen(location);
									intent.putExtra("locationX", location[0]);
									intent.putExtra("locationY", location[1]);
									intent.putExtra("width", imageview.getWidth());
									intent.putExtra("height", imageview.getHeight());
									startActivity(intent);
									overridePendingTransition(0, 0);
								}
							}
						});
					}
				});
			}
		});
	}

	@Override
	public void onComplete() {
		pad.setCardId(cardid);
		pad.setAdapter(adapter);
		pad.showCustomAlertDialog(2);
	}

	@Override
	public void onGoBack() {
		finish();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {// 长按弹出的菜单
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 and 2 are the cases matched in onContextItemSelected.
		menu.add(1, 1, 1, "修改");
		menu.add(1, 2, 2, "删除");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The long-pressed row's position indexes both the adapter and the database lookups below.
		final int position = info.position;
		switch (item.getItemId()) {
		case 1:
			Remark remark = (Remark) adapter.getItem(position);
			int type = remark.getType();
			String data = remark.getData();
			// Type 1 remarks are edited as text and type 2 through the picture dialog; other types
			// are ignored.
			if (type==1) {
				textUpdate(position , data);
			}else if (type==2) {
				picUpdate(position);
			}
			break;
			
		case 2:
			AlertDialog.Builder builder = new AlertDialog.Builder(CardHolderRemarkActivity.this);
			builder.create();
			builder.setTitle("删除备注");
			builder.setMessage("确定要删除该备注？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, int which) {
							ThreadManager.getInstance().createShortPool().execute(new Runnable() {
								@Override
								public void run() {
									// The database delete reads the item at position before the UI
									// runnable removes it from the adapter, so this order must
									// hold.
									deleteRemark(position);//删除数据
									CommonUtil.runOnUiThead(new Runnable() {
										@Override
										public void run() {
											adapter.deleteRemark(position);
											ToastUtils.showToast(CardHolderRemarkActivity.this, "删除成功", 0);
											dialog.cancel();
										}
									});
								}
							});
						}
					});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
			break;
		}
		// The superclass result is returned in every case, including ids 1 and 2.
		return super.onContextItemSelected(item);
	}
	/**
	 * Opens an edit dialog prefilled with the current text; a non-empty value is saved to the
	 * database and then to the adapter.
	 */
	private void textUpdate(final int position,String text) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.edittext_add_remark, null);
		field_text = (TextView) view.findViewById(R.id.textView1);
		field_text.setText("修改备注信息");
		final EditText et_add_remark = (EditText) view.findViewById(R.id.et_add_remark);
		b.create();
		
		et_add_remark.setText(text);
		
		b.setView(view);
		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				final String remark = et_add_remark.getText().toString();
				if (!TextUtils.isEmpty(remark)) {
					ThreadManager.getInstance().createShortPool().execute(new Runnable() {
						@Override
						public void run() {
							// One timestamp is used for both the database row and the adapter, so
							// the two show the same value.
							final String lastupdate = createLastupdate();
							updateRemark(position, remark, lastupdate);//数据
							CommonUtil.runOnUiThead(new Runnable() {
								@Override
								public void run() {
									adapter.updateRemark(position, remark, lastupdate);
									ToastUtils.showToast(CardHolderRemarkActivity.this, "修改成功", 0);
									dialog.cancel();
								}
							});
						}
					});
				}else {
					// Empty input saves nothing; only a toast is shown.
					ToastUtils.showToast(CardHolderRemarkActivity.this, "输入的内容不能为空", 0);
				}
			}
		});
		b.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		b.show();
	}
	
	/**
	 * Passes the card, adapter and row to pad before showing it, so pad acts on the chosen remark.
	 */
	public void picUpdate(int position){
		pad.setCardId(cardid);
		pad.setAdapter(adapter);
		pad.setPosition(position);
		pad.showCustomAlertDialog(3);
	}
	
	/**
	 * Maps a list position to the remark's database id and writes the new text and timestamp to
	 * that row.
	 */
	private void updateRemark(int position,String remark,String lastupdate){
		Remark remarkBean = (Remark) adapter.getItem(position);
		int remarkId = remarkBean.getId();
		RemarkDao remarkDao = DaoFactory.createDao(RemarkDao.class);
		remarkDao.updateRemarkByRemarkid(remarkId, remark, lastupdate);
	}
	
	/**
	 * Maps a list position to the remark's database id and deletes that row; the adapter is not
	 * changed here.
	 */
	private void deleteRemark(int position){
		Remark remarkBean = (Remark) adapter.getItem(position);
		int remarkId = remarkBean.getId();
		RemarkDao remarkDao = DaoFactory.createDao(RemarkDao.class);
		remarkDao.deleteRemark(remarkId);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on to pad after the base class has seen it.
		pad.onActivityResult(requestCode, resultCode, data);
	}
	private String createLastupdate() {
		// Minute precision in the default time zone; seconds are dropped.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String createTime = sdf.format(new Date());
		return createTime;
	}
}
