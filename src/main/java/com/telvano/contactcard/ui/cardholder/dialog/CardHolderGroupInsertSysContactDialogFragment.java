/*
 * Shows a progress dialog while a list of GroupCardHolderNew records is written to the system
 * contacts through CardHolderDao.insertSysContactByGroup on a ThreadManager short pool. Each index
 * the DAO reports becomes an "n/size" label and a percentage, posted through
 * CommonUtil.runOnUiThead. The callback runs when the count reaches the list size. A
 * NullPointerException escaping the DAO call runs the error runnable set by setError instead.
 */
package com.telvano.contactcard.ui.cardholder.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.GroupCardHolderNew;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.view.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;

/**
 * 批量写入通讯录的进度条提示框
 */
public class CardHolderGroupInsertSysContactDialogFragment extends DialogFragment {

    /**
     * Both are optional. callback follows the last reported item, and error follows a
     * NullPointerException from the insert.
     */
    private Runnable callback,error;

    public static CardHolderGroupInsertSysContactDialogFragment newInstance(ArrayList<GroupCardHolderNew> cardholder2s) {
        CardHolderGroupInsertSysContactDialogFragment f = new CardHolderGroupInsertSysContactDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("cardholder2s", cardholder2s);
        f.setArguments(args);
        return f;
    }

    /**
     * Filled from the arguments in onCreate; its size is the progress total shown as "/size".
     */
    public ArrayList<GroupCardHolderNew> cardholder2s;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardholder2s = getArguments().getParcelableArrayList("cardholder2s");
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

    }

    public void setCallBack(Runnable callback){
        this.callback = callback;
    }

    /**
     * Called from the catch block on the pool thread, not posted, so any view work must be moved
     * to the UI thread by the runnable itself.
     */
    public void setError(Runnable error) {
        this.error = error;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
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
        final int size = cardholder2s.size();
        final String all = "/" + size;
        tv_tip.setText("导出中...");
        tv.setText(0 + all);
        npb.setProgress(0);

        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                final CardHolderDao cardholderDao = DaoFactory.createDao(CardHolderDao.class);
                try {
                    // getActivity() is read on the pool thread when the task starts, and the DAO
                    // receives that value. The listener's onDelete reports the index of each item
                    // written.
                    cardholderDao.insertSysContactByGroup(getActivity(),cardholder2s, new CardHolderDao.DeleteListener() {
                        @Override
                        public void onDelete(int index) {
                            final int current = index + 1;
                            // With size 8, index 3 gives 400 / 8 = 50 percent and the label "4/8";
                            // unlike the other dialogs, no per-item sleep is added here.
                            final int percent = (index + 1) * 100 / size;
                            final String percent_text = current + all;
                            CommonUtil.runOnUiThead(new Runnable() {
                                @Override
                                public void run() {
                                    tv.setText(percent_text);
                                    npb.setProgress(percent);
                                    // Logs each step's count and total, which shows whether the
                                    // final index was ever reported.
                                    LogUtil.i("@@@current = "+current + ";size = "+size);
                                    // True only for index size - 1, so the callback follows the
                                    // final written item.
                                    if (current == size) {
                                        if (callback != null) {
                                            callback.run();
                                        }
                                    }
                                }
                            });
                        }
                    });
                }catch (NullPointerException e){
                    if (error != null) {
                        error.run();
                    }
                }
            }
        });
    }

}
