/*
 * Shows the phone's system contacts in a checkable list with a quick index bar and an import
 * button that shows how many contacts are selected. onLoad fetches the contacts through
 * SystemContactsDao. onLoaded copies them into allContacts, installs a new SysContAdapter, and
 * resets the index map and the selection count. Each Contact keeps its own selection in its
 * status, 0 for selected and -1 for not. Row taps change it through SysContItemHolder, and
 * selecteAll and selecteNone change it for the whole list. count tracks how many contacts are
 * selected, for the button label. Import taps go to the context when it implements
 * OnMenuClickListener.
 */
package com.telvano.contactcard.ui.evenmore.holder;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Contact;
import com.telvano.contactcard.dao.SystemContactsDao;
import com.telvano.contactcard.holder.BaseLoadHolder;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.evenmore.adapter.SysContAdapter;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.view.quickindex.QuickIndexBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SysContHolder extends BaseLoadHolder<List<Contact>>
        implements ListView.OnItemClickListener, QuickIndexBar.OnIndexUpdateListener, View.OnClickListener {

    private ListView lv;
    private QuickIndexBar qib;
    /**
     * Maps an index letter to a list position; it is taken from the adapter on the first touch of
     * the index bar.
     */
    private LinkedHashMap<String, Integer> indexMap;
    private TextView letter;
    private SysContAdapter adapter;
    private List<Contact> allContacts;

    /**
     * Direction of the next getSelected call: true selects every contact, false clears them all.
     */
    private boolean allselect = true;
    /**
     * Number of contacts with status 0, kept in step by row taps, selecteAll, selecteNone and
     * onLoaded.
     */
    private int count = 0;

    private TextView tv_import;

    private OnMenuClickListener onMenuClickListener;

    public SysContHolder(Context context) {
        super(context);
        // Only a context that implements OnMenuClickListener receives import taps.
        if (context instanceof OnMenuClickListener) {
            onMenuClickListener = (OnMenuClickListener) context;
        }
        loadData();
    }

    public interface OnMenuClickListener {
        void onImportClick();
    }

    @Override
    public List<Contact> onLoad() {
        SystemContactsDao systemContactsDao = DaoFactory.createDao(SystemContactsDao.class);
        return systemContactsDao.getContacts2();
    }

    @Override
    public View createSucceessView() {
        View view = View.inflate(mContext, R.layout.holder_syscont, null);
        lv = (ListView) view.findViewById(R.id.lv_syscont);
        lv.setVerticalScrollBarEnabled(false);
        lv.setDivider(null);
        lv.setOnItemClickListener(this);

        qib = (QuickIndexBar) view.findViewById(R.id.qib_syscont);
        qib.setOnIndexUpdateListener(this);
        letter = (TextView) view.findViewById(R.id.tv_letter);
        TextView tv_select_all = (TextView) view.findViewById(R.id.tv_select_all);
        tv_import = (TextView) view.findViewById(R.id.tv_import);

        tv_select_all.setVisibility(View.GONE);
        tv_import.setOnClickListener(this);

        return view;
    }

    @Override
    public void onLoaded(List<Contact> data) {
        LogUtil.i("onLoaded()");
        if (allContacts == null) {
            allContacts = new ArrayList<>();
        } else {
            allContacts.clear();
        }
        LogUtil.i("data.size()1 = " + data.size());
        allContacts.addAll(data);

        // A new adapter is made for each load, and indexMap is cleared so the next touch reads the
        // map of the new data.
        adapter = new SysContAdapter(mContext, allContacts);
        lv.setAdapter(adapter);
        indexMap = null;
        // count is rebuilt from the loaded statuses; for example, 3 contacts with status 0 out of
        // 10 give the label "导入(3)".
        count = getSelectedItems().size();
        updateImportCount();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's tag is expected to be its SysContItemHolder. setCheck also writes the
        // Contact's status, so getSelectedItems sees the tap.
        SysContItemHolder holder = (SysContItemHolder) view.getTag();
        if (holder.isCheck()) {
            holder.setCheck(false);
            count--;
        } else {
            holder.setCheck(true);
            count++;
        }
        updateImportCount();
    }

    /**
     * Marks every contact as selected, sets count to the list size and redraws the visible rows so
     * their check marks match.
     */
    public void selecteAll() {
        for (Contact contact : allContacts) {
            contact.setStatus(0);
        }
        count=allContacts.size();
        updateImportCount();
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears every contact's selection, zeroes count and redraws the visible rows.
     */
    public void selecteNone() {
    	for (Contact contact : allContacts) {
            contact.setStatus(-1);
        }
    	count=0;
        updateImportCount();
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a new list of the contacts with status 0, in the order they appear in allContacts.
     */
    public List<Contact> getSelectedItems() {
        List<Contact> selected = new ArrayList<>();
        for (Contact con : allContacts) {
            if (con.getStatus() == 0) {
                selected.add(con);
            }
        }
        return selected;
    }

    /**
     * Letters with no entry in the map are ignored. The map is filled in onFingerDown, which comes
     * before the index updates of a touch.
     */
    @Override
    public void onIndexUpdate(String index) {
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
        // The map is taken from the adapter on the first touch, once data has loaded, and is then
        // kept until data loads again.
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
        default:
            break;
        }
    }

    /**
     * Shows "导入" when nothing is selected and "导入(n)" otherwise, for example "导入(4)". The null
     * checks skip the update until the view and the data exist.
     */
    public void updateImportCount() {
        if (count == 0) {
            if (tv_import != null) {
                tv_import.setText("导入");
            }
        } else if (tv_import != null && allContacts != null && tv_import != null) {
            tv_import.setText("导入(" + count + ")");
        }
    }

    /**
     * Alternates on each call: the first call selects everything, the next one clears everything,
     * and so on.
     */
    public void getSelected() {
        if (allselect) {
            selecteAll();
            allselect = false;
        } else {
            selecteNone();
            allselect = true;
        }
    }

    /**
     * True once a load has completed, because allContacts is only created in onLoaded.
     */
    public boolean isAllContacts() {
        return allContacts != null;
    }
}
