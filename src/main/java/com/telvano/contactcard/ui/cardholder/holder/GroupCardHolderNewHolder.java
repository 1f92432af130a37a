/*
 * Shows one group's cards in a list with a letter index bar and a search box, filtering in memory.
 * onLoad fetches the cards from GroupCardHolderDao by groupId. onLoaded copies them into
 * allCardHolder, which the list adapter is built on, and into tempCardList, which keeps the full
 * set. onSearch refills allCardHolder from tempCardList with the cards whose name or company
 * contains the typed text, and the delete icon refills it with every card. createSucceessView must
 * run before onLoaded, because onLoaded sets the adapter on the ListView that createSucceessView
 * finds.
 */
package com.telvano.contactcard.ui.cardholder.holder;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.GroupCardHolderNew;
import com.telvano.contactcard.dao.GroupCardHolderDao;
import com.telvano.contactcard.holder.BaseLoadHolder;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.cardholder.adapter.GroupCardHolderNewAdapter;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.view.quickindex.QuickIndexBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class GroupCardHolderNewHolder extends BaseLoadHolder<List<GroupCardHolderNew>> implements QuickIndexBar.OnIndexUpdateListener,
		View.OnClickListener, TextWatcher, View.OnKeyListener {

	private QuickIndexBar mQuickIndexBar;
	private TextView mLetter;
	private ListView lv;
	public GroupCardHolderNewAdapter adapter;
	/**
	 * Maps an index letter to the list row to jump to; it is null until the first onFingerDown
	 * after a load.
	 */
	private LinkedHashMap<String, Integer> indexMap;
	/** 列表显示的名片夹数据 */
	private List<GroupCardHolderNew> allCardHolder;
	private boolean isZero;
	/** 组id */
	private int groupId;
	/** 搜索框 */
	private EditText et_search;
	/** 搜索框中的搜索按钮 */
	private ImageView iv_sreach;
	/** 搜索框中的删除输入内容按钮 */
	private ImageView iv_delete;
	private LinearLayout ll_delete;
	/** 搜索栏 */
	private LinearLayout ll_search;
	/** 临时数据(用于在搜索输入内容为空时显示全部的名片夹) */
	private List<GroupCardHolderNew> tempCardList = new LinkedList<GroupCardHolderNew>();
	/**
	 * Passed unchanged to each new GroupCardHolderNewAdapter; nothing else in this class reads it.
	 */
	private int jumpType;

	public GroupCardHolderNewHolder(Context context,int jumpType, int groupId) {
		super(context);
		// Both fields are stored before loadData() so they are already set for anything that call
		// triggers; onLoad reads groupId.
		this.groupId = groupId;
		this.jumpType=jumpType;
		LogUtil.i("groupshow create()执行baseLoadHolder构造对象groupId = " + groupId);
		loadData();
	}

	/** 加载数据同步到UI */
	@Override
	public void onLoaded(List<GroupCardHolderNew> data) {
		if (allCardHolder == null) {
			allCardHolder = new ArrayList<GroupCardHolderNew>();
		}else{
			allCardHolder.clear();
		}
		allCardHolder.addAll(data);
		
		// Full unfiltered copy: onSearch always filters from here, so searching "a" and then "b"
		// each test every card, not the previous result.
		tempCardList.clear();
		tempCardList.addAll(data);
		
		// A new adapter is built on every load from allCardHolder; searching later edits that list
		// and calls notifyDataSetChanged on this adapter.
		adapter = new GroupCardHolderNewAdapter(mContext,
				allCardHolder,jumpType);
		lv.setAdapter(adapter);
		// Drops the map taken from the previous adapter so it is not used with the new one.
		indexMap = null;
	}

	@Override
	public List<GroupCardHolderNew> onLoad() {
		List<GroupCardHolderNew> GroupCardHolderNew = new ArrayList<GroupCardHolderNew>();
		GroupCardHolderDao groupCardHolderDao = DaoFactory
				.createDao(GroupCardHolderDao.class);

		long startTime = System.currentTimeMillis();
		// The ArrayList created above is replaced by the DAO result, which is returned as is; the
		// elapsed time is only logged.
		GroupCardHolderNew = groupCardHolderDao
				.getGroupCardHolderNewByGchChi(groupId);
		long endTime = System.currentTimeMillis();
		long currentTime = endTime - startTime;
		LogUtil.i("groupshow.onLoad()加载数据执行时间:currentTime = " + currentTime);

		return GroupCardHolderNew;
	}

	@Override
	public View createSucceessView() {
		LogUtil.i("groupshow createSucceessView()构造视图:groupId = " + groupId);
		View view = View.inflate(mContext, R.layout.activity_delete_cardholder, null);
		ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
		ll_search.setVisibility(View.VISIBLE);
		iv_sreach = (ImageView)view.findViewById(R.id.iv_sreach);
		et_search = (EditText)view.findViewById(R.id.et_search);
		iv_delete = (ImageView)view.findViewById(R.id.iv_delete);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
				boolean isSearch=false;
				// Only the keyboard's search action is consumed; for any other action, returning
				// false leaves the EditText's normal handling.
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					onSearch();
					isSearch=true;
			    }
				return isSearch;
			}
		});
		et_search.addTextChangedListener(this);
		et_search.setOnKeyListener(this);
		iv_sreach.setOnClickListener(this);
	    iv_delete.setOnClickListener(this);
		ll_delete = (LinearLayout) view.findViewById(R.id.ll_delete);
		ll_delete.setVisibility(View.GONE);
		mQuickIndexBar = (QuickIndexBar) view.findViewById(R.id.qib);
		mLetter = (TextView) view.findViewById(R.id.tv_letter);
		lv = (ListView) view.findViewById(R.id.lv_content);
		lv.setVerticalScrollBarEnabled(false);
		mQuickIndexBar.setOnIndexUpdateListener(this);

		return view;
	}

	@Override
	public void onIndexUpdate(String index) {
		// Relies on onFingerDown having filled indexMap first; a letter with no entry leaves the
		// list and the letter overlay unchanged.
		Integer pos = indexMap.get(index);
		if (pos != null) {
			mLetter.setText(index);
			mLetter.setVisibility(View.VISIBLE);
			lv.setSelection(pos);
		}
	}

	@Override
	public void onFingerUp() {
		mLetter.setVisibility(View.GONE);
	}

	@Override
	public void onFingerDown() {
		if (indexMap == null) {
			// Taken from the adapter on the first touch after each load; later touches reuse the same map.
			indexMap = adapter.getIndexMapInt();
		}
	}

	/** 刷新数据 */
	public void refresh() {
		loadData();
	}

	public void setIsZero(boolean isZero) {
		this.isZero = isZero;
	}

	public boolean getIsZero() {
		return this.isZero;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.iv_sreach:
			onSearch();
			break;
		case R.id.iv_delete:
			LogUtil.i("@@@输入的内容清空");
			// Clearing the text also fires afterTextChanged, which hides this icon; the full list
			// is then restored directly, without onSearch.
			et_search.setText("");
			allCardHolder.clear();
			allCardHolder.addAll(tempCardList);
			adapter.notifyDataSetChanged();
			break;
		}
	}
	/**
	 * 更新数据集显示符合输入内容的数据
	 * 条件：姓名或者公司名包含输入的字符串
	 */
	public void onSearch(){
		String etstr = et_search.getText().toString();
		// Case-sensitive substring test, on the name first and the company second, so a card is
		// added once even if both match. Example: query "an" keeps name "Bryan", and also name
		// "Lee" with company "Plant Co" through the else branch.
		if(!TextUtils.isEmpty(etstr)){
			LogUtil.i("@@@输入的内容不为空");
			allCardHolder.clear();
			for(GroupCardHolderNew gc : tempCardList){
				String name = gc.getName();
				if(!TextUtils.isEmpty(name) && name.contains(etstr)){
					allCardHolder.add(gc);
				}else{
					String company = gc.getCompany();
					if(!TextUtils.isEmpty(company) && company.contains(etstr)){
						allCardHolder.add(gc);
					}
				}
			}
		}else{
			LogUtil.i("@@@输入的内容为空");
			allCardHolder.clear();
			allCardHolder.addAll(tempCardList);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void afterTextChanged(Editable et) {
		String etstr = et_search.getText().toString();
		// Typing alone only toggles the delete icon; the list changes only through onSearch or the
		// delete icon.
		if (!TextUtils.isEmpty(etstr)) {
			iv_delete.setVisibility(View.VISIBLE);
		} else {
			iv_delete.setVisibility(View.GONE);
		}
		
	}

	@Override
	public boolean onKey(View view, int arg1, KeyEvent arg2) {
		boolean etstr=false;
		// Enter searches once, on key release; returning false leaves the key event unconsumed so
		// the EditText still handles it.
		if(arg1==KeyEvent.KEYCODE_ENTER && arg2.getAction()==KeyEvent.ACTION_UP){
			 onSearch();
		}
		return etstr;

	}
}
