/*
 * Lists the uncategorized cards with a letter index bar and a search box that filters by name or
 * company. onLoad reads the cards through GroupCardHolderDao, and onLoaded fills two lists:
 * tempCardList keeps the full result and allCardHolder is what the adapter shows. Searching
 * refills allCardHolder in place from tempCardList, and the clear icon or a blank query restores
 * every card; each path ends with notifyDataSetChanged. A search starts from the keyboard's search
 * action, an Enter key release or the search icon, and refresh reruns the whole load.
 */
package com.telvano.contactcard.ui.cardholder.group.notgrouping;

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

/**
 * Description  :新版显示没有分类的名片
 */
public class NotGroupCardHolderNewHolder  extends BaseLoadHolder<List<GroupCardHolderNew>> implements QuickIndexBar.OnIndexUpdateListener,View.OnClickListener,TextWatcher, View.OnKeyListener{

    private QuickIndexBar mQuickIndexBar;
    private TextView mLetter;
    private ListView lv;
    private LinkedHashMap<String, Integer> indexMap;
    /**
     * Passed unchanged to the adapter on every load.
     */
    private int jumpType;
    //适配器
    public GroupCardHolderNewAdapter adapter;
    /**
     * Rows currently shown; emptied and refilled by onSearch and the clear icon, and replaced on
     * each load.
     */
    private List<GroupCardHolderNew> allCardHolder;
    /**
     * Full load result kept as the source for every filter, so a search never narrows the result
     * of an earlier search.
     */
    private List<GroupCardHolderNew> tempCardList = new LinkedList<>();
    /** 搜索框  **/
    private LinearLayout ll_search;
    private ImageView iv_sreach,iv_delete;
    private EditText et_search;
    private LinearLayout ll_delete;

    /**
     * jumpType is stored before loadData so onLoaded can pass it to the adapter.
     */
    public NotGroupCardHolderNewHolder(Context context,int jumpType) {
        super(context);
        this.jumpType = jumpType;
        loadData();
    }

    @Override
    public void onLoaded(List<GroupCardHolderNew> listContact) {
        if(allCardHolder == null){
            allCardHolder = new ArrayList<>();
        }else{
            allCardHolder.clear();
        }
        allCardHolder.addAll(listContact);
        // The backup must be refilled here too, or a search after refresh would filter the
        // previous load's cards.
        tempCardList.clear();
        tempCardList.addAll(listContact);
        //创建适配器
        adapter = new GroupCardHolderNewAdapter(mContext,allCardHolder,jumpType);
        lv.setAdapter(adapter);
        // Reset together with the new adapter, since the old map holds positions for the previous
        // list.
        indexMap = null;

    }

    @Override
    public List<GroupCardHolderNew> onLoad() {
        List<GroupCardHolderNew> list = new ArrayList<>();
        GroupCardHolderDao gchDao = DaoFactory.createDao(GroupCardHolderDao.class);
        // Times the DAO query in milliseconds for the log only.
        long startTime = System.currentTimeMillis();
        List<GroupCardHolderNew> groupCardHolders = gchDao.getNotGroupCardHolderNewByGchChi();
        long endTime = System.currentTimeMillis();
        long currentTime = endTime - startTime;
        LogUtil.i("notgroupingshow:onLoad() currentTime = " + currentTime);
        return groupCardHolders;
    }

    @Override
    public View createSucceessView() {
        // Inflates a layout shared with card deletion, shows its search bar and hides its delete
        // bar, then wires the search box and index bar to this holder.
        View view = View.inflate(mContext, R.layout.activity_delete_cardholder, null);
        ll_search = (LinearLayout)view.findViewById(R.id.ll_search);
        ll_search.setVisibility(View.VISIBLE);
        iv_sreach = (ImageView)view.findViewById(R.id.iv_sreach);
        et_search = (EditText)view.findViewById(R.id.et_search);
        iv_delete = (ImageView)view.findViewById(R.id.iv_delete) ;
        // Returns true only for the search action, so other editor actions keep their default
        // handling.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearch();
                    return true;
                }
                return false;
            }
        });
        et_search.addTextChangedListener(this);
        // Enter is also caught by the key listener, which fires on key release; onKey returns
        // false so the key still reaches the text field.
        et_search.setOnKeyListener(this);
        iv_sreach.setOnClickListener(this);
        iv_delete.setOnClickListener(this);

        ll_delete = (LinearLayout)view.findViewById(R.id.ll_delete);
        ll_delete.setVisibility(View.GONE);

        //未分类界面
        mQuickIndexBar = (QuickIndexBar) view.findViewById(R.id.qib);
        mLetter = (TextView) view.findViewById(R.id.tv_letter);
        lv = (ListView) view.findViewById(R.id.lv_content);
        //滚动条是否显示
        lv.setVerticalScrollBarEnabled(false);


        mQuickIndexBar.setOnIndexUpdateListener(this);
        return view;
    }

    @Override
    public void onIndexUpdate(String letter) {
        // Jumps the list to the first row under the letter and shows the letter in the overlay; a
        // letter missing from indexMap changes nothing.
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

    @Override
    public void onFingerDown() {
        // indexMap is read on the first touch after each load, and then kept; onIndexUpdate relies on it
        // being set here.
        if (indexMap == null){
            indexMap = adapter.getIndexMapInt();
        }
    }
    /**
     * Reloads from the database, which rebuilds both lists and the adapter and shows every card
     * again.
     */
    public void refresh(){
        loadData();
    }

    /**
     * 输入框内容改变前的回调
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    /**
     * 输入框的文字改变后
     * @param s
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Shows the clear icon only while the box holds text.
        iv_delete.setVisibility(TextUtils.isEmpty(et_search.getText().toString())?View.GONE:View.VISIBLE);

    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            onSearch();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_sreach:
                onSearch();
                break;
            // Clearing restores the full list directly instead of going through onSearch.
            case R.id.iv_delete:
                LogUtil.i("@@@输入的内容清空");
                et_search.setText("");
                allCardHolder.clear();
                allCardHolder.addAll(tempCardList);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Filters tempCardList into allCardHolder by substring match, keeping load order. For the
     * query "Li", a card named "Lily" is kept by name, and a card with no name but company "Lin
     * Co" is kept by company. The continue after a name match stops a card from being added twice
     * when its company also matches. Matching is case-sensitive, as String.contains is.
     */
    public void onSearch(){
        // 获得EditText中的内容
        String etstr = et_search.getText().toString();

        // A blank query skips the loop and shows every card.
        if (!TextUtils.isEmpty(etstr)) {
            // 按姓名或公司筛选
            LogUtil.i("@@@输入的内容不为空");
            allCardHolder.clear();
            for (GroupCardHolderNew gc : tempCardList) {
                String name = gc.getName();
                if (!TextUtils.isEmpty(name)) {
                    if (name.contains(etstr)) {
                        allCardHolder.add(gc);
                        continue;
                    }
                }

                String company = gc.getCompany();
                if (!TextUtils.isEmpty(company)) {
                    if (company.contains(etstr)) {
                        allCardHolder.add(gc);
                        continue;
                    }
                }
            }

        } else {
            LogUtil.i("@@@输入的内容为空");
            allCardHolder.clear();
            allCardHolder.addAll(tempCardList);
        }
        // Runs after both branches, so the list redraws after filtering or restoring.
        adapter.notifyDataSetChanged();
    }


}
