/*
 * Shows a progress dialog while a list of GroupCardHolderNew records is added to groups through
 * GroupCardHolderDao on a ThreadManager short pool. newInstance stores the list in the fragment
 * arguments and onCreate reads it back. onViewCreated starts the work and turns each index the DAO
 * reports into an "n/size" label and a percentage, handing the view updates to
 * CommonUtil.runOnUiThead rather than doing them on the pool thread. The optional runnable set
 * through setCallBack runs once the reported count reaches the list size.
 */
package com.telvano.contactcard.ui.cardholder.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.GroupCardHolderNew;
import com.telvano.contactcard.dao.GroupCardHolderDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.view.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;

/**
 * 批量添加名片到分组的进度条提示框
 */
public class AddGroupCardHolderDialogFragment extends DialogFragment {

    /**
     * Filled from the arguments in onCreate; onViewCreated takes its size, so it must be non-null
     * by then.
     */
    private ArrayList<GroupCardHolderNew> groupcardholder;
    private Runnable callback;

    /**
     * The list goes into the arguments bundle rather than a field, so onCreate can read it back
     * when the system recreates the fragment.
     */
    public static AddGroupCardHolderDialogFragment newInstance(ArrayList<GroupCardHolderNew> groupcardholder) {
        AddGroupCardHolderDialogFragment f = new AddGroupCardHolderDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("groupcardholder", groupcardholder);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupcardholder = getArguments().getParcelableArrayList("groupcardholder");
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

    }

    public void setCallBack(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_import, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        final TextView tv = (TextView) view.findViewById(R.id.tv_progress);
        final NumberProgressBar npb = (NumberProgressBar) view.findViewById(R.id.npb_progress);
        // The total is captured once and every later count is compared to it, so the list must not
        // change while the add runs.
        final int size = groupcardholder.size();
        final String all = "/" + size;
        tv_tip.setText("添加中...");
        tv.setText(0 + all);
        npb.setProgress(0);
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                GroupCardHolderDao gchDao = DaoFactory.createDao(GroupCardHolderDao.class);
                // The DAO reports each processed item by its zero-based index, and progress is
                // derived from that index rather than from a local counter.
                gchDao.addCardToGroupByGroupCardHolder(groupcardholder, new GroupCardHolderDao.AddListener() {
                    @Override
                    public void onAdd(int index) {
                        final int current = index + 1;
                        // Integer division rounds down. With size 3, index 0 gives 100 / 3 = 33
                        // and index 2 gives 300 / 3 = 100, shown as "3/3".
                        final int percent = (index + 1) * 100 / size;
                        final String percent_text = current + all;
                        // Pauses whichever thread the DAO calls onAdd on for 20 ms per item, so 50
                        // items add at least one extra second.
                        SystemClock.sleep(20);
                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                tv.setText(percent_text);
                                npb.setProgress(percent);
                                // Only the report for index size - 1 makes current equal size, so
                                // the callback runs when the final item is reported.
                                if (current == size) {
                                    if (callback != null) {
                                        callback.run();
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
    }


}
