/*
 * Loads the receivers of one card and lists them, with one ReceiverItemHolder row per receiver.
 * Through BaseLoadHolder, onLoad fetches the list from MyCardReceiversDao and onLoaded puts it
 * into the adapter. createSucceessView builds the ListView and the adapter whose list onLoaded
 * refills. The card id is held in myCardId and can be changed by calling loadData with a new id.
 */
package com.telvano.contactcard.ui.evenmore.holder;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.telvano.contactcard.adapter.DefaultAdapter;
import com.telvano.contactcard.bean.MyCardReceiver;
import com.telvano.contactcard.dao.MyCardReceiversDao;
import com.telvano.contactcard.holder.BaseLoadHolder;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.manager.DaoFactory;

import java.util.ArrayList;
import java.util.List;

public class ReceiversHolder extends BaseLoadHolder<List<MyCardReceiver>> {

    private DefaultAdapter<MyCardReceiver> adapter;
    /**
     * Card whose receivers are loaded; -1 means no card, and the list then comes up empty.
     */
    private int myCardId;

    public ReceiversHolder(Context context, int newMyCarId) {
        super(context);
        myCardId = newMyCarId;
        // Loading starts as soon as the holder is built, using the id just stored.
        loadData();
    }

    @Override
    public View createSucceessView() {
        ListView listView = new ListView(mContext);
        listView.setDivider(null);
        List<MyCardReceiver> data = new ArrayList<>();
        adapter = new DefaultAdapter<MyCardReceiver>(data) {
            @Override
            public BaseViewHolder<MyCardReceiver> getHolder(int position) {
                return new ReceiverItemHolder(mContext);
            }
        };
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onLoaded(List<MyCardReceiver> data) {
        // The old rows are cleared first, so a null result leaves an empty list rather than stale
        // receivers.
        adapter.getmList().clear();
        if (data != null) {
            adapter.getmList().addAll(data);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public List<MyCardReceiver> onLoad() {
        MyCardReceiversDao myCardReceiversDao = DaoFactory.createDao(MyCardReceiversDao.class);
        List<MyCardReceiver> receivers = null;
        // With id -1 no query is made and null is returned, which onLoaded turns into an empty
        // list.
        if (myCardId != -1) {
            receivers = myCardReceiversDao.getReceiversByMyCardId(myCardId);
        }
        return receivers;
    }

    /**
     * Stores the new card id before reloading, because onLoad reads myCardId.
     */
    public void loadData(int newMyCardId) {
        this.myCardId = newMyCardId;
        super.loadData();
    }
}
