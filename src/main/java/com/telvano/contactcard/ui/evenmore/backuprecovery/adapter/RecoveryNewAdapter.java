/*
 * ListView adapter over a list of Backupinfo. Each row is a RecoveryViewHolder that shows the day,
 * month, year, time and contact count of one backup. The holder also keeps that backup's id,
 * timestamp and count for callers. getView reuses a recycled row by casting its tag to
 * RecoveryViewHolder, so recycled views must be ones this adapter created.
 */
package com.telvano.contactcard.ui.evenmore.backuprecovery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.backup.Backupinfo;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.TimeUtils;

import java.util.Calendar;
import java.util.List;

/**
 * 便捷恢复适配器
 */
public class RecoveryNewAdapter extends BaseAdapter {
    private Context context;
    private List<Backupinfo> list;

    public RecoveryNewAdapter(Context context, List<Backupinfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a backup once items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        Backupinfo backupInfo = list.get(position);
        RecoveryViewHolder vh;
        if (convertView == null) {
            vh = new RecoveryViewHolder(context);
            convertView = vh.getConvertView();

        } else {
            // The cast assumes the recycled view's tag is the holder that was created with it.
            vh = (RecoveryViewHolder) convertView.getTag();
        }
        // Data is bound on every call, so a recycled row is overwritten with the current item.
        vh.showData(list.size(), position, backupInfo);

        return convertView;
    }

    /**
     * The list is the same object passed to the constructor, so clearing it also empties the
     * caller's list. The adapter is only notified when there was something to remove.
     */
    public void removeAll() {
        if (list.size() != 0) {
            list.clear();
            this.notifyDataSetChanged();
        }

    }

    public class RecoveryViewHolder extends BaseViewHolder<Backupinfo> {
        private TextView tv_date_day;
        private TextView tv_date_month;
        private TextView tv_date_year;
        private TextView tv_date_hhmm;
        private TextView tv_info;

        /**
         * These fields hold the values of the last item bound to this row and are exposed through
         * the getters.
         */
        private int backupId;
        private long longtime;
        private int backupCount;

        public int getBackupId() {
            return backupId;
        }

        public long getLongtime() {
            return longtime;
        }

        public int getBackupCount() {
            return backupCount;
        }

        public RecoveryViewHolder(Context context) {
            super(context);
        }

        @Override
        public View initView() {

            View view = View.inflate(mContext, R.layout.item_recovery_new, null);
            tv_date_day = (TextView) view.findViewById(R.id.tv_date_day);
            tv_date_month = (TextView) view.findViewById(R.id.tv_date_month);
            tv_date_year = (TextView) view.findViewById(R.id.tv_date_year);
            tv_date_hhmm = (TextView) view.findViewById(R.id.tv_date_hhmm);
            tv_info = (TextView) view.findViewById(R.id.tv_info);

            return view;
        }

        @Override
        public void showData(int count, int position, Backupinfo data) {
            LogUtil.i("@@@position = " + position);
            if (data != null) {
                backupId = data.getBackupid();
                longtime = data.getBackuptimestamp();
                backupCount = data.getBackupcount();
                tv_info.setText(backupCount+" 联系人");
                Calendar  cal = TimeUtils.secT2Calendar(longtime);
                int year = cal.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, which is why 1 is added when it is shown. For
                // example, March gives 2 and is shown as "3月".
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                String hourSed, minuteSed;
                // Hours and minutes below 10 get a leading zero, so 7 and 5 become "07:05".
                if (hour >= 10) {
                    hourSed = "" + hour;
                } else {
                    hourSed = "0" + hour;
                }
                if (minute >= 10) {
                    minuteSed = "" + minute;
                } else {
                    minuteSed = "0" + minute;
                }
                //设置显示
                tv_date_year.setText("" + year);
                tv_date_month.setText(month + 1+"月");
                tv_date_day.setText("" + day);

                tv_date_hhmm.setText(hourSed + ":" + minuteSed);
            } else {
                // When the data is null the row keeps whatever text it showed before, and only a
                // log line is written.
                LogUtil.i("@@@data == null");
            }

        }
    }
}
