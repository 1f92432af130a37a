/*
 * Provides a drop-down list dialog of card groups. The group names come from GroupDao, with the
 * all-cards entry at the top and the manage-groups entry at the bottom. Choosing the top entry or
 * a group writes its name into the supplied TextView. Choosing the bottom entry starts
 * GroupActivity for a result from the hosting Activity. show and cancel swap the up and down arrow
 * views, and cancel also clears the search field.
 */
package com.telvano.contactcard.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.dao.GroupDao;
import com.telvano.contactcard.holder.CardHoldersHolder;
import com.telvano.contactcard.ui.cardholder.group.GroupActivity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 按钮弹出菜单
 */
public class PopMenuAlertDialog extends Dialog {
    /**
     * The first entry is placed at the top of the list and the second at the bottom; the item
     * click logic depends on these positions.
     */
    private String[] arr = new String[]{"所有名片", "管理分组"};
    private CardHoldersHolder cardHoldersHolder;
    private TextView all_contact_tv;
    private View arr_down;
    private View arr_up;
    private Activity context;
    private TextView searchTV;


    public PopMenuAlertDialog(Context context, CardHoldersHolder cardHoldersHolder, TextView all_contact_tv, View arr_down, View arr_up, TextView searchTV) {
        super(context, R.style.dialog);
        this.searchTV = searchTV;
        // Cast to Activity because the manage entry calls startActivityForResult; any other
        // Context fails here.
        this.context = (Activity) context;
        this.cardHoldersHolder = cardHoldersHolder;
        this.all_contact_tv = all_contact_tv;
        this.arr_down = arr_down;
        this.arr_up = arr_up;
        setCustomDialog();
    }

    /**
     * The theme argument is ignored; the R.style.dialog theme is always used, and every view
     * reference is null, so the arrow and search handling skip their work.
     */
    public PopMenuAlertDialog(Context context, int theme) {
        this(context, null, null, null, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void setCustomDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popmenu, null);
        ListView lv_grouping = (ListView) view.findViewById(R.id.lv_grouping);

        LinkedList<Map<String, String>> data = new LinkedList<Map<String, String>>();
        Map<String, String> map;
        //查询全部分组
        GroupDao groupDao = new GroupDao(context);
        List<String> groups = groupDao.getAllGroup();
        // A null group list returns before setContentView, so the dialog is left with no content.
        if (groups == null) {
            return;
        }
        // addFirst reverses the group order, then the all-cards entry goes on top and the manage
        // entry is appended. For example, groups [A, B, C] become [C, B, A], then [all, C, B, A],
        // then [all, C, B, A, manage].
        for (int i = 0; i < arr.length; i++) {
            if (i == 0) {
                for (String groupName : groups) {
                    Map<String, String> map1 = new HashMap<>();
                    map1.put("groupName", groupName);
                    data.addFirst(map1);
                }

                map = new HashMap<String, String>();
                map.put("groupName", arr[i]);
                data.addFirst(map);
            } else if (i == 1) {
                map = new HashMap<String, String>();
                map.put("groupName", arr[i]);
                data.add(map);
            }

            // Runs on both passes of the loop. The second pass replaces the adapter, listener and
            // content with the finished list.
            final SimpleAdapter adapter = new SimpleAdapter(context, data, R.layout.item_alert_group, new String[]{"groupName"}, new int[]{R.id.tv_field});
            lv_grouping.setAdapter(adapter);
            lv_grouping.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 and the middle rows both show the chosen name. Only the last row
                    // differs; with no groups the list is just [all, manage], at positions 0 and
                    // 1.
                    if (position == 0) {
                        String groupName = (String) ((Map) adapter.getItem(position)).get("groupName");
                        all_contact_tv.setText(groupName);
                        cancel();
                    } else if (position == adapter.getCount() - 1) {
                        Intent intent = new Intent(context, GroupActivity.class);
                        // The result for request code 109 is delivered to the hosting Activity's
                        // onActivityResult, not to this dialog.
                        context.startActivityForResult(intent, 109);
                        cancel();
                    } else {
                        String groupName = (String) ((Map) adapter.getItem(position)).get("groupName");
                        all_contact_tv.setText(groupName);
                        cancel();
                    }
                }
            });
            super.setContentView(view);
        }
    }

    @Override
    public void show() {
        dealIcGrayArrow(true);
        super.show();
    }

    @Override
    public void cancel() {
        super.cancel();
        if (searchTV != null) {
            searchTV.setText("");
        }
        dealIcGrayArrow(false);
    }

    /**
     * true hides the down arrow and shows the up arrow; false does the reverse. Null views are
     * skipped.
     */
    private void dealIcGrayArrow(boolean isOpen) {
        if (arr_down != null) {
            arr_down.setVisibility(isOpen ? View.GONE : View.VISIBLE);
        }
        if (arr_up != null) {
            arr_up.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        }

    }
}
