/*
 * Shows the extended remarks stored for one card, which is identified by the "key_uuid" intent
 * extra, and lets the user add, edit and delete them. onInited loads the list on a short-lived
 * pool thread through the RemarkUtil singleton and hands it to initUI on the UI thread, which
 * builds the adapter that every later add, update and delete path relies on. Each write runs on a
 * pool thread. Whichever callback RemarkUtil reports (success, fail or error), the same reload
 * runs: fetch all remarks for the card again, push them into the adapter, and switch between list
 * and empty-state text by the stored count. Remarks whose text is an image URL open a large-image
 * dialog when tapped and cannot be edited.
 */
package com.telvano.contactcard.ui.cardholder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.RemarkEx;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.addcardinfo.base.AddCardInfoBaseActivity;
import com.telvano.contactcard.ui.cardholder.adapter.RemarkExAdapter;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.RemarkUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.dialog.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 名片备注列表界面
 */
public class CardHolderRemarkExActivity extends AddCardInfoBaseActivity{
	private Intent intent;
	private ListView lv_exchange_contact;
	private TextView tv_no_remark;
	private RelativeLayout fl_bottombar;
	/**
	 * Card identifier taken from the intent. When it is empty, no list is loaded, initUI never
	 * runs, and the add action returns early.
	 */
	private String carduuid;
	private RemarkExAdapter adapter;
	/**
	 * Shared RemarkUtil instance; onInited sets its context before any query is made through it.
	 */
	private RemarkUtil rexUtils;
	private SimpleDateFormat sdf;
	private View view;

	@Override
	public String setTitle() {
		return "备注";
	}

	@Override
	public View onCreateFrameLayoutView() {
		view = View.inflate(this, R.layout.activity_exchange_card, null);
		lv_exchange_contact = (ListView) view.findViewById(R.id.lv_exchange_contact);
		tv_no_remark = (TextView)view.findViewById(R.id.tv_no_remark);
		fl_bottombar = (RelativeLayout) view.findViewById(R.id.fl_bottombar);
		// The shared layout's bottom bar is hidden on this screen.
		fl_bottombar.setVisibility(View.GONE);
		// Registering the list is what makes a long press open the edit/delete menu built in
		// onCreateContextMenu.
		registerForContextMenu(lv_exchange_contact);
		return view;
	}

	@Override
	public void onInited() {
		intent = getIntent();
		carduuid = intent.getStringExtra("key_uuid");
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		rexUtils = RemarkUtil.getInstance();
		rexUtils.setContext(this);
		// Without a card id, adapter stays null, so the item-click and context-menu paths have
		// nothing to read from.
		if(!TextUtils.isEmpty(carduuid)){
			ThreadManager.getInstance().createShortPool().execute(new Runnable() {
					@Override
					public void run() {
						// The query runs off the main thread. Its result is posted back through
						// CommonUtil.runOnUiThead because views may only be touched on the UI
						// thread.
						final List<RemarkEx> rexs = rexUtils.getRemarkExAll(carduuid);
						CommonUtil.runOnUiThead(new Runnable() {
							@Override
							public void run() {
								initUI(rexs);
							}
						});

					}
				});
		}
	}

