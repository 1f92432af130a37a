/*
 * Shows every stored reminder in a sticky-header list, opens the add screen from the base
 * activity's add action, and opens the edit screen for the tapped reminder. onInited builds the
 * list and loads reminders from RemindDao into allRemind, and onResume reloads them so changes
 * made in other screens show on return. The inner adapter reads allRemind directly on every call,
 * so replacing that field and calling notifyDataSetChanged is how the list refreshes. Both the
 * header grouping and the row separators compare TimeUtils.secT2secNT values of reminder times.
 */
package com.telvano.contactcard.ui.remind;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Remind;
import com.telvano.contactcard.dao.RemindDao;
import com.telvano.contactcard.ui.remind.base.RemindBaseActivity;
import com.telvano.contactcard.utils.TimeUtils;
import com.telvano.contactcard.view.stickylistheaderslistview.StickyListHeadersAdapter;
import com.telvano.contactcard.view.stickylistheaderslistview.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒主页
 */
public class RemindActivity extends RemindBaseActivity implements AdapterView.OnItemClickListener {

    private View view;
    /**
     * Backing data for the adapter. It starts empty, so getCount returns 0 until the DAO yields
     * rows, and each reload replaces the reference rather than filling the old list.
     */
    private List<Remind> allRemind;
    private RemindAdapter remindAdapter;
    private RemindDao remindDao;

    @Override
    public String setTitle() {
        return "提醒";
    }

    @Override
    public void onBack() {
        finish();
    }
    @Override
    public void onRemindAdd() {
        super.onRemindAdd();
        startActivity(new Intent(this, RemindAddActivity.class));
    }
    @Override
    public View onCreateFrameLayoutView() {
        // The inflated root is kept because onInited looks up the list inside it, so this method
        // must have run before onInited.
        view = View.inflate(this, R.layout.activity_discovery_remind, null);
        return view;
    }

    @Override
    public void onInited() {
        StickyListHeadersListView slhlv = (StickyListHeadersListView) view.findViewById(R.id.slhlv_discovery);
        slhlv.setVerticalScrollBarEnabled(false);
        slhlv.setDivider(null);
        allRemind = new ArrayList<Remind>();
        remindDao = new RemindDao(this);
        // A null result from getAllRemind leaves allRemind as the empty list created above, so the
        // adapter never sees null.
        if (remindDao.getAllRemind() != null) {
            allRemind = remindDao.getAllRemind();
        }
        // Created only after allRemind is set, because every adapter method reads that field.
        remindAdapter = new RemindAdapter(this);
        slhlv.setAdapter(remindAdapter);
        slhlv.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("Remind", "onResume...");
        // Reloads on each resume so reminders added in RemindAddActivity or changed in
        // RemindEditActivity appear on return. A null result clears the list instead of keeping
        // stale rows. This relies on remindDao having been set in onInited.
        if (remindDao.getAllRemind() != null) {
            allRemind = remindDao.getAllRemind();
            remindAdapter.notifyDataSetChanged();
        } else {
            allRemind.clear();
            remindAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Supplies both rows and headers to StickyListHeadersListView. The list groups neighbouring
     * rows that share a header id and draws one header per group.
     */
    class RemindAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private LayoutInflater inflater;

        public RemindAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return allRemind.size();
        }

        @Override
        public Object getItem(int position) {
            return allRemind.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and caches the three child views only for a fresh row. Recycled rows reuse
            // the ViewHolder stored in the tag.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_discovery_remind, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tv_theme = (TextView) convertView.findViewById(R.id.tv_remind);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_remind_time);
                viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.rl_line);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The separator is shown only when the next row has the same header key, so no line is
            // drawn before a new header or after the last row. For keys [A, A, B], row 0 is
            // visible, row 1 is gone because its next row is B, and row 2 is gone because it is
            // last.
            if (position == allRemind.size() - 1) {
                viewHolder.rl.setVisibility(View.GONE);
            } else {
                if (TimeUtils.secT2secNT(allRemind.get(position + 1).getRemindtime()) == TimeUtils.secT2secNT(allRemind
                        .get(position).getRemindtime())) {
                    viewHolder.rl.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.rl.setVisibility(View.GONE);
                }
            }
            viewHolder.tv_theme.setText(allRemind.get(position).getTheme());
            viewHolder.tv_time.setText(TimeUtils.secT2TimeStr(allRemind.get(position).getRemindtime()));
            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder viewHolder;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_discovery_remind_header, parent, false);
                viewHolder = new HeaderViewHolder();
                viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_remind);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (HeaderViewHolder) convertView.getTag();
            }
            // The header text is formatted from the first row of its group. Rows that share a
            // header id share this view.
            viewHolder.tv.setText(TimeUtils.secT2DateStr(allRemind
                    .get(position).getRemindtime()));
            return convertView;
        }

        class HeaderViewHolder {
            TextView tv;
        }

        class ViewHolder {

            RelativeLayout rl;
            TextView tv_time;
            TextView tv_theme;
        }

        @Override
        public long getHeaderId(int position) {
            // Rows whose times map to the same secT2secNT value get the same id and fall under one
            // header. The list must be ordered by this key for each group to appear only once.
            return TimeUtils.secT2secNT(allRemind.get(position).getRemindtime());
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(RemindActivity.this, RemindEditActivity.class);
        // The Remind is put in as a Serializable extra under the key "remind".
        intent.putExtra("remind", allRemind.get(position));
        startActivity(intent);
    }
}
