/*
 * Lets the user tick people from their saved cards to be reminded, and hands the chosen ones back
 * to the calling screen. onInited loads every card through MyCardsDao. It keeps only cards with a
 * non-zero id whose name and phone both look up non-empty, and wraps each kept name in a Contact.
 * Tapping a row toggles its position in selectedMenPosition, which the adapter reads to show or
 * hide the check mark. onComplete turns those positions back into contacts and returns them under
 * "remindMen" with result code 1. onInited uses lv, so onCreateFrameLayoutView must have built the
 * list view first.
 */
package com.telvano.contactcard.ui.remind;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Contact;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.dao.MyCardItemDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.ui.remind.base.RemindBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加提醒好友界面
 */
public class RemindAddManActivity extends RemindBaseActivity {

    /**
     * Created in onCreateFrameLayoutView; its adapter and click listener are attached in onInited.
     */
    private ListView lv;
    private AddManAdapter addManAdapter;
    /**
     * Built only in onComplete; it is an ArrayList because putParcelableArrayListExtra requires
     * one.
     */
    private ArrayList<Contact> selectedList;
    private MyCardsDao myCardsDao;
    /**
     * Falls back to an empty list when the DAO returns null.
     */
    private List<MyCard> allMyCard;
    /**
     * Rows actually shown; a list position here is the same index stored in selectedMenPosition.
     */
    private List<Contact> selectableList;
    /**
     * Selected row positions in the order they were tapped; the toggle in AddManClickListener
     * keeps each position at most once.
     */
    private List<Integer> selectedMenPosition;

    @Override
    public String setTitle() {
        return "提醒好友";
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onComplete() {
        Intent i = new Intent();
        // With nothing selected the intent carries no "remindMen" extra, so the caller must cope
        // with it missing; result code 1 is set either way.
        if (selectedMenPosition.size() != 0) {
            selectedList = new ArrayList<>();
            // Output follows tap order: tapping rows 2 then 0 returns [contact at 2, contact at
            // 0].
            for (Integer p : selectedMenPosition) {
                selectedList.add(selectableList.get(p));
            }
            i.putParcelableArrayListExtra("remindMen", selectedList);
        }
        this.setResult(1, i);
        finish();
    }

    @Override
    public View onCreateFrameLayoutView() {
        lv = new ListView(this);
        lv.setVerticalScrollBarEnabled(false);
        lv.setDivider(null);
        return lv;
    }

    @Override
    public void onInited() {
        myCardsDao = new MyCardsDao(this);
        MyCardItemDao cardItemDao = new MyCardItemDao(this);

        allMyCard = new ArrayList<>();
        selectableList = new ArrayList<>();
        List<MyCard> allCard = myCardsDao.getAllMyCard();

        if (allCard != null) {
            allMyCard = allCard;
            for (MyCard mc : allMyCard) {
                Contact c = new Contact();
                int id = mc.getId();
                Log.e("AddMan", id + "");
                // Cards with id 0 are skipped without any lookup.
                if(id != 0) {
                    String name = cardItemDao.getNameByCardId(id);
                    String phone = cardItemDao.getPhoneByCardId(id);
                    // Both name and phone must be non-empty, but the Contact keeps only the name;
                    // the phone serves purely as a filter.
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)) {
                        c.setName(cardItemDao.getNameByCardId(id));
                        selectableList.add(c);
                    }
                }
            }
        }
        // Selection starts empty each time onInited runs.
        selectedMenPosition = new ArrayList<>();
        addManAdapter = new AddManAdapter(this);
        lv.setAdapter(addManAdapter);
        lv.setOnItemClickListener(new AddManClickListener());
    }

    class AddManClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // contains and indexOf compare the boxed position by value, and remove(int) then
            // deletes at that index: with [3, 1], tapping row 3 finds index 0 and leaves [1].
            if (selectedMenPosition.contains(position)) {
                selectedMenPosition.remove(selectedMenPosition.indexOf(position));
            } else {
                selectedMenPosition.add(position);
            }
            // Redraws the rows so getView re-reads the selection and updates check marks.
            addManAdapter.notifyDataSetChanged();
        }
    }

    class AddManAdapter extends BaseAdapter {

        Context mContext;

        public AddManAdapter(Context ctx) {
            this.mContext = ctx;
        }

        @Override
        public int getCount() {
            return selectableList.size();
        }

        @Override
        public Object getItem(int position) {
            return selectableList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflates and caches views only when no recycled row is offered; recycled rows
                // reuse the holder stored in the tag.
                convertView = View.inflate(mContext, R.layout.item_discovery_remind_addman, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_check = (ImageView) convertView.findViewById(R.id.iv_remind_addman_check);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_remind_addman_name);
                viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_remind_addman_phone);
                viewHolder.v = convertView.findViewById(R.id.v_item_remind_addman);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tv_name.setText(selectableList.get(position).getName());
            // Hides the divider view on the last row only, so no line trails the list.
            if (position == selectableList.size() - 1) {
                viewHolder.v.setVisibility(View.GONE);
            } else {
                viewHolder.v.setVisibility(View.VISIBLE);
            }
            // INVISIBLE rather than GONE keeps the check mark's space, so the name stays put
            // whether selected or not.
            if (selectedMenPosition.contains(position)) {
                viewHolder.iv_check.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_check.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class ViewHolder{
            ImageView iv_check;
            TextView tv_name,tv_phone;
            View v;
        }
    }
}
