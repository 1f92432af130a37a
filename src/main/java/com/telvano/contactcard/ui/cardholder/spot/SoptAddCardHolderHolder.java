/*
 * Shows card holders for the user to pick, leaving out those whose uuid is in a given list. onLoad
 * reads every CardHolderSpot from CardHolderDao and drops the matching ones, and onLoaded wraps
 * the rest in a CardHolderSpotAdapter. Row clicks and the select-all button change each spot's
 * status, where 0 means selected and -1 not selected. The field count mirrors how many rows are
 * selected and drives the add button label and the select-all toggle. The add button forwards to
 * the host context when it implements OnMenuClickListener.
 */
package com.telvano.contactcard.ui.cardholder.spot;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolderSpot;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.holder.BaseLoadHolder;
import com.telvano.contactcard.holder.CardHolderSpotItemHolder;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.cardholder.adapter.CardHolderSpotAdapter;
import com.telvano.contactcard.view.quickindex.QuickIndexBar;

import java.util.ArrayList;
import java.util.List;

public class SoptAddCardHolderHolder extends BaseLoadHolder<List<CardHolderSpot>> implements AdapterView.OnItemClickListener, View.OnClickListener {
    private QuickIndexBar mQuickIndexBar;
    private ListView lv;
    private CardHolderSpotAdapter adapter;
    /**
     * Holds the rows the adapter draws. selectAll walks it and getSelectedItems filters it, so
     * both need onLoaded to have run.
     */
    private ArrayList<CardHolderSpot> allCardHolder;

    private OnMenuClickListener onMenuClickListener;
    private Button btn_all_select;
    private Button btn_add;

    /**
     * isAll records the select-all button state and count the number of selected rows;
     * updateImportCount keeps them in step.
     */
    private boolean isAll = false;
    private int count;
    private List<String> uuids;

    public SoptAddCardHolderHolder(Context context, List<String> uuids) {
        super(context);
        this.uuids = uuids;
        if (context instanceof OnMenuClickListener) {
            onMenuClickListener = (OnMenuClickListener) context;
        }
        // Called after uuids is set, since onLoad filters against it.
        loadData();
    }

    @Override
    public void onLoaded(List<CardHolderSpot> data) {
        if (allCardHolder == null) {
            allCardHolder = new ArrayList<CardHolderSpot>();
        } else {
            allCardHolder.clear();
        }
        allCardHolder.addAll(data);
        adapter = new CardHolderSpotAdapter(mContext, allCardHolder);
        lv.setAdapter(adapter);

    }

    @Override
    public List<CardHolderSpot> onLoad() {
        CardHolderDao chDao = DaoFactory.createDao(CardHolderDao.class);
        List<CardHolderSpot> chDeletes = chDao.getChChiObjectByExange();
        List<CardHolderSpot> tempchDeletes = new ArrayList<CardHolderSpot>();

        // Example: spots A, B and C with uuids [B] return A and C. A uuid that matches no spot
        // changes nothing.
        if (!(chDeletes.size() == 0) && !(uuids.size() == 0)) {
            for (String uuid : uuids) {


                for (CardHolderSpot chDelete : chDeletes) {
                    if (chDelete.getUuid().equals(uuid)) {
                        tempchDeletes.add(chDelete);
                    }
                }
            }
        }
        if (!(tempchDeletes.size() == 0)) {
            // tempchDeletes holds the very objects taken from chDeletes, so removeAll removes each
            // matched spot.
            chDeletes.removeAll(tempchDeletes);
        }


        return chDeletes;
    }

    @Override
    public View createSucceessView() {
        View view = View.inflate(mContext, R.layout.activity_add_groupcardholder, null);
        mQuickIndexBar = (QuickIndexBar) view.findViewById(R.id.qib);
        btn_all_select = (Button) view.findViewById(R.id.btn_all_select);
        btn_add = (Button) view.findViewById(R.id.btn_add);
        lv = (ListView) view.findViewById(R.id.lv_content);
        lv.setVerticalScrollBarEnabled(false);

        lv.setOnItemClickListener(this);
        btn_all_select.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        // The quick index bar is part of the layout but hidden in this view.
        mQuickIndexBar.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_all_select) {
            // On select, updateImportCount only sets isAll when count equals the row count and is
            // not 0. The explicit assignment keeps the flag in step even for an empty list.
            if (isAll) {
                btn_all_select.setText("全选");
                cancelSelectAll();
                isAll = false;

            } else {

                btn_all_select.setText("取消全选");
                selectAll();
                isAll = true;
            }
        } else if (id == R.id.btn_add) {

            if (onMenuClickListener != null) {
                onMenuClickListener.onAddGroupCardClick();
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CardHolderSpotItemHolder holder = (CardHolderSpotItemHolder) view.getTag();
        // The holder's check state decides the row. count moves by one with it, and then the label
        // is refreshed.
        if (holder.isCheck()) {
            holder.setCheck(false);
            count--;
        } else {
            holder.setCheck(true);
            count++;
        }
        //更新导入进度
        updateImportCount();

    }

    /**
     * Status 0 marks a spot as selected. notifyDataSetChanged redraws the rows from the new
     * statuses.
     */
    public void selectAll() {
        for (CardHolderSpot spot : allCardHolder) {
            spot.setStatus(0);
        }
        count = allCardHolder.size();
        updateImportCount();
        adapter.notifyDataSetChanged();
    }

    public void cancelSelectAll() {
        for (CardHolderSpot spot : allCardHolder) {
            spot.setStatus(-1);
        }
        count = 0;
        updateImportCount();
        adapter.notifyDataSetChanged();
    }


    /**
     * With 5 rows, selecting the fifth makes count 5: the label shows the count and isAll becomes
     * true. Clearing one makes count 4 and turns select-all off. Reaching 0 resets the label to
     * its plain text.
     */
    public void updateImportCount() {
        if (count == 0) {
            if (btn_add != null) {
                btn_add.setText("添加");
            }
            if (isAll) {
                onSelectAllFalse();
            }
        } else {
            if ((btn_add != null) && (allCardHolder != null)) {
                if (count == allCardHolder.size()) {
                    if (btn_add != null) {
                        btn_add.setText("添加" + "(" + count + ")");
                    }


                    onSelectAllTrue();
                } else {
                    if (btn_add != null) {
                        btn_add.setText("添加" + "(" + count + ")");
                    }


                    onSelectAllFalse();
                }
            }
        }

    }

    public void onSelectAllFalse() {


        btn_all_select.setText("全选");
        isAll = false;
    }

    public void onSelectAllTrue() {
        btn_all_select.setText("取消全选");
        isAll = true;
    }

    /**
     * Returns the spots whose status is 0, in list order.
     */
    public List<CardHolderSpot> getSelectedItems() {

        List<CardHolderSpot> selected = new ArrayList<CardHolderSpot>();
        for (CardHolderSpot con : allCardHolder) {
            if (con.getStatus() == 0) {
                selected.add(con);
            }
        }
        return selected;
    }


    /**
     * Implemented by the host Context to react to the add button.
     */
    public interface OnMenuClickListener {
        public void onAddGroupCardClick();


    }


}
