/*
 * Loads every group from GroupDao and shows them as a checkable list with a quick index bar,
 * forwarding the add button to the host. Each row's selection lives in its NotGroups item as
 * status 0 (selected) or -1, while count only drives the button label. Loading starts from the
 * constructor through loadData. createSucceessView must build the views before onLoaded fills the
 * adapter. The index map is fetched from the adapter on the first touch of the index bar.
 */
package com.telvano.contactcard.ui.cardholder.group.notgrouping.notgroup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.NotGroups;
import com.telvano.contactcard.dao.GroupDao;
import com.telvano.contactcard.holder.BaseLoadHolder;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.view.quickindex.QuickIndexBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class AddNotGroupsHolder extends BaseLoadHolder<LinkedList<NotGroups>> implements AdapterView.OnItemClickListener, QuickIndexBar.OnIndexUpdateListener, View.OnClickListener {


    private AddNotGroupsAdapter adapter;
    private GroupDao groupDao;
    private LinkedList<NotGroups> allContacts;
    private ListView lv;
    private QuickIndexBar qib;
    private TextView letter;
    private TextView tv_import;
    private int count = 0;
    private LinkedHashMap<String, Integer> indexMap;
    private OnMenuClickListener onMenuClickListener;

    public AddNotGroupsHolder(Context context) {
        super(context);
        // Only a context that implements OnMenuClickListener receives add clicks; any other leaves
        // the listener null, and the add button then does nothing.
        if (context instanceof OnMenuClickListener) {
            onMenuClickListener = (OnMenuClickListener) context;
        }
        loadData();
    }


  /*
  * 在这里加载数据
  * */
    @Override
    public LinkedList<NotGroups> onLoad() {

        LinkedList<NotGroups> allNotGroups = new LinkedList<>();
        groupDao = DaoFactory.createDao(GroupDao.class);
        // The load time in milliseconds is written to the log.
        long startTime = System.currentTimeMillis();
        allNotGroups = groupDao.getAllNotGroups();
        long endTime = System.currentTimeMillis();
        long currentTime = endTime - startTime;
        LogUtil.i("notgroupingshow:onLoad() currentTime = "+currentTime);
        return allNotGroups;
    }

    @Override
    public View createSucceessView() {
        View view = View.inflate(mContext, R.layout.holder_syscont, null);
        lv = (ListView) view.findViewById(R.id.lv_syscont);
        lv.setVerticalScrollBarEnabled(false); // 隐藏滚动条
        lv.setDivider(null);
        lv.setOnItemClickListener(this);

        qib = (QuickIndexBar) view.findViewById(R.id.qib_syscont);
        qib.setOnIndexUpdateListener(this);

        letter = (TextView) view.findViewById(R.id.tv_letter);

        TextView tv_select_all = (TextView) view.findViewById(R.id.tv_select_all);
        tv_import = (TextView) view.findViewById(R.id.tv_import);

        tv_select_all.setOnClickListener(this);
        tv_import.setOnClickListener(this);

        tv_import.setText("添加");
        return view;

    }

    @Override
    public void onLoaded(LinkedList<NotGroups> data) {
        // The list is reused and refilled on later loads. A new adapter is built each time, which
        // re-sorts and re-indexes the data.
        if (allContacts == null) {
            allContacts = new LinkedList<NotGroups>();
        } else {
            allContacts.clear();
        }
        allContacts.addAll(data);
        // 有了数据生成适配器
        adapter = new AddNotGroupsAdapter(mContext,allContacts);
        lv.setAdapter(adapter);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row's tag is its item holder. setCheck flips both the checkmark and the item's
        // status, and count follows each flip.
        AddNotGroupsItemHolder holder = (AddNotGroupsItemHolder) view.getTag();
        if (holder.isCheck()) {
            holder.setCheck(false);
            count--;

        } else {
            holder.setCheck(true);
            count++;
        }
        updateImportCount();

    }

    public void selecteAll() {
        // Marks every item as selected and sets count to the list size. It then notifies the
        // adapter so the rows rebind and show their checkmarks.
        for (NotGroups groups : allContacts) {
            groups.setStatus(0);
        }

        count = allContacts.size();
        updateImportCount();
        adapter.notifyDataSetChanged();
    }

    public List<NotGroups> getSelectedItems() {
        List<NotGroups> selected = new ArrayList<>();

        for (NotGroups con : allContacts) {
            // Status 0 marks a selected item; the result is a new ArrayList, empty when nothing is
            // selected.
            if (con.getStatus() == 0) {
                selected.add(con);
            }
        }

        return selected;
    }


  /*
  * 字母表
  * */
    @Override
    public void onIndexUpdate(String index) {
        // indexMap is set in onFingerDown, which comes first. Letters with no group are ignored,
        // so the list and the letter bubble stay as they were.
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
        // Fetched only once, from the adapter that is current at the first touch.
        if (indexMap == null) {
            indexMap = adapter.getIndexMap();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_import:
                if (onMenuClickListener != null) {
                    onMenuClickListener.onImportClick();
                }
                break;

            case R.id.tv_select_all:
                selecteAll();
                break;
        }
    }

    public void updateImportCount() {
        // Example: count 3 shows "添加(3)", and count 0 shows the plain "添加".
        if (count == 0) {
            if (tv_import != null) {
                tv_import.setText("添加");
            }
        } else {
            if (tv_import != null && allContacts != null) {
                if (tv_import != null) {
                    tv_import.setText("添加(" + count + ")");
                }
            }
        }
    }

    public interface OnMenuClickListener {
        void onImportClick();

    }

}
