/*
 * Shows a no-title dialog whose text says backup is in progress (type 1) or restore is in progress
 * (type 2), and keeps it open while outside work finishes. The caller sets the work with
 * setRunnable and an optional completion action with setCallBack before the view is created.
 * onViewCreated then has a pooled thread hand the work to CommonUtil.runOnUiThead and poll myflag
 * every 20 ms. Once myflag is true, that thread hands over the callback and the dismissal.
 * Whatever finishes the work must set myflag to true, or the polling thread never ends and the
 * dialog stays open.
 */
package com.telvano.contactcard.ui.evenmore.backuprecovery.dialog;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Contact;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.CommonUtil;

import java.util.ArrayList;

public class BackGrounpDialogFragment extends DialogFragment {
    /**
     * Written by another thread and read by the polling loop; volatile makes that write visible to
     * the loop without any locking.
     */
    public volatile boolean myflag=false;
    public ArrayList<Contact> contacts;
    private Runnable runnable;
    private Runnable callback;
    private int myType;
    /**
     * Only type goes into the arguments, so it survives re-creation; the myCardCount parameter is
     * not stored anywhere.
     */
    public static BackGrounpDialogFragment newInstance(String myCardCount,int type) {
        BackGrounpDialogFragment f = new BackGrounpDialogFragment();
        Bundle args = new Bundle();

        args.putInt("myType",type);

        f.setArguments(args);

        return f;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myType = getArguments().getInt("myType");
        setStyle(STYLE_NO_TITLE, 0);
        // Kept across a rotation, so the running job dismisses the dialog that is shown.
        setRetainInstance(true);

    }
    /**
     * 备份执行的动作
     * */
    public void setRunnable(Runnable runnable){
        this.runnable=runnable;
    }

    /**
     * 备份完成的执行动作时
     * */
    public void setCallBack(Runnable callback){
        this.callback=callback;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_backup, null);
        TextView textView1 = (TextView) view.findViewById(R.id.textView1);
        // Any type other than 1 or 2 leaves the layout's own text in place.
        if (myType==1){
            textView1.setText("正在备份中...");
        }else if (myType==2){
            textView1.setText("正在恢复中...");
        }
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A re-created view (after a rotation) belongs to the same, retained fragment, whose job
        // is already running.
        if (savedInstanceState != null) {
            return;
        }
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                CommonUtil.runOnUiThead(new Runnable() {
                    @Override
                    public void run() {
                        runnable.run();

                    }
                });
                // Wait until the caller signals completion via myflag
                while (!myflag){
                    // With 20 ms between checks, the dialog closes at most about 20 ms after
                    // myflag turns true.
                    SystemClock.sleep(20);
                }
                CommonUtil.runOnUiThead(new Runnable() {
                    @Override
                    public void run() {
                        // callback may be left unset; the dialog is dismissed either way.
                        if (callback!=null){
                            callback.run();
                        }
                        dismissAllowingStateLoss();
                    }
                });
            }
        });
    }
}
