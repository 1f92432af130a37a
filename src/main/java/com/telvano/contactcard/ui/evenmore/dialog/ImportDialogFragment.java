/*
 * Progress dialog that imports a list of contacts into the card holder on a background pool,
 * passing true as the insert flag. It updates a counter and a percentage bar on the UI thread as
 * each contact is done. When the last contact is reported it runs the callback and, if the DAO
 * reported a non-empty anchor, tries to record a sync log on the server for a registered user.
 * That sync first sends the locally stored last anchor. If the server answers with error code -1,
 * it fetches the server's log, resends with the anchor returned and, on success, posts two
 * MessageEvent objects on the default EventBus.
 */
package com.telvano.contactcard.ui.evenmore.dialog;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Contact;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.bean_v2.req.GetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.req.SetSynclogV2;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.view.numberprogressbar.NumberProgressBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ImportDialogFragment extends DialogFragment {

    private Runnable callback;
    public ArrayList<Contact> contacts;


    public static ImportDialogFragment newInstance(ArrayList<Contact> contacts) {

        ImportDialogFragment f = new ImportDialogFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("contacts", contacts);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list comes from the arguments set in newInstance, so it is restored when the
        // fragment is re-created.
        contacts = getArguments().getParcelableArrayList("contacts");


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

        final TextView tv = (TextView) view.findViewById(R.id.tv_progress);
        final NumberProgressBar npb = (NumberProgressBar) view.findViewById(R.id.npb_progress);

        final int size = contacts.size();
        final String all = "/" + size;
        tv.setText("0" + all);
        npb.setProgress(0);
        // When savedInstanceState is present, the re-created view only redraws the initial 0/size
        // state and starts no new import job.
        if (savedInstanceState != null) {
            return;
        }
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {

            @Override
            public void run() {
                CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
                cardHolderDao.insertContactsToCardHolder(contacts, true, new CardHolderDao.InsertListener() {
                    @Override
                    public void onInsert(int index, final String anchorNum) {
                        // 1/100*100=0,0/100*100=0,2/100*100=0,
                        final int current = index + 1;
                        // Rounds down: with 4 contacts, indexes 0 to 3 give 25, 50, 75 and 100.
                        final int percent = (index + 1) * 100 / size;
                        final String percent_text = current + all;
                        // Sleeps 20 ms for each contact on the worker thread before posting the UI
                        // update.
                        SystemClock.sleep(20);
                        CommonUtil.runOnUiThead(new Runnable() {

                            @Override
                            public void run() {
                                tv.setText(percent_text);
                                npb.setProgress(percent);
                                // Only the final insert, where current equals size, triggers the
                                // callback and the sync attempt.
                                if (current == size) {
                                    if (null != callback) {
                                        callback.run();
                                    }

                                    //anchorNum非空时同步到网络
                                    if (!TextUtils.isEmpty(anchorNum)) {

                                        final SyncUtils syncUtils = new SyncUtils(getContext());

                                        boolean net_connected = CommonUtil.isNetConnected(getContext());
                                        if (net_connected) {
                                            String check = CommonUtil.checkUserIsRegist(getContext());
                                            // The sync goes ahead only when checkUserIsRegist
                                            // returns exactly "0"; any other value, or an empty
                                            // one, keeps the import local.
                                            if (!TextUtils.isEmpty(check)&&TextUtils.equals(check,"0")) {
                                                final String uid = CommonUtil.getUserUid(getContext());
                                                // Reads the last anchor from the "filename_sync"
                                                // file under a key made of "lastanchor_" plus the
                                                // uid, and uses "0" when none has been stored.
                                                final String anthor = ConfigPreUtil.getStringForFile(getContext(), "filename_sync", "lastanchor_" + uid, "0");
                                                // The new log pairs the stored last anchor with this
                                                // import's anchorNum, and each is stamped with the
                                                // current system time.
                                                SetSynclogV2 setSynclogV2 = new SetSynclogV2("10000", uid, anthor, CommonUtil.systemTime(), anchorNum, CommonUtil.systemTime());
                                                syncUtils.setSyncLog(setSynclogV2, new SyncUtils.EndSyncRun() {
                                                    @Override
                                                    public void successSyncRun(int errorcode, String errormessage, String lastanchor) {

                                                    }

                                                    @Override
                                                    public void fialSyncRun(int errorcode, String errormessage) {
                                                        // Only error code -1 starts the recovery path; any
                                                        // other failure is dropped.
                                                        if (errorcode == -1) {
                                                            // Asks the server for its log with the same stored
                                                            // anchor in order to get the server's lastanchor.
                                                            GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000", uid, anthor, CommonUtil.systemTime());
                                                            syncUtils.getSyncLog(getSynclogV2, new SyncUtils.EndSyncRun() {
                                                                @Override
                                                                public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
                                                                    // Retries with the server's lastanchor in place of
                                                                    // the locally stored one and keeps the same
                                                                    // anchorNum.
                                                                    SetSynclogV2 setSynclogV2 = new SetSynclogV2("10000", uid, lastanchor, CommonUtil.systemTime(), anchorNum, CommonUtil.systemTime());
                                                                    syncUtils.setSyncLog(setSynclogV2, new SyncUtils.EndSyncRun() {
                                                                        @Override
                                                                        public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
                                                                            // The two events are posted only when this retried
                                                                            // set succeeds, never after a first attempt that
                                                                            // succeeds.
                                                                            EventBus.getDefault().post(new MessageEvent(1));
                                                                            EventBus.getDefault().post(new MessageEvent(8));
                                                                        }

                                                                        @Override
                                                                        public void fialSyncRun(int errorcode, String errormessage) {

                                                                        }
                                                                    });
                                                                }

                                                                @Override
                                                                public void fialSyncRun(int errorcode, String errormessage) {

                                                                }
                                                            });

                                                        }

                                                    }
                                                });
                                            }
                                        }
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
