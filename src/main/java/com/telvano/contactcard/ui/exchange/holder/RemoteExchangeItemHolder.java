/*
 * Shows one group row, labelled with its name and a member count that is read from the database on
 * a pooled thread and then posted to the UI thread as "name (count)".
 */
package com.telvano.contactcard.ui.exchange.holder;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.CommonUtil;

public class RemoteExchangeItemHolder extends BaseViewHolder<String> {
    private SQLiteDatabase db;
    private TextView tv_main;

    public RemoteExchangeItemHolder(Context context, SQLiteDatabase db) {
        super(context);
        this.db = db;
    }

    @Override
    public View initView() {
        View inflate = View.inflate(mContext, R.layout.item_remote_exchange_new, null);
        tv_main = (TextView) inflate.findViewById(R.id.tv_main);
        return inflate;
    }

    @Override
    public void showData(int lastVisiblePosition, int modifyFlag, final String data) {
        ThreadManager.getInstance()
                .createShortPool()
                .execute(new Runnable() {
                    // Stays 0 when the cursor has no first row, so the label then reads, for
                    // example, "Friends (0)".
                    private int countInGroup;

                    @Override
                    public void run() {
                        String sql = "select count(*) from groupcardholder where groupid=(select id from groups where groupname=?)";
                        Cursor cursor = db.rawQuery(sql, new String[]{data});
                        if (cursor.moveToFirst()) {
                            countInGroup = (int) cursor.getLong(0);
                        }
                        cursor.close();

                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                // The label is set on the UI thread, after the count query has
                                // finished on the pooled thread.
                                tv_main.setText(data + " (" + countInGroup + ")");
                            }
                        });

                    }
                });
    }
}
