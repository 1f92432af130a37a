/*
 * Shows a no-title backup dialog with a numeric progress bar that advances on a fixed schedule
 * rather than by measuring the work. The caller supplies the work through setRunnable and the
 * completion action through setCallBack. onViewCreated starts a pooled thread that first hands the
 * work to CommonUtil.runOnUiThead, then steps the bar with timed sleeps. After the last step it
 * runs the callback and dismisses the dialog. The work and the bar are not linked, so how long the
 * bar takes depends only on myCardCount.
 */
package com.telvano.contactcard.ui.evenmore.backuprecovery.dialog;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Contact;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.view.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;

public class BackUpNewDialogFragment extends DialogFragment {
    /**
     * Step count for the short schedule, used when myCardCount is below 100.
     */
    private int size=100;
    public ArrayList<Contact> contacts;
    /**
     * Read from the arguments in onCreate; it chooses the schedule and, for 100 or more, sets the
     * number of steps.
     */
    private int myCardCount;
    private Runnable runnable;
    private Runnable callback;
    public static BackUpNewDialogFragment newInstance(int myCardCount) {
        BackUpNewDialogFragment f = new BackUpNewDialogFragment();
        Bundle args = new Bundle();

        args.putInt("myCardCount",myCardCount);

        f.setArguments(args);

        return f;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myCardCount = getArguments().getInt("myCardCount");
        setStyle(STYLE_NO_TITLE, 0);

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
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final NumberProgressBar  npb = (NumberProgressBar) view.findViewById(R.id.npb_progress);
        // The bar starts from 0 each time the view is created.
        npb.setProgress(0);
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                CommonUtil.runOnUiThead(new Runnable() {
                    @Override
                    public void run() {
                         runnable.run();
                    }
                });
                // Below 100 cards the bar takes 100 steps of 20 ms, about 2 s in all, and the
                // percent is simply j+1, e.g. j=49 gives 50.
                if (myCardCount<100){
                for (int i=0;i<size;i++){
                    SystemClock.sleep(20);
                    final int j=i;
                    CommonUtil.runOnUiThead(new Runnable() {
                        @Override
                        public void run() {
                            int percent = (j+1)*100/size;
                            npb.setProgress(percent);
                        }
                    });
                    // Only the final step fires callback, which must be non-null here, and then
                    // closes the dialog on the UI thread.
                    if (i==size-1){
                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                callback.run();
                                dismissAllowingStateLoss();
                            }
                        });
                    }
                }
                }else {
                    // From 100 cards up there is one 50 ms step per card, so 250 cards take about
                    // 12.5 s.
                    for (int i=0;i<myCardCount;i++){
                        SystemClock.sleep(50);
                        final int j=i;
                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                // Integer division floors the percent: with 250 cards, j=0 gives
                                // 100/250=0, j=1 gives 0, j=2 gives 300/250=1, and j=249 gives
                                // 100.
                                int percent = (j+1)*100/myCardCount;
                                npb.setProgress(percent);
                            }
                        });
                        // The last step completes the same way as in the short schedule, so
                        // callback must be set here too.
                        if (i==myCardCount-1){
                            CommonUtil.runOnUiThead(new Runnable() {
                                @Override
                                public void run() {
                                    callback.run();
                                    dismissAllowingStateLoss();
                                }
                            });
                        }
                    }
                }
            }
        });
    }
}
