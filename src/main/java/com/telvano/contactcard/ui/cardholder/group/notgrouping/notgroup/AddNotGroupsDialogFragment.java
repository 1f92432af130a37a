/*
 * Modal progress dialog that adds the given cards to the chosen groups. The groups and card ids
 * travel in the fragment arguments. The view shows a "done/total" counter and a progress bar while
 * a short-pool worker runs the DAO call, which reports each finished group through onAdd. Each
 * report is turned into text and a percentage and posted to the UI thread. The last report
 * dismisses the dialog and runs the callback set by the host.
 */
package com.telvano.contactcard.ui.cardholder.group.notgrouping.notgroup;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.NotGroups;
import com.telvano.contactcard.dao.GroupCardHolderDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.view.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;

public class AddNotGroupsDialogFragment extends DialogFragment {
    /**
     * Filled from the arguments in onCreate; onViewCreated reads its size, so it must not be null
     * by then.
     */
    public ArrayList<NotGroups> notgroups;
    private Runnable callback;
    private ArrayList<Integer> cardids;

    public static AddNotGroupsDialogFragment newInstance(ArrayList<NotGroups> contacts, ArrayList<Integer> cardIds) {
        AddNotGroupsDialogFragment f = new AddNotGroupsDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("notgroups", contacts);
        args.putIntegerArrayList("cardids",cardIds);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notgroups = getArguments().getParcelableArrayList("notgroups");
        cardids = getArguments().getIntegerArrayList("cardids");
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Kept across a rotation, so the running job dismisses the dialog that is shown.
        setRetainInstance(true);
    }

    /**
     * The callback is not part of the arguments, so the creator must set it before the job ends; a
     * null callback only skips the notification.
     */
    public void setCallBack(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_import, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView tv = (TextView) view.findViewById(R.id.tv_progress);
        final NumberProgressBar npb = (NumberProgressBar) view.findViewById(R.id.npb_progress);
        final int size = notgroups.size();
        // Example: three groups give "/3", so the counter starts as "0/3".
        final String all = "/" + size;
        tv.setText("0" + all);
        npb.setProgress(0);
        // A re-created view (after a rotation) belongs to the same, retained fragment, whose job
        // is already running.
        if (savedInstanceState != null) {
            return;
        }
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                GroupCardHolderDao gchDao = DaoFactory.createDao(GroupCardHolderDao.class);
                gchDao.addCardToNotGroupsByGroupCardHolder(notgroups, cardids ,new GroupCardHolderDao.AddListener() {
                    @Override
                    public void onAdd(int index) {

                        // index is zero-based. With size 3, index 0 gives "1/3" and 33 percent by
                        // integer division, and index 2 gives "3/3" and 100.
                        final int current = index + 1;
                        final int percent = (index + 1) * 100 / size;
                        final String percent_text = current + all;
                        // Runs on the worker thread and holds each step for 20 ms, so 50 groups
                        // take at least one second.
                        SystemClock.sleep(20);

                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                tv.setText(percent_text);
                                npb.setProgress(percent);
                                if (current == size) {
                                    // Only the report where current equals size closes the dialog.
                                    // dismissAllowingStateLoss does not throw if the host's state
                                    // is already saved, as dismiss would.
                                    AddNotGroupsDialogFragment.this.dismissAllowingStateLoss();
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
