/*
 * Lists cards so the user can tick several and add them to the group whose id and name come with
 * the starting intent. setTitle reads the group name, and onInited reads groupId and binds the
 * list view before filling it. Each row tap toggles that row's flag in GroupCardAdapter.
 * onComplete writes each flagged card into the group through GroupDao and returns the group's new
 * card count to the caller under result code 205.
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
 * 作用：向分组中添加名片
 */
public class AddGroupCardHolderActivity extends CardHolderInfoBase2Activity {

    private View view;

    private ListView lv_group;

    private GroupCardAdapter groupCardAdapter;

    private String groupName;  //从上一页所跳到的分组名

    /**
     * Defaults to 0 when the intent carries no groupId. It is stored as a long but cast to int for
     * every GroupDao call.
     */
    private long groupId;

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
        groupId = getIntent().getLongExtra("groupId",0);
        Log.i("TAG", "onInited:groupId = " + groupId);

        // setView must run first, because initListView sets the adapter and listener on lv_group.
        setView();
        initListView();
    }

    private void initListView() {
        LinkedList<GroupCard> data = new LinkedList<>();
        CardHolderDao cardHolderDao = new CardHolderDao(this);
        CardHolderItemDao cardHolderItemDao = new CardHolderItemDao(this);
        CardItemDefineDao cardItemDefineDao = new CardItemDefineDao(this);
        List<CardHolder> cardHolders = cardHolderDao.getAllMyCardHolder();
        if(cardHolders!=null){
            for (CardHolder cardHolder:cardHolders){
                int cardId = cardHolder.getId();
                int type = cardItemDefineDao.findItemtypeByItemname_cn("姓名");
                String s = (String) cardHolderItemDao.getFieldValueByCardIdAndType(cardId,type).get(0);
            }
        }

        // Row taps flip a per-position flag through setFlagStatus; onComplete later reads the
        // selection from getStatus on each GroupCard in getGroupCardList.
        groupCardAdapter = new GroupCardAdapter(this,R.layout.item_discovery_remind_addman,data);

        lv_group.setAdapter(groupCardAdapter);

        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works as a toggle: a second tap on the same row clears its flag.
                boolean flag = groupCardAdapter.getFlagStatus(position);
                groupCardAdapter.setFlagStatus(position,!flag);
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
     * 完成按钮
     */
    @Override
    public void onComplete() {
        // Selected cards are first collected as groupId/cardId pairs and only then written. Both
        // ids are cast to int, so a value above Integer.MAX_VALUE would wrap.
        List<GroupCard> groupCards = groupCardAdapter.getGroupCardList();
        GroupDao groupDao = new GroupDao(this);
        List<Map<String,Integer>> temp = new ArrayList<>();
        for (GroupCard groupCard:groupCards){
            if (groupCard.getStatus()){
                Map<String,Integer> map = new HashMap<>();
                map.put("groupId", (int) groupId);
                map.put("cardId", (int) groupCard.getCardId());
                temp.add(map);
            }
        }

        // Both branches return result 205 with groupId. keyCount is the group's fresh total after
        // adding, or 0 when nothing was selected.
        if (temp.size()!=0) {
            for (Map<String,Integer> map : temp) {
                groupDao.addCardToGroup(map.get("groupId"),map.get("cardId"));
            }

            //向分组中添加名片后,并更新分组数量
            int count = groupDao.getCountGroupCardByGroupId((int) groupId);
            Log.i("TAG~", "count = " + count);
            Intent intent = new Intent();
            intent.putExtra("keyCount",count);
            intent.putExtra("groupId",groupId);
            setResult(205, intent);
            finish();
        }else {
            //如果添加名片没有变化,直接关闭当前页面即可
            Intent intent = new Intent();
            // Here 0 means that nothing was added, not that the group is empty.
            intent.putExtra("keyCount",0);
            intent.putExtra("groupId",groupId);
            setResult(205, intent);
            finish();
        }
    }
}
