/*
 * Lists contact groups as targets for sending a card: a header row for cards in no group, then one
 * row per group name. Loading starts when the object is built. onLoad reads the group names and
 * the number of ungrouped cards with status 0, and onLoaded writes that count into the header and
 * replaces the adapter's rows. Tapping a row opens RemoteSendGroupCardHolderNewActivity with the
 * group name and the current card, or shows a toast when no card is selected. Each group row is a
 * RemoteExchangeItemHolder that fetches its own member count.
 */
package com.telvano.contactcard.ui.exchange.holder;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.adapter.DefaultAdapter;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.holder.BaseLoadHolder;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.ui.exchange.RemoteSendGroupCardHolderNewActivity;
import com.telvano.contactcard.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class RemoteExchangeHolder extends BaseLoadHolder<List<String>> {
    private TextView textView;
    private DefaultAdapter<String> adapter;
    /**
     * onLoad writes this value and onLoaded reads it, so each load must finish onLoad before
     * onLoaded runs.
     */
    private int countNotIn; // 在未分组里的数量
    private RelativeLayout rl_line_main;

    /**
     * Starts loading as soon as it is built; loadData(MyCard) reloads later with another card.
     */
    public RemoteExchangeHolder(Context context, MyCard currentMyCard, SQLiteDatabase db) {
        super(context, currentMyCard,db);
        // 加载分组数据
        this.loadData();
    }

    @Override
    public View createSucceessView() {
        LinearLayout inflate = (LinearLayout) View.inflate(mContext, R.layout.item_remote_exchange_fl_weifenzu, null);
        textView = (TextView) inflate.findViewById(R.id.tv_main);
        rl_line_main = (RelativeLayout) inflate.findViewById(R.id.rl_line_main);
        ListView mListView = new ListView(mContext);
        //去掉线
        mListView.setDivider(null);
        // The header takes list position 0, so a click at position 0 means the ungrouped row.
        mListView.addHeaderView(inflate);
        //上下两个界面之间的分割线
        if(mListView.getLastVisiblePosition() == 0){
            rl_line_main.setVisibility(View.GONE);
        }
        List<String> data = new ArrayList<>();
        //View的 样式
        adapter = new DefaultAdapter<String>(data) {

            @Override
            public BaseViewHolder<String> getHolder(int position) {
                // Each row gets its own item holder, which shares the base class's database, cast
                // to SQLiteDatabase.
                return new RemoteExchangeItemHolder(mContext, (SQLiteDatabase) db);
            }
        };
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int lastVisiblePosition, long id) {
                if(currentMyCard!=null){
                    if(lastVisiblePosition == 0){
                        Intent intent = new Intent(mContext, RemoteSendGroupCardHolderNewActivity.class);
                        intent.putExtra("groupName", "未分组");
                        intent.putExtra("currentMyCard", (MyCard) currentMyCard);
                        mContext.startActivity(intent);
                    }else{
                        Intent intent = new Intent(mContext, RemoteSendGroupCardHolderNewActivity.class);
                        intent.putExtra("groupName", (String)parent.getAdapter().getItem(lastVisiblePosition));
                        intent.putExtra("currentMyCard", (MyCard) currentMyCard);
                        mContext.startActivity(intent);
                    }
                }else{
                    // Without a selected card, nothing is opened; only a toast appears.
                    ToastUtils.show("请选择要发送的名片");
                }
            }
        });
        return mListView;
    }


    @Override
    public void onLoaded(List<String> data) {
        // For example, a countNotIn of 5 shows "未分组 (5)".
        textView.setText("未分组 (" + countNotIn + ")");
        //上下两个界面之间的分割线
        rl_line_main.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
        // The rows are replaced in place, so the adapter keeps the same list object it was built
        // with.
        adapter.getmList().clear();
        adapter.getmList().addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public List<String> onLoad() {
        //加载分组数据(获取所有分组名称)
        String sql1 = "select groupname from groups";
        Log.i("db", db+"");
        // Group names come in table order; duplicate names are kept as separate rows.
        Cursor cursor1 = ((SQLiteDatabase) db).rawQuery(sql1, null);
        //分组名
        List<String> groups = new ArrayList<String>();
        while (cursor1.moveToNext()) {
            String name = cursor1.getString(0);
            groups.add(name);
        }
        cursor1.close();
        //未加入分组的信息汇总
        String sql2 = "select count(*) from CardHolder where id not in (select cardid from groupcardholder) and status =0";
        // Counts CardHolder rows with status 0 whose id is not among groupcardholder's cardid
        // values. The count is reset to 0 first, so a query that returns no row leaves it at 0.
        Cursor cursor2 = ((SQLiteDatabase) db).rawQuery(sql2, null);
        countNotIn = 0;
        if (cursor2.moveToFirst()) {
            countNotIn = (int) cursor2.getLong(0);
        }
        cursor2.close();
        return groups;
    }

    /**
     * Sets the card before reloading, so later clicks send the new card.
     */
    public void loadData(MyCard currentMyCard){
        super.currentMyCard = currentMyCard;
        super.loadData();
    }
}
