/*
 * Pop-up list of three sort choices (update time, name, company) that passes the chosen one to
 * CardHoldersHolder and then closes itself. The list is built in the two-argument constructor from
 * the parallel arrays arr and imgarr through a SimpleAdapter. The click handler reads back the
 * row's text and matches it against the same literal labels, so a label changed in arr must also
 * be changed in those matches. The theme-only constructor skips setCustomDialog and leaves context
 * and holder null.
 */
package com.telvano.contactcard.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.telvano.contactcard.R;
import com.telvano.contactcard.holder.CardHoldersHolder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class SortPopMenuAlertDialog extends Dialog {
    private Context context;
    private CardHoldersHolder cardHoldersHolder;
    private ListView lv_grouping;
    /**
     * arr and imgarr are parallel, so index i pairs a label with its icon. The loop indexes imgarr
     * by arr.length, so imgarr must be at least as long as arr.
     */
    private String[] arr = {"按更新时间", "按姓名", "按公司名称"};
    private int[] imgarr = {R.drawable.icon_time_white, R.drawable.icon_user_white, R.drawable.icon_company_white};

    public SortPopMenuAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public SortPopMenuAlertDialog(Context context, CardHoldersHolder cardHoldersHolder) {
        super(context, R.style.dialog);
        this.context = context;
        this.cardHoldersHolder = cardHoldersHolder;
        setCustomDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void setCustomDialog() {
        View mView = LayoutInflater.from(getContext()).inflate(com.telvano.contactcard.R.layout.popmenu, null);
        lv_grouping = (ListView) mView.findViewById(com.telvano.contactcard.R.id.lv_grouping);
        LinkedList<Map<String, Object>> data = new LinkedList<>();
        for (int i = 0; i < arr.length; i++) {
            Map<String, Object> obj = new HashMap<>();
            obj.put("image", imgarr[i]);
            obj.put("text", arr[i]);
            data.add(obj);
        }
        String[] from = {"image", "text"};
        // The keys "image" and "text" fill iv_field and tv_field in that order, so each row shows
        // its icon beside its label.
        final SimpleAdapter adapter = new SimpleAdapter(context, data, R.layout.item_alert_group, from, new int[]{R.id.iv_field, R.id.tv_field});
        super.setContentView(mView);
        lv_grouping.setAdapter(adapter);
        lv_grouping.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item at position i is the map built at the same index in the loop above.
                Map<String, Object> obj = (Map<String, Object>) adapter.getItem(i);
                String txt = (String) obj.get("text");
                if ("按姓名".equals(txt)) {
                    sortByName();
                }else if ("按公司名称".equals(txt)) {
                    sortByCompany();
                }else if ("按更新时间".equals(txt)) {
                    sortByExchageTime();
                }

            }
        });
    }

    private void sortByName() {
        cardHoldersHolder.sortByName();
        // Each sort choice re-sorts the holder first and then cancels the dialog.
        cancel();
    }

    private void sortByCompany() {
        cardHoldersHolder.sortByCompany();
        cancel();
    }

    public void sortByExchageTime() {
        cardHoldersHolder.sortByTime();
        cancel();
    }
}
