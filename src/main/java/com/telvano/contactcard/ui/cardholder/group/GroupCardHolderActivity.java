/*
 * Lists every card from CardHolderDao as a selectable row, so the user can add chosen cards to one
 * group. The group name and id come from the launching intent. Each row shows the card's first
 * name value and starts unselected, and tapping a row flips its selection in the adapter. The
 * complete action collects the selected rows and writes each one to the group through GroupDao.
 */
package com.telvano.contactcard.ui.cardholder.group;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.GroupCard;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.CardItemDefineDao;
import com.telvano.contactcard.dao.GroupDao;
import com.telvano.contactcard.ui.cardholder.adapter.GroupCardAdapter;
import com.telvano.contactcard.ui.cardholder.base.CardHolderInfoBase2Activity;
import com.telvano.contactcard.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupCardHolderActivity extends CardHolderInfoBase2Activity {

	private String groupName;
	private View view;
	private long groupId;
	private ListView lv_group;
	private GroupCardAdapter croupCardAdapter;

	@Override
	public String setTitle() {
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
		// Defaults to 0 when the intent has no groupId extra.
		groupId = getIntent().getLongExtra("groupId", 0);
		setView();
		initListView();
	}

	private void initListView() {
		// 获取模型集合
		List<GroupCard> data = new ArrayList<>();
		CardHolderDao cardHolderDao = new CardHolderDao(this);
		CardHolderItemDao cardHolderItemDao = new CardHolderItemDao(this);
		CardItemDefineDao cardItemDefineDao = new CardItemDefineDao(this);
		// 获取电子名片信息
		List<CardHolder> cardHolders = cardHolderDao.getAllMyCardHolder();
		for (CardHolder cardHolder : cardHolders) {
			int cardId = cardHolder.getId();
			// Looks up the item type of the name field, then takes the first value stored for this
			// card. A card with no name value makes get(0) throw.
			int type = cardItemDefineDao.findItemtypeByItemname_cn("姓名");
			List<String> names = cardHolderItemDao
					.getFieldValueByCardIdAndType(cardId, type);
			String name = names.get(0);
			Log.i("TAG", "name = " + name);
			// Every row starts unselected.
			GroupCard groupCard = new GroupCard(name, groupId, cardId, false);
			data.add(groupCard);
		}
		croupCardAdapter = new GroupCardAdapter(this,
				R.layout.item_discovery_remind_addman, data);
		lv_group.setAdapter(croupCardAdapter);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The selection lives in the adapter, and onComplete reads it back from there.
				boolean flag = croupCardAdapter.getFlagStatus(position);
				croupCardAdapter.setFlagStatus(position, !flag);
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

	@Override
	public void onComplete() {
		// 把选择的名片添加进入到分组中去
		// 1.获取集合
		List<GroupCard> groupCards = croupCardAdapter.getGroupCardList();

		// 2.遍历集合，拿出那么选中的条目
		GroupDao groupDao = new GroupDao(this);
		// Selected rows are first gathered as groupId/cardId maps, then written in a second pass,
		// so an empty selection can show a prompt instead.
		List<Map<String, Integer>> temp = new ArrayList<>();
		for (GroupCard groupCard : groupCards) {
			if (groupCard.getStatus()) {
				// 选中的条目进行添加
				Map<String, Integer>  map = new HashMap<String, Integer>();
				map.put("groupId", (int)groupId);
				map.put("cardId", (int) groupCard.getCardId());
				temp.add(map);
			}
		}
		if (temp.size() != 0) {
			for (Map<String, Integer>  map : temp) {
				// One addCardToGroup call per selected card, on the UI thread; the activity stays
				// open afterwards.
				groupDao.addCardToGroup(map.get("groupId"), map.get("cardId"));
			}
			ToastUtils.showToast(this, "添加成功", Toast.LENGTH_SHORT);
		} else{
			ToastUtils.showToast(this, "请选择联系人后再添加！", Toast.LENGTH_SHORT);
		}
	}
}
