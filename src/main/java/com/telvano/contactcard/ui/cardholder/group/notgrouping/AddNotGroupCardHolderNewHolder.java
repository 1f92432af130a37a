/*
 * Shows the uncategorized cards as a selectable list and tracks how many are chosen, so a host can
 * add the choice to a group. The constructor starts loadData. onLoad reads the cards through
 * GroupCardHolderDao, and onLoaded copies them into allCardHolder and binds a new adapter to the
 * list view built in createSucceessView. Row taps and the select-all button change the chosen
 * count, and updateImportCount keeps the add button's label and the select-all state in step with
 * it. selectAll and cancelSelectAll mark cards with status 0 or -1, and getSelectedItems returns
 * the cards whose status is 0.
 */
package com.telvano.contactcard.ui.cardholder.group.notgrouping;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.GroupCardHolderNew;
import com.telvano.contactcard.dao.GroupCardHolderDao;
import com.telvano.contactcard.holder.BaseLoadHolder;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.cardholder.adapter.AddGroupCardHolderNewAdapter;
import com.telvano.contactcard.ui.cardholder.holder.AddGroupCardHolderNewItemHolder;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.view.quickindex.QuickIndexBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Description  :从未分类名片中选择要添加的名片
 */
public class AddNotGroupCardHolderNewHolder extends BaseLoadHolder<List<GroupCardHolderNew>> implements AdapterView.OnItemClickListener, QuickIndexBar.OnIndexUpdateListener, View.OnClickListener {

    private QuickIndexBar mQuickIndexBar;
    private TextView mLetter;
    private ListView lv;
    /**
     * Letter-to-row map used to jump the list; it stays null until the first finger-down on the
     * index bar fetches it from the adapter.
     */
    private LinkedHashMap<String, Integer> indexMap;
    //适配器
    private AddGroupCardHolderNewAdapter adapter;
    private List<GroupCardHolderNew> allCardHolder;
    /**
     * Number of chosen cards. Row taps move it up or down by one, and select-all or cancel set it
     * to the full size or to 0. Its value drives the add button's label.
     */
    private int count = 0;
    public Button btn_all_select;
    public Button btn_add;
    /**
     * True while the select-all button shows its cancel text; flipped by onClick and by
     * updateImportCount when the count reaches or leaves the full list size.
     */
    private boolean isAll =false;
    public AddNotGroupCardHolderNewHolder(Context context) {
        super(context);
        // The host receives the add-button click only when the context implements
        // OnMenuClickListener; otherwise the add button does nothing.
        if(context instanceof OnMenuClickListener){
            onMenuClickListener = (OnMenuClickListener) context;
        }
        loadData();
    }

    @Override
    public void onLoaded(List<GroupCardHolderNew> loadResult) {
        // Reuses the same list object on later loads, clearing it first so a reload replaces
        // rather than appends the cards.
        if(allCardHolder == null){
            allCardHolder = new ArrayList<>();
        }else{
            allCardHolder.clear();
        }
        allCardHolder.addAll(loadResult);
        //创建适配器
        adapter = new AddGroupCardHolderNewAdapter(mContext,allCardHolder);
        lv.setAdapter(adapter);
    }

    @Override
    public List<GroupCardHolderNew> onLoad() {
        List<GroupCardHolderNew> list = new ArrayList<>();
        GroupCardHolderDao gchDao = DaoFactory.createDao(GroupCardHolderDao.class);
        // Measures the DAO query in milliseconds only for the log line below.
        long startTime = System.currentTimeMillis();
        List<GroupCardHolderNew> groupCardHolders = gchDao.getNotGroupCardHolderNewByGchChi();
        long endTime = System.currentTimeMillis();
        long currentTime = endTime - startTime;
        LogUtil.i("addnotgrouping:currentTime = " + currentTime);
        return groupCardHolders;
    }

    @Override
    public View createSucceessView() {
        View view = View.inflate(mContext, R.layout.activity_add_groupcardholder, null);
        mQuickIndexBar = (QuickIndexBar) view.findViewById(R.id.qib);
        mLetter = (TextView) view.findViewById(R.id.tv_letter);
        btn_all_select = (Button)view.findViewById(R.id.btn_all_select);
        btn_add = (Button)view.findViewById(R.id.btn_add);
        lv = (ListView) view.findViewById(R.id.lv_content);
        lv.setVerticalScrollBarEnabled(false);
        //设置条目的点击事件
        lv.setOnItemClickListener(this);
        btn_all_select.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        mQuickIndexBar.setOnIndexUpdateListener(this);
        return view;
    }