	/**
	 * Builds a new adapter on each call and sets the list/empty visibility from the list size, so
	 * an empty list shows only the no-remark text.
	 */
	public void initUI(List<RemarkEx> rexs) {
		changeHide(rexs.size());
		adapter = new RemarkExAdapter(this, rexs, R.layout.item_remark);
		lv_exchange_contact.setAdapter(adapter);
		lv_exchange_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RemarkEx rex = (RemarkEx) adapter.getItem(position);
				// A remark counts as an image when its text starts with a fixed https host prefix
				// and ends in .png, .jpg or .jpeg. For example, a URL ending "a.jpeg" on that host
				// opens the dialog, while a plain text note does nothing on tap.
				String data = rex.getData();
				// 图片备注点击后弹窗显示大图
				if(data.startsWith("https://botocard.com")&&(data.endsWith(".png")||data.endsWith(".jpg")||data.endsWith(".jpeg"))){
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CardHolderRemarkExActivity.this);
					// The dialog that actually appears is the one show() builds at the end, after
					// the image view has been attached with setView.
					dialogBuilder.create();
					View v = LayoutInflater.from(CardHolderRemarkExActivity.this).inflate(R.layout.dialog_showimg, null);
					final ImageView iv_qrcode = (ImageView) v.findViewById(R.id.iv_qrcode);
					ImageUtils.displayImage(data, iv_qrcode, ImageUtils.optionsInfoMyBg());
					dialogBuilder.setView(v);
					dialogBuilder.show();
				}
			}
		});
	}

	/**
	 * Size 0 hides the list and shows the no-remark text; any other value does the reverse.
	 * Callers pass either the loaded list size or the stored count for the card.
	 */
	public void changeHide(int size) {
		if (size == 0) {
			lv_exchange_contact.setVisibility(View.GONE);
			tv_no_remark.setVisibility(View.VISIBLE);
		} else {
			lv_exchange_contact.setVisibility(View.VISIBLE);
			tv_no_remark.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onComplete() {
		// Adding is refused without a card id, since a new remark is keyed to carduuid.
		if (TextUtils.isEmpty(carduuid)) {
			return;
		}
		dialogAdd();
	}
	@Override
	public void onGoBack() {
		finish();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu,view,menuInfo);
		// Both items use group 1; their ids 1 and 2 are what the switch in onContextItemSelected
		// matches on.
		menu.add(1,1,1,"修改");
		menu.add(1,2,2,"删除");
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info is an AdapterContextMenuInfo because the menu was registered on a
		// ListView; its position indexes the adapter.
		AdapterView.AdapterContextMenuInfo lm = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		final int position = lm.position;//长按位置
			switch(item.getItemId()){ 
			case 1:
				final RemarkEx rex1 = (RemarkEx) adapter.getItem(position);
				String data = rex1.getData();
				// Uses the same image test as the tap handler. Image remarks get a notice instead
				// of the edit dialog.
				if(data.startsWith("https://botocard.com")&&(data.endsWith(".png")||data.endsWith(".jpg")||data.endsWith(".jpeg"))){
					DialogUtils.showCommonDialog(this, "不能修改图片备注");
				}else{
					dialogUpdate(position, data);	
				}
				break; 
			case 2: 
				final RemarkEx rex2 = (RemarkEx) adapter.getItem(position);
				dialogDel(position, rex2);
				break; 
			default: 
				break; 
			} 
			return super.onContextItemSelected(item);
	}
	
	private String createLastupdate() {
		String createTime = sdf.format(new Date());
		return createTime;
	}
	/**
	 * Holds the title view of the most recently opened update dialog.
	 */
	private TextView field_text;
	/**
	 * 增加备注信息
	 */
	public void dialogAdd() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View input = View.inflate(this, R.layout.edittext_add_group, null);
		TextView tv_tip=(TextView)input.findViewById(R.id.tv_tip);
		tv_tip.setText("请添加备注信息");
		final EditText et_add_group=(EditText)input.findViewById(R.id.et_add_group);
		builder.create();
		builder.setView(input);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int arg1) {
				String data = et_add_group.getText().toString();
				// An empty entry shows a toast and closes the dialog without saving anything.
				if (!TextUtils.isEmpty(data)) {
					dialog.cancel();
					rexAdd(data);
				}else{
					ToastUtils.showToast(CardHolderRemarkExActivity.this, "输入的内容不能为空", 0);
					dialog.cancel();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
			}
		});
		builder.show();

	}
	
	/**
	 * Opens an edit dialog prefilled with the current text. The list position is passed through so
	 * rexUpdate edits the same adapter item.
	 */
	private void dialogUpdate(final int position,String srcText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View input = View.inflate(this, R.layout.edittext_add_remark, null);
		field_text = (TextView) input.findViewById(R.id.textView1);
		field_text.setText("修改备注信息");
		final EditText et_add_remark = (EditText) input.findViewById(R.id.et_add_remark);
		builder.create();
		et_add_remark.setText(srcText);
		builder.setView(input);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				String data = et_add_remark.getText().toString();
				// TextUtils.isEmpty only checks for zero length, so input made only of spaces is
				// accepted and saved.
				if (!TextUtils.isEmpty(data)) {
					dialog.cancel();
					rexUpdate(position,data);
				} else {
					ToastUtils.showToast(CardHolderRemarkExActivity.this,"输入的内容不能为空",0);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
			}
		});
		builder.show();

	}
	
	
	/**
	 * Asks for confirmation first; the remark object is passed on so the delete can use its uuid.
	 */
	public void dialogDel(final int position, final RemarkEx rex) {
		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		builder2.create();
		builder2.setTitle("删除备注");
		builder2.setMessage("确定要删除该备注？");
		builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
				rexDel(position, rex);
			}
		});
		builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
			}
		});
		builder2.show();
	}
	
	
	/**
	 * Builds a new remark with a fresh uuid, the current card id and the creation time in whole
	 * seconds as a string (for example, 12345678 ms becomes "12345"), then stores it off the UI
	 * thread.
	 */
	private void rexAdd(final String data) {
		
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {
			@Override
			public void run() {
				final RemarkEx rex = new RemarkEx(CommonUtil.uuid(), carduuid, new Date().getTime()/1000+"", data);
				// All three callbacks run the same reload, so the list reflects what is stored
				// regardless of the outcome.
				rexUtils.addRemarkEx(rex, new RemarkUtil.RemarkExCallback() {
					
					@Override
					public void success() {
						CommonUtil.runOnUiThead(new Runnable() {
							@Override
							public void run() {
								// Reloads by the new remark's card id and recounts, so the
								// empty-state text disappears after the first add.
								List<RemarkEx> rexs = rexUtils.getRemarkExAll(rex.getCarduuid());
								adapter.reflushRemark(rexs);
								int count =rexUtils.getCountByCarduuid(carduuid);
								changeHide(count);
							}
						});
					}
					@Override
					public void fail() {
						CommonUtil.runOnUiThead(new Runnable() {
							@Override
							public void run() {
								List<RemarkEx> rexs = rexUtils.getRemarkExAll(rex.getCarduuid());
								adapter.reflushRemark(rexs);
								int count =rexUtils.getCountByCarduuid(carduuid);
								changeHide(count);
							}
						});
					}
					@Override
					public void error() {
						CommonUtil.runOnUiThead(new Runnable() {
							@Override
							public void run() {
								List<RemarkEx> rexs = rexUtils.getRemarkExAll(rex.getCarduuid());
								adapter.reflushRemark(rexs);
								int count =rexUtils.getCountByCarduuid(carduuid);
								changeHide(count);
							}
						});
					}
				});
				
			}
		});
	}
	/**
	 * Changes the adapter's own item in place, setting the new text and a time in seconds, before
	 * the background write starts. The reload that follows then replaces the whole list.
	 */
	public void rexUpdate(final int position,final String data) {
		String createtime = new Date().getTime()/1000+"";
		final RemarkEx rex = (RemarkEx) adapter.getItem(position);
		rex.setData(data);
		rex.setCreatetime(createtime);
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {
			@Override
			public void run() {
				// As with add, each outcome triggers the same reload from storage.
				rexUtils.updateRemarkEx(rex,  new RemarkUtil.RemarkExCallback() {
					@Override
					public void success() {
						CommonUtil.runOnUiThead(new Runnable() {
							@Override
							public void run() {
								List<RemarkEx> rexs = rexUtils.getRemarkExAll(rex.getCarduuid());
								adapter.reflushRemark(rexs);
								int count =rexUtils.getCountByCarduuid(carduuid);
								changeHide(count);
							}
						});
					}
					@Override
					public void fail() {
						CommonUtil.runOnUiThead(new Runnable() {
							@Override
							public void run() {
								List<RemarkEx> rexs = rexUtils.getRemarkExAll(rex.getCarduuid());
								adapter.reflushRemark(rexs);
								int count =rexUtils.getCountByCarduuid(carduuid);
								changeHide(count);
							}
						});
					}
					@Override
					public void error() {
						CommonUtil.runOnUiThead(new Runnable() {
							@Override
							public void run() {
								List<RemarkEx> rexs = rexUtils.getRemarkExAll(rex.getCarduuid());
								adapter.reflushRemark(rexs);
								int count =rexUtils.getCountByCarduuid(carduuid);
								changeHide(count);
							}
						});
					}
				});
			}
		});
	}
	public void rexDel(final int position,final RemarkEx rex2) {
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {
			@Override
			public void run() {
				// Deletion is by the remark's uuid, not by list position. The reload afterwards
				// shows the empty text once the last remark is gone.
				rexUtils.deleteRemarkExByUuid(rex2.getUuid(), new RemarkUtil.RemarkExCallback() {
					@Override
					public void success() {
						CommonUtil.runOnUiThead(new Runnable() {
							@Override
							public void run() {
								// The list is rebuilt from storage rather than by removing the row
								// locally.
								List<RemarkEx> rexs = rexUtils.getRemarkExAll(rex2.getCarduuid());
								adapter.reflushRemark(rexs);
								int count =rexUtils.getCountByCarduuid(carduuid);
								changeHide(count);
							}
						});
					}
					
					@Override
					public void fail() {
						CommonUtil.runOnUiThead(new Runnable() {
							@Override
							public void run() {
								List<RemarkEx> rexs = rexUtils.getRemarkExAll(rex2.getCarduuid());
								adapter.reflushRemark(rexs);
								int count =rexUtils.getCountByCarduuid(carduuid);
								changeHide(count);
							}
						});
					}
					@Override
					public void error() {
						CommonUtil.runOnUiThead(new Runnable() {
							@Override
							public void run() {
								List<RemarkEx> rexs = rexUtils.getRemarkExAll(rex2.getCarduuid());
								adapter.reflushRemark(rexs);
								int count =rexUtils.getCountByCarduuid(carduuid);
								changeHide(count);
							}
						});
					}
				});
				
			}
		});
	}
	
	
}
