/*
 * Progress dialog that inserts a list of contacts into the card holder on a background pool,
 * passing false as the insert flag, and shows the count done and a percentage as each contact is
 * processed. The list travels in the fragment arguments, so onCreate can read it again when the
 * fragment is re-created. The fragment is retained, so the running job keeps pointing at it. Each
 * insert callback sleeps briefly on the worker thread, then posts the text and bar update to the
 * UI thread; after the last contact it dismisses itself and runs the callback.
 */
package com.telvano.contactcard.ui.evenmore.dialog;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Contact;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.view.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;

public class CardDeleteDialogFragment extends DialogFragment {

    private Runnable callback;
    public ArrayList<Contact> contacts;

    public static CardDeleteDialogFragment newInstance(ArrayList<Contact> contacts) {

        CardDeleteDialogFragment f = new CardDeleteDialogFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("contacts", contacts);
        f.setArguments(args);

        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads back the list stored by newInstance. The arguments survive re-creation, unlike the
        // callback field, which is set only through setCallBack.
        contacts = getArguments().getParcelableArrayList("contacts");

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Kept across a rotation, so the running job dismisses the dialog that is shown.
        setRetainInstance(true);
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

        final TextView tv = (TextView) view.findViewById(R.id.tv_progress);
        final NumberProgressBar npb = (NumberProgressBar) view.findViewById(R.id.npb_progress);

        // size is captured once, and onInsert compares current against it to detect the last
        // contact.
        final int size = contacts.size();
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
                CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
                cardHolderDao.insertContactsToCardHolder(contacts, false, new CardHolderDao.InsertListener() {
                    @Override
                    public void onInsert(int index, final String anchorNum) {
                        // 1/100*100=0,0/100*100=0,2/100*100=0,
                        final int current = index + 1;
                        // Integer division rounds down: with 3 contacts, indexes 0, 1 and 2 give
                        // 33, 66 and 100.
                        final int percent = (index + 1) * 100 / size;
                        final String percent_text = current + all;
                        // Sleeps 20 ms on the worker thread for each contact, which paces the
                        // inserts so each progress step can be seen.
                        SystemClock.sleep(20);
                        CommonUtil.runOnUiThead(new Runnable() {

                            @Override
                            public void run() {
                                tv.setText(percent_text);
                                npb.setProgress(percent);
                                if (current == size) {
                                    // dismissAllowingStateLoss lets the dialog close even when the
                                    // activity has already saved its state by the time the last
                                    // insert finishes.
                                    CardDeleteDialogFragment.this.dismissAllowingStateLoss();
                                    if (null != callback) {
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