    /**
     * Flips the check mark held by the row's view holder, moves count by one in the matching
     * direction, then refreshes the button labels.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AddGroupCardHolderNewItemHolder tag = (AddGroupCardHolderNewItemHolder)view.getTag();
        if(tag.isCheck()){
            tag.setCheck(false);
            count --;
        }else{
            tag.setCheck(true);
            count ++;
        }
        updateImportCount();
    }

    /**
     * The select-all branch alternates between selectAll and cancelSelectAll based on isAll. isAll
     * is assigned after the call, so the value set here replaces whatever updateImportCount set
     * inside it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_all_select:
                if(isAll){
                    btn_all_select.setText("全选");
                    cancelSelectAll();
                    isAll = false;
                }else{
                    btn_all_select.setText("取消全选");
                    selectAll();
                    isAll = true;
                }
                break;
            case R.id.btn_add:
                if (onMenuClickListener != null) {
                    onMenuClickListener.onAddGroupCardClick();
                }
                break;
        }
    }

    /**
     * Scrolls so the first row under the touched letter sits at the top and shows the letter in
     * the overlay; letters with no entry in indexMap are ignored.
     */
    @Override
    public void onIndexUpdate(String letter) {
        Integer position = indexMap.get(letter);

        if (position != null) {
            // 将位置为position的条目置于屏幕顶端
            mLetter.setText(letter);
            mLetter.setVisibility(View.VISIBLE);
            lv.setSelection(position);
        }
    }

    @Override
    public void onFingerUp() {
        mLetter.setVisibility(View.GONE);
    }

    /**
     * Fetches indexMap lazily on the first touch, since onIndexUpdate reads it directly and the
     * adapter only exists after onLoaded.
     */
    @Override
    public void onFingerDown() {
        if (indexMap == null){
            indexMap = adapter.getIndexMapInt();
        }
    }
    /**
     * Sets the add button label and the select-all state from count. With 5 cards loaded, count 5
     * gives "添加(5)" and switches to cancel mode. Count 3 gives "添加(3)" and returns to select-all
     * mode. Count 0 gives plain "添加" and leaves select-all mode if it was on.
     */
    public void updateImportCount(){
        if(count == 0){
            if(btn_add!=null){
                btn_add.setText("添加");
            }
            if(isAll){
                onSelectAllFalse();
            }
        }else{
            if(btn_add!=null&&allCardHolder!=null){
                if(count == allCardHolder.size()){
                    if(btn_add!=null){
                        btn_add.setText("添加("+count+")");
                    }
                    onSelectAllTrue();
                }else{
                    if(btn_add!=null){
                        btn_add.setText("添加("+count+")");
                    }
                    onSelectAllFalse();
                }
            }
        }
    }
    /**
     * Marks every card with status 0, the chosen value, sets count to the list size, then redraws
     * the rows so they reflect the new status.
     */
    public void selectAll(){
        for(int i = 0;i<allCardHolder.size();i++){
            allCardHolder.get(i).setStatus(0);
        }
        count = allCardHolder.size();
        updateImportCount();
        adapter.notifyDataSetChanged();
    }
    /**
     * Marks every card with status -1, zeroes count and redraws the rows.
     */
    public void cancelSelectAll(){
        for(int i = 0;i<allCardHolder.size();i++){
            allCardHolder.get(i).setStatus(-1);
        }
        count = 0;
        updateImportCount();
        adapter.notifyDataSetChanged();
    }
    //获取所有checked=true
    public List<GroupCardHolderNew> getSelectedItems(){
        // Builds a new list of the cards whose status is 0, in load order; it is empty when none
        // are chosen.
        List<GroupCardHolderNew> selected = new ArrayList<GroupCardHolderNew>();
        for(GroupCardHolderNew con:allCardHolder){
            if(con.getStatus() == 0){
                //checked=true
                selected.add(con);
            }
        }
        return selected;
    }


    public void onSelectAllFalse(){
        btn_all_select.setText("全选");
        isAll = false;
    }
    public void onSelectAllTrue(){
        btn_all_select.setText("取消全选");
        isAll = true;
    }
    /**
     * Callback the host implements to act on the add button; it takes no arguments, so the host
     * reads the choice through getSelectedItems.
     */
    public interface OnMenuClickListener {
        /**
         * 添加选中的名片
         */
        void onAddGroupCardClick();
    }

    private  OnMenuClickListener onMenuClickListener;// 菜单点击事件

}
