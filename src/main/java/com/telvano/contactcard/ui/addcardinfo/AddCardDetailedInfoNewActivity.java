/*
 * Lets the user pick one detailed-info field (showtype 3, per the note on addItem) for a card. The
 * screen lists the stored definitions for that showtype plus a trailing custom entry that opens an
 * add dialog. The base activity calls onInited, which binds the list and loads definitions through
 * CardItemDefineDao. After that, the adapter's list is the state shared by taps, the add and
 * rename dialogs, and the long-press dialog callbacks (updateData, deleteData), all of which
 * address rows by position. A tap selects at most one row, and onComplete posts that row on
 * EventBus and closes. Additions and renames go to the DAO first and are then mirrored in the
 * adapter.
 */
package com.telvano.contactcard.ui.addcardinfo;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardItemDefine;
import com.telvano.contactcard.bean.ContactModeNew;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.dao.CardItemDefineDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.addcardinfo.adapter.AddFieldAdapter;
import com.telvano.contactcard.ui.addcardinfo.base.AddCardInfoBaseActivity;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.dialog.LongCardHolderOperationDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AddCardDetailedInfoNewActivity extends AddCardInfoBaseActivity implements LongCardHolderOperationDialog.LongFuncInterface {

	/**
	 * Initial list handed to the adapter; afterwards items are read and changed only through the
	 * adapter.
	 */
	private ArrayList<ContactModeNew> cmns;
	private AddFieldAdapter adapter;
	private ListView lv_items;
	private CardItemDefineDao cardItemDefineDao;
	/**
	 * Showtype used both to filter the loaded definitions and to tag new ones.
	 */
	private int st=3;
	
	@Override
	public String setTitle() {
		return "详细信息";
	}

	@Override
	public View onCreateFrameLayoutView() {
		// Same layout as the contact-method screen; it must contain lv_items.
		View view = View.inflate(this, R.layout.activity_add_card_contact_mode, null);
		return view;
	}

	@Override
	public void onInited() {
		// setViews must precede initData, which attaches the adapter and listeners to lv_items.
		setViews();
		initData();
	}

	private void setViews() {
		lv_items = (ListView) findViewById(R.id.lv_items);
	}

	private void initData() {
		cardItemDefineDao = DaoFactory.createDao(CardItemDefineDao.class);
		
		cmns = new ArrayList<ContactModeNew>();
		// All definitions are loaded and those with showtype equal to st are kept in DAO order,
		// each with an empty value and unselected.
		List<CardItemDefine> cardItemDefines = cardItemDefineDao.findAllCardItemDefine();
		
		for (CardItemDefine cardItemDefine : cardItemDefines) {
			int showtype = cardItemDefine.getShowtype();
			if(st == showtype){
				String itemname_cn = cardItemDefine.getItemname_cn();
				int issysdef = cardItemDefine.getIssysdef();
				int itemtype = cardItemDefine.getItemtype();
				ContactModeNew cmn = new ContactModeNew(showtype, itemtype, issysdef, itemname_cn, "", null, null, null, null, null, false);
				cmns.add(cmn);
			}
		}
		// Custom sentinel with itemtype -1, appended last; the handlers below treat the last
		// position as this entry.
		ContactModeNew cmn = new ContactModeNew(-1, -1, 0, "自定义", "", null, null, null, null, null, false);
		cmns.add(cmn);
		
		adapter = new AddFieldAdapter(this, cmns);
		lv_items.setAdapter(adapter);
		lv_items.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int itemtype = adapter.getList().get(position).getItemtype();
				String lastStr = adapter.getList().get(position).getItemname_cn();
				// System rows (issysdef 1) and the last row return false, leaving the long press
				// unconsumed and opening no dialog.
				if(adapter.getList().get(position).getIssysdef()==1||position==adapter.getCount()-1){
					return false;
				}else{
					FragmentManager fm = getFragmentManager();
			        FragmentTransaction ft = fm.beginTransaction();
			        // The dialog gets this activity as its LongFuncInterface plus the row's
			        // position, itemtype and old name, so its choice comes back through updateData
			        // or deleteData.
			        LongCardHolderOperationDialog dialogFragment = LongCardHolderOperationDialog.newInstance(AddCardDetailedInfoNewActivity.this, 0,3,null);
			        dialogFragment.setPosition(position);
			        dialogFragment.setItemtype(itemtype);
			        dialogFragment.setLastStr(lastStr);
			        dialogFragment.show(ft, "longfunc");
					return true;
				}
			}
		});
		
		lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<ContactModeNew> list = adapter.getList();
				// Tapping the selected row clears it, and tapping another row selects that row and
				// clears the rest; e.g. with row 2 selected, tapping row 0 leaves only row 0
				// flagged.
				for (int i = 0; i < list.size(); i++) {
					if(i==position){
						if(list.get(i).isFlag()){
							adapter.setFlag(i, false);
						}else{
							adapter.setFlag(i, true);
						}
					}else{
						adapter.setFlag(i, false);
					}
				}
				// The custom row is immediately unflagged and opens the add dialog instead, so it
				// can never be what onComplete returns.
				if(position==list.size()-1){
					adapter.setFlag(position, false);
					dialogAdd();
				}
			}
		});
	}
	
	/**
	 * 
	 * 添加详细信息
	 */
	private void dialogAdd(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View input = View.inflate(this, R.layout.edittext_add_group, null);
		TextView tv_tip = (TextView) input.findViewById(R.id.tv_tip);
		tv_tip.setText("自定义项名称");
		final EditText et_add_group = (EditText) input.findViewById(R.id.et_add_group);
		et_add_group.setHint("不超过4个字");
		//控制editText最多只能输入4个字
		et_add_group.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(4)});
		builder.create();
		//设置窗口的内容页面
		builder.setView(input);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Trimmed text that ends up empty only shows a toast; non-empty text is added as a
				// new definition with no duplicate-name check.
				String et_text = et_add_group.getText().toString().trim();
				if(TextUtils.isEmpty(et_text)){
					ToastUtils.showToast(AddCardDetailedInfoNewActivity.this, "联系方式不能为空", Toast.LENGTH_SHORT);
				}else{
					dealAddContactMode(et_text);
				}
			}
		});
		//取消按钮，如果不需要直接不设置即可  
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	
	/**
	 * 
	 * 修改详细信息
	 */
	private void dialogUpdate(String lastStr,int itemtype,int position){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View input = View.inflate(this, R.layout.edittext_add_group, null);
		TextView tv_tip = (TextView) input.findViewById(R.id.tv_tip);
		tv_tip.setText("自定义项名称");
		final EditText et_add_group = (EditText) input.findViewById(R.id.et_add_group);
		et_add_group.setText(lastStr);
		//控制editText最多只能输入4个字
		et_add_group.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(4)});
		builder.create();
		//设置窗口的内容页面
		builder.setView(input);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String et_text = et_add_group.getText().toString().trim();
				if(TextUtils.isEmpty(et_text)){
					ToastUtils.showToast(AddCardDetailedInfoNewActivity.this, "联系方式不能为空", Toast.LENGTH_SHORT);
				}else{
					//如果修改后的名称与系统字段重名，则修改不成功
					boolean flag =true;
					// Confirming with the same name only shows a toast. A changed name is compared
					// against system definitions of every showtype and rejected on a match; custom
					// names are not compared.
					if(!lastStr.equals(et_text)){
						List<CardItemDefine> cardItemDefines = cardItemDefineDao.findAllCardItemDefine();
						for (CardItemDefine cardItemDefine : cardItemDefines) {
							int issysdef = cardItemDefine.getIssysdef();
							if(issysdef !=1){
								continue;
							}
							String sysItemname = cardItemDefine.getItemname_cn();
							if(sysItemname.equals(et_text)){
								flag =false;
								break;
							}
						}
						if(flag){
							// The DAO row is found by itemtype and the adapter row by position,
							// both taken from the long-pressed item.
							cardItemDefineDao.updateDefine(itemtype, et_text);
							adapter.updateItem(position, et_text);
							ToastUtils.showToast(AddCardDetailedInfoNewActivity.this, "修改成功", Toast.LENGTH_SHORT);
						}else{
							ToastUtils.showToast(AddCardDetailedInfoNewActivity.this, "系统已存在该字段", Toast.LENGTH_SHORT);
						}
						
					}else{
						ToastUtils.showToast(AddCardDetailedInfoNewActivity.this, "还没修改该字段", Toast.LENGTH_SHORT);
					}
					
					
				}
			}
		});
		//取消按钮，如果不需要直接不设置即可  
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	 
	@Override
	public void onGoBack() {
		// Finishes without posting an event, so the caller receives no selection.
		finish();
	}
	
	/**
	 * 
	 * 处理新添加详细信息的逻辑
	 */
	public void dealAddContactMode(String et_text){
		// A result of 0 means no custom detailed-info item exists yet, so numbering starts at 200;
		// otherwise the new itemtype is the returned value plus one, e.g. 205 gives 206.
		int itemtype = cardItemDefineDao.getItemTypeByDeTailedInfo();
		//如果数据库中没有自定义详细信息
		if(itemtype==0){
			itemtype=200;
			CardItemDefine cardItemDefine = new CardItemDefine(st, itemtype, 0, et_text, "", null, null, null, null, null);
			// The definition is stored with issysdef 0 before the row is added, so later renames
			// and deletes can find it by itemtype.
			cardItemDefineDao.addCardItemDefine(cardItemDefine);
			addItem(st, itemtype, 0, et_text);
		}else{
			itemtype = itemtype+1;
			CardItemDefine cardItemDefine = new CardItemDefine(st, itemtype, 0, et_text, "", null, null, null, null, null);
			cardItemDefineDao.addCardItemDefine(cardItemDefine);
			addItem(st, itemtype, 0, et_text);
		}
	}

	@Override
	public void onComplete() {
		ContactModeNew cmn = null;
		List<ContactModeNew> list = adapter.getList();
		// Takes the first flagged row; the tap handler never leaves more than one flagged.
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).isFlag()){
				cmn=list.get(i);
				break;
			}
		}
		if(cmn==null){
			ToastUtils.showToast(this, "请选择", Toast.LENGTH_SHORT);
		}else{
			// The chosen item is posted under event code 4 and the screen closes; with nothing
			// selected a toast shows and the screen stays open.
			EventBus.getDefault().post(new MessageEvent(4, cmn));
			finish();
		}
	}
	
	/**
	 * 添加自定义详细信息的item
	 * itemtype:编号，必须唯一
	 * showtype:2是联系方式，3是详细信息
	 * issysdef:0是自定义，1是系统默认
	 * itemname_cn:自定义项名称
	 */
	private void addItem(int showtype,int itemtype,int issysdef,String itemname_cn){
		// Added rows start with an empty value and unselected, like those built in initData.
		ContactModeNew cmn = new ContactModeNew(showtype, itemtype, issysdef, itemname_cn, "", null, null, null, null, null, false);
		adapter.addList(cmn);
	}

	@Override
	public void updateData(String lastStr, int itemtype, int position) {
		// Invoked by the long-press dialog to open the rename dialog for the row.
		dialogUpdate(lastStr, itemtype, position);
	}

	@Override
	public void deleteData(int position,int itemtype) {
		
		// Storage is deleted only when the adapter reports success; otherwise only the failure
		// toast shows.
		boolean flag =adapter.deleteItem(position);
		if(flag){
			cardItemDefineDao.deleteDefine(itemtype);
			ToastUtils.show("删除成功");
		}else{
			
			ToastUtils.show("删除失败");
		}
	}
	
	
}
