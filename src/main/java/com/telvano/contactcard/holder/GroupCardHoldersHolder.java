/*
 * Builds the selectable contact list for one group screen and tracks how many entries are checked.
 * The mode value in db picks the source: 1 lists every card unchecked, 3 pre-checks the current
 * group's members, and 5 lists the cards of a named group or the ungrouped cards for sending.
 * onLoad fills groupcards, onLoaded copies those entries into allCardholder behind a new adapter,
 * and createSucceessView reads groupcards for the first button label. Item taps, select-all and
 * the quick index bar then update the shared count and the label through updateWithType's two
 * helpers.
 */
package com.telvano.contactcard.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.GroupCard;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.GroupDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.cardholder.adapter.GroupCardHolderAdapter;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.view.quickindex.QuickIndexBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 分组
 */
public class GroupCardHoldersHolder extends BaseLoadHolder<List<GroupCard>>
        implements AdapterView.OnItemClickListener, QuickIndexBar
        .OnIndexUpdateListener, View.OnClickListener {

    private ListView lv;
    private GroupCardHolderAdapter adapter;
    private QuickIndexBar qib;
    private TextView letter, tv_select_all, tv_import;
    /**
     * Letter-to-row map, taken once from the adapter on the first finger-down on the index bar.
     */
    private LinkedHashMap<String, Integer> indexMap;
    /**
     * Next action of getSelected: true means the next call checks everything.
     */
    private boolean allselect = true;
    /**
     * List the adapter shows; reused across loads and holding the same GroupCard objects as
     * groupcards, so status changes made here are seen there too.
     */
    private ArrayList<GroupCard> allCardholder;
    private List<GroupCard> groupcards;
    /**
     * Number of checked entries, kept in step by hand on each toggle rather than recounted.
     */
    private int count;
    private OnMenuClickListener onMenuClickListener;

    public GroupCardHoldersHolder(Context context, long groupID, int type) {
        super(context, groupID, type);
        // The host screen gets import clicks only if it implements OnMenuClickListener; otherwise
        // taps on the button do nothing.
        if (context instanceof OnMenuClickListener) {
            this.onMenuClickListener = (OnMenuClickListener) context;
        }

        loadData();
    }

    public GroupCardHoldersHolder(Context context, String currentgroup, int type) {
        super(context, currentgroup, type);
        if (context instanceof OnMenuClickListener) {
            this.onMenuClickListener = (OnMenuClickListener) context;
        }

        loadData();
    }

    @Override
    public void onLoaded(List<GroupCard> data) {

        // Reuses one list so earlier references to allCardholder stay valid; null data leaves it
        // empty.
        if (allCardholder == null) {
            allCardholder = new ArrayList<GroupCard>();
        } else {
            allCardholder.clear();
        }

        Log.i("data__", data + "");

        if (data != null) {
            allCardholder.addAll(data);
        }

        Log.i("all__", allCardholder + "");

        // A fresh adapter per load; indexMap is not refreshed with it.
        adapter = new GroupCardHolderAdapter(mContext, allCardholder);
        lv.setAdapter(adapter);

    }


    /**
     * Mode 1 loads all cards, 3 loads cards with group membership marked, and 5 splits on the
     * group name. Any other mode returns null.
     */
    @Override
    public List<GroupCard> onLoad() {
        List<GroupCard> groupcardList = null;

        /*		添加名片--------多选*/
        if ((int) db == 1) {
            groupcardList = addGroupCard();
        }/*		编辑名片--------多选*/ else if ((int) db == 3) {
            groupcardList = updateGroupCard();
        } /*		发送名片*/ else if ((int) db == 5) {
            Log.i("string__", (String) currentMyCard);
            // The name 未分组 selects cards in no group; any other name is looked up as a group.
            if (((String) currentMyCard).equals("未分组")) {
                groupcardList = notInGroup();
            } else {
                groupcardList = remoteSendCard();
            }
        }
        return groupcardList;
    }

    /**
     * 未分组里面的联系人
     */
    private List<GroupCard> notInGroup() {

        // Also stored in the field, because createSucceessView counts checked entries from it.
        groupcards = new ArrayList<GroupCard>();
        GroupDao groupDao = DaoFactory.createDao(GroupDao.class);

        List<CardHolder> cardHolders = groupDao.getCardHoldersNotInGroup();

        if (cardHolders != null) {
            for (CardHolder cardHolder : cardHolders) {
                // Only cards whose status is 0 are listed.
                if (cardHolder.getStatus() == 0) {
                    int cardId = cardHolder.getId();
                    String name = cardHolder.getName();
                    // A null or empty name becomes "", so the adapter always gets a non-null name.
                    if (!TextUtils.isEmpty(name)) {
                        // The fixed -3L takes the place that the group value fills in modes 1 and
                        // 3.
                        GroupCard groupCard = new GroupCard(name, -3L, cardId, false);
                        groupcards.add(groupCard);
                    } else {
                        GroupCard groupCard = new GroupCard("", -3L, cardId, false);
                        groupcards.add(groupCard);
                    }
                }
            }
        }

        return groupcards;
    }

    /**
     * 远程发送名片
     * 分组视图 里面的名片
     */
    private List<GroupCard> remoteSendCard() {
        groupcards = new ArrayList<GroupCard>();
        CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        List<CardHolder> cardHolders = cardHolderDao.getCardHoldersByGroup((String) currentMyCard);
        if (cardHolders != null) {
            for (CardHolder cardHolder : cardHolders) {
                if (cardHolder.getStatus() == 0) {
                    int cardId = cardHolder.getId();
                    String name = cardHolder.getName();
                    if (!TextUtils.isEmpty(name)) {
                        // Same as notInGroup except for the fixed -4L and the group-name query.
                        GroupCard groupCard = new GroupCard(name, -4L, cardId, false);
                        groupcards.add(groupCard);
                    } else {
                        GroupCard groupCard = new GroupCard("", -4L, cardId, false);
                        groupcards.add(groupCard);
                    }
                }
            }
        }
        return groupcards;
    }

    //	  多选添加名片
    private List<GroupCard> addGroupCard() {

        groupcards = new ArrayList<GroupCard>();

        CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);

        List<CardHolder> allMyCardHolder = cardHolderDao.getAllMyCardHolder();
        if (allMyCardHolder != null) {

            for (CardHolder cardHolder : allMyCardHolder) {
                if (cardHolder.getStatus() == 0) {
                    int cardId = cardHolder.getId();
                    String name = cardHolderItemDao.getNameByCardId(cardId);
                    // Names come from the item table by card id, and every entry starts unchecked;
                    // currentMyCard must hold a Long in this mode.
                    GroupCard groupCard = new GroupCard(name, (Long) currentMyCard, cardId, false);
                    groupcards.add(groupCard);
                }
            }
        }
        return groupcards;
    }

    //	  多选编辑名片
    private List<GroupCard> updateGroupCard() {
        groupcards = new ArrayList<GroupCard>();

        CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
        GroupDao groupDao = DaoFactory.createDao(GroupDao.class);

        List<CardHolder> allMyCardHolder = cardHolderDao.getAllMyCardHolder();

        // When there are no cards this returns null, but groupcards has already been reset to an
        // empty list, so the label code still sees size 0.
        if (allMyCardHolder.size() != 0) {
            for (CardHolder cardHolder : allMyCardHolder) {
                if (cardHolder.getStatus() == 0) {
                    int cardid = cardHolder.getId();
                    String name = cardHolderItemDao.getNameByCardId(cardid);
                    LogUtil.i("name = " + name);

                    //查询到本分组的成员cardId
                    List<Integer> cards = groupDao.getCardIdFromGroupById(((Long) currentMyCard).intValue());
                    boolean check = false;
                    if (cards.size() != 0) {
                        for (int i : cards) {
                            if (i == cardid) {
                                check = true;
                                break;
                            }
                        }
                    }
                    GroupCard groupCard = new GroupCard(name, (Long) currentMyCard, cardid, check);
                    LogUtil.i("groupCard.toString() = " + groupCard.toString());
                    groupcards.add(groupCard);
                }
            }
            return groupcards;
        }

        return null;
    }

    @Override
    public View createSucceessView() {
        //加载布局文件
        View view = View.inflate(mContext, R.layout.holder_syscont, null);

        lv = (ListView) view.findViewById(R.id.lv_syscont);
        lv.setVerticalScrollBarEnabled(false);    //设置 listView 不带滑竿
        lv.setDivider(null);    //去掉lv的分割线

//		设置监听
        lv.setOnItemClickListener(this);

//		索引条控制
        qib = (QuickIndexBar) view.findViewById(R.id.qib_syscont);
        qib.setOnIndexUpdateListener(this);

        letter = (TextView) view.findViewById(R.id.tv_letter);
        tv_select_all = (TextView) view.findViewById(R.id.tv_select_all);
        tv_import = (TextView) view.findViewById(R.id.tv_import);

//     添加按钮的设置
        if ((int) this.db == 1) {
            tv_import.setText("添加");
        } else if ((int) this.db == 3) {
            // 本分组里面的成员数量
            if (groupcards.size() != 0) {

                for (GroupCard groupcard : groupcards) {
                    if (groupcard.getStatus() == true) {
                        // count starts from the pre-checked members, e.g. two members checked out
                        // of ten gives 添加(2).
                        count++;
                    }
                }
                tv_import.setText("添加(" + count + ")");
            } else {
                tv_import.setText("添加");
            }
        } else if ((int) this.db == 5) {
            // Send mode has no select-all button.
            tv_select_all.setVisibility(View.GONE);
            if (groupcards.size() != 0) {
                for (GroupCard groupcard : groupcards) {
                    if (groupcard.getStatus() == true) {
                        count++;
                    }
                }
                tv_import.setText("发送(" + count + ")");
            } else {
                tv_import.setText("发送");
            }
        }
        tv_import.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the import/send button is wired to this listener.
        switch (v.getId()) {
            case R.id.tv_import:
                //导入联系人
                if (onMenuClickListener != null) {
                    onMenuClickListener.onImportClick();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Alternates on each call. The first call checks all entries, the next unchecks all, and so
     * on.
     */
    public void getSelected() {

        if (allselect) {
            selecteAll();
            allselect = false;
        } else {
            selecteNone();
            allselect = true;
        }
    }

    public void selecteAll() {
        for (GroupCard groupcard : allCardholder) {
            groupcard.setStatus(true);
        }
        // Setting count to the list size matches the all-checked state without counting.
        count = allCardholder.size();
        if((int)db==5){
            updateSendCount();
        }else {
            updateImportCount();
        }

        adapter.notifyDataSetChanged();
    }

    public void selecteNone() {
        for (GroupCard groupcard : allCardholder) {
            groupcard.setStatus(false);
        }
        count = 0;

        if((int)db==5){
            updateSendCount();
        }else {
            updateImportCount();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's holder is stored as the view tag; flipping its check and moving count by one
        // keeps the label in step without rescanning the list.
        GroupCardHolderItemHolder groupCardHolderItemHolder = (GroupCardHolderItemHolder) view.getTag();
        if (groupCardHolderItemHolder.isCheck()) {
            groupCardHolderItemHolder.setCheck(false);
            count--;
        } else {
            groupCardHolderItemHolder.setCheck(true);
            count++;
        }
        if((int)db==5){
            updateSendCount();
        }else {
            updateImportCount();
        }
    }

    /**
     * 索引更新的时候
     */

    @Override
    public void onIndexUpdate(String index) {

        // Letters with no rows map to null and are ignored, so the list does not jump.
        Integer position = indexMap.get(index);
        if (position != null) {
            letter.setText(index);
            letter.setVisibility(View.VISIBLE);
            lv.setSelection(position);
        }

    }

    @Override
    public void onFingerUp() {
        letter.setVisibility(View.GONE);
    }

    @Override
    public void onFingerDown() {
        if (indexMap == null) {
            // Cached on first touch; later touches reuse this map.
            indexMap = adapter.getIndexMap();
        }

    }


    public interface OnMenuClickListener {
        void onImportClick();
    }

    /**
     * Collects checked entries in display order; empty when nothing is checked.
     */
    public List<GroupCard> getSelectedItems() {

        List<GroupCard> selected = new ArrayList<>();
        for (GroupCard allCard : allCardholder) {
            if (allCard.getStatus()) {
                selected.add(allCard);
            }
        }

        return selected;
    }

    public void updateImportCount() {
        // Zero shows the bare label, so no 添加(0) appears. The null checks cover calls made before
        // the view exists.
        if(count==0){
            if(tv_import != null){
                tv_import.setText("添加");
            }
        }else{
            if((tv_import != null) && (allCardholder != null) && (tv_import != null)){
                tv_import.setText("添加(" + count + ")");
            }
        }
    }
    public void updateSendCount() {
        // Send-mode counterpart of updateImportCount, with the same zero and null handling.
        if(count==0){
            if(tv_import != null){
                tv_import.setText("发送");
            }
        }else{
            if((tv_import != null) && (allCardholder != null) && (tv_import != null)){
                tv_import.setText("发送(" + count + ")");
            }
        }
    }

    /**
     * Lets callers refresh the label after changing selections from outside, picking the send or
     * add wording by mode.
     */
    public void updateWithType() {
        if((int)db==5){
            updateSendCount();
        }else {
            updateImportCount();
        }
    }
}
