/*
 * Edits which cards belong to one group. It lists every card by name, pre-checks those already in
 * the group, and lets taps toggle the check marks. On complete it removes every link of the group,
 * re-adds the checked cards, and returns the new member count with result code 206. The DAOs,
 * groupId and lv_group are set up in onInited before the list is built.
 */
package com.telvano.contactcard.ui.cardholder.group;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.GroupCard;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.CardItemDefineDao;
import com.telvano.contactcard.dao.GroupDao;
import com.telvano.contactcard.ui.cardholder.adapter.GroupCardAdapter;
import com.telvano.contactcard.ui.cardholder.base.CardHolderInfoBase2Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 修改
 */
public class UpdateGroupCardHolderActivity extends CardHolderInfoBase2Activity {
	private String groupName;
	private ListView lv_group;
	private CardHolderItemDao cardHolderItemDao;
	private CardHolderDao cardHolderDao;
	private CardItemDefineDao cardItemDefineDao;
	private GroupDao groupDao;// 操作数据库
	private long groupId;
	private GroupCardAdapter groupCardAdapter;
	private View view;

	@Override
	public String setTitle() {
		// Reads the title from the groupName extra, which is null if absent.
		groupName = getIntent().getStringExtra("groupName");
		return groupName;
	}

	@Override
	public View onCreateFrameLayoutView() {
		view = View.inflate(this, R.layout.activity_exchange_card, null);
		return view;
	}

	@Override
	public void onInited() {
		cardHolderDao = new CardHolderDao(this);
		cardHolderItemDao = new CardHolderItemDao(this);
		cardItemDefineDao = new CardItemDefineDao(this);
		groupDao = new GroupDao(this);
		// A missing extra gives group id 0.
		groupId = getIntent().getLongExtra("groupId", 0);
		Log.i("TAG", "UpdateGroupCardHolderActivity:传入来的groupId = " + groupId);
		// setView must run first, because initListView sets the adapter on lv_group.
		setView();
		initListView();
	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		LinkedList<GroupCard> data = new LinkedList();
		List<CardHolder> cardHolders = cardHolderDao.getAllMyCardHolder();
		GroupCard groupCard;
		if (cardHolders != null) {
			for (CardHolder cardHolder : cardHolders) {
				int cardId = cardHolder.getId();
				int type = cardItemDefineDao.findItemtypeByItemname_cn("姓名");
				// 获取姓名
				String name = (String) cardHolderItemDao.getFieldValueByCardIdAndType(cardId, type).get(0);
				Log.i("TAG", "UpdateGroupCardHolderActivity:cardId = " + cardId);
				boolean flag = false;
				/**
				 * 查询出已经在该分组里面的集合
				 */
				List<Integer> groupCardIds = groupDao.getCardIdFromGroupById((int) groupId);// 根据分组id，获得名片id
				Log.i("TAG", "UpdateGroupCardHolderActivity:groupCardIds.size() = " + groupCardIds.size());
				if (groupCardIds != null) {
					for (int groupCardId : groupCardIds) {
						Log.i("TAG", "UpdateGroupCardHolderActivity:groupCardId = " + groupCardId);
						// 在该分组里面的名片默认为选中
						if (groupCardId == cardId) {
							flag = true;
							break;
						}
					}
				}
				groupCard = new GroupCard(name, groupId, cardId, flag);
				// addFirst reverses the DAO order: cards A, B, C are shown as C, B, A.
				data.addFirst(groupCard);
			}
		}
		groupCardAdapter = new GroupCardAdapter(this, R.layout.item_discovery_remind_addman, data);
		lv_group.setAdapter(groupCardAdapter);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 在当前界面的选择状态
				boolean isStutus = groupCardAdapter.getFlagStatus(position);
				// A tap only flips the adapter's state. Nothing is written until onComplete.
				groupCardAdapter.setFlagStatus(position, !isStutus);
			}
		});
	}

	public void setView() {
		lv_group = (ListView) view.findViewById(R.id.lv_exchange_contact);
	}

	@Override
	public void onGoBack() {
		super.onGoBack();
		finish();
	}

	/**
	 * Clearing must come before adding, so that unchecked cards drop out. The reverse order would
	 * delete the links just added.
	 */
	@Override
	public void onComplete() {
		// 1.先清空分组中所有的名片
		deleteGroupCard(groupDao);
		// 2. 根据选中的条目 重新关联名片和分组
		updateGroupCard(groupDao);
	}

	/**
	 * 清空分组中所有名片的关联
	 */
	private void deleteGroupCard(GroupDao groupDao) {
		groupDao.deleteAllGroupCard((int) groupId);
	}

	/**
	 * 关联选中的名片和分组
	 */
	private void updateGroupCard(GroupDao groupDao) {
		List<GroupCard> groupCards = groupCardAdapter.getGroupCardList();
		List<Map<String, Integer>> temp = new ArrayList<Map<String, Integer>>();
		for (GroupCard groupCard : groupCards) {
			if (groupCard.getStatus()) {
				Map<String, Integer> map = new HashMap<>();
				map.put("groupId", (int) groupId);
				map.put("cardId", (int) groupCard.getCardId());
				temp.add(map);
			}
		}
		// Both branches set result 206 and finish. With nothing checked the count is 0 without a
		// query; otherwise the count is read back from the database after the inserts.
		if (temp.size() != 0) {
			for (Map<String, Integer> map : temp) {
				groupDao.addCardToGroup(map.get("groupId"), map.get("cardId"));
			}
			int count = groupDao.getCountGroupCardByGroupId((int) groupId);// 获得分组中联系人的个数
			Log.i("TAG~", "count = " + count);
			Intent intent = new Intent();
			intent.putExtra("keyCount", count);
			intent.putExtra("groupId", groupId);
			setResult(206, intent);
			finish();
		} else {
			Intent intent = new Intent();
			intent.putExtra("keyCount", 0);
			intent.putExtra("groupId", groupId);
			setResult(206, intent);
			finish();
		}
	}
}
