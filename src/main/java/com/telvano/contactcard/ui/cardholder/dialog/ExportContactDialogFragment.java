/*
 * Shows a progress dialog while the selected cards are exported to vCard. The job runs once per
 * fragment on a pool thread. It copies each CardHolderDelete into a VCard and passes the list to
 * VCardUtil.vCard together with the static filename. Each onExport report is posted to the UI
 * thread, where it updates the "n/size" label and the percentage bar. When the report for the last
 * entry arrives, the dialog dismisses itself and runs the optional callback. Callers create the
 * dialog with newInstance, call setCallBack if they need it, and then show it.
 */
package com.telvano.contactcard.ui.cardholder.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolderDelete;
import com.telvano.contactcard.bean.VCard;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.VCardUtil;
import com.telvano.contactcard.view.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 导出联系人弹框
 */
public class ExportContactDialogFragment extends DialogFragment {
    /**
     * Restored from the arguments in onCreate and then read on the pool thread. Its order sets
     * both the order of the VCard list and the progress count.
     */
    public  ArrayList<CardHolderDelete> selected;
    private Runnable callback;
    /**
     * Static, so every instance shares it. The value that is read is whatever the latest
     * newInstance call set before the export job starts.
     */
    public static String filename;

    /**
     * The raw cast means the list passed in must really be an ArrayList, or a ClassCastException
     * is thrown here.
     */
    public static ExportContactDialogFragment newInstance(List<CardHolderDelete> selected, String file) {
        ExportContactDialogFragment f = new ExportContactDialogFragment();
        filename = file;

        Bundle args = new Bundle();
        args.putParcelableArrayList("selected", (ArrayList) selected);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the arguments bundle that newInstance always attaches.
        selected = getArguments().getParcelableArrayList("selected");
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Kept across a rotation, so the running job dismisses the dialog that is shown.
        setRetainInstance(true);
    }

    /**
     * The callback is not stored in the arguments, so it must be set on the instance that runs the
     * job. It runs on the UI thread just after the dialog is dismissed.
     */
    public void setCallBack(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_import, null);

        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        final TextView tv = (TextView) view.findViewById(R.id.tv_progress);
        final NumberProgressBar npb = (NumberProgressBar) view.findViewById(R.id.npb_progress);

        // Computed once for every progress update. With 5 entries, for example, the label starts
        // at "0/5".
        final int size = selected.size();
        final String all = "/" + size;
        tv_tip.setText("导出中...");
        tv.setText(0 + all);
        npb.setProgress(0);

        // A re-created view (after a rotation) belongs to the same, retained fragment, whose job
        // is already running.
        if (savedInstanceState != null) {
            return;
        }
        // The conversion and the file write run off the UI thread, and the views are only touched
        // through runOnUiThead.
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {

                ArrayList<VCard> vCards = new ArrayList<>();

                for (CardHolderDelete select : selected) {
                    VCard vCard = new VCard();
                    vCard.set_id(select.get_id());

                    // Name is never left null; an empty name becomes "". Company and phone stay
                    // unset when they are empty.
                    if (!TextUtils.isEmpty(select.getName())) {
                        vCard.setName(select.getName());
                    }else {
                        vCard.setName("");
                    }
                    if (!TextUtils.isEmpty(select.getCompany())) {
                        vCard.setCompany(select.getCompany());
                    }
                    if (!TextUtils.isEmpty(select.getPhone())) {
                        vCard.setPhone(select.getPhone());
                    }
                    vCards.add(vCard);
                }
                VCardUtil vCardUtil = new VCardUtil();
                vCardUtil.vCard(filename, vCards, new VCardUtil.ExportContactListener() {
                    @Override
                    public void onExport(int index) {
                        // Integer arithmetic on a zero-based index. With size 3 and index 0, the
                        // label reads "1/3" and the bar shows 33; index 2 gives "3/3" and 100.
                        final int current = index+1;
                        final int percent = (index+1) * 100 / size;
                        final String percent_text = current + all;
                        // Each report blocks the thread that calls onExport for 20 ms before it
                        // posts the UI update.
                        SystemClock.sleep(20);
                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                tv.setText(percent_text);
                                npb.setProgress(percent);
                                // Completion is detected only when the report for index size-1
                                // arrives. dismissAllowingStateLoss is used because the dialog's
                                // state may already have been saved by then.
                                if (current == size) {
                                    dismissAllowingStateLoss();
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
