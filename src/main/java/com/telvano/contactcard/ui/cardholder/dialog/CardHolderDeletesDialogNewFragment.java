/*
 * Shows the deletion progress dialog as a platform DialogFragment. The deletion runs outside this
 * class and progress arrives as broadcasts. onCreate registers a CardHolderDeleteReceiver on the
 * host CardHolderDeletesActivity for one action string, and onDestroy unregisters it.
 * onViewCreated sets the total, the suffix and the views, which the receiver then updates from
 * each broadcast's "index" extra. The callback runs when the reported count reaches the list size.
 */
package com.telvano.contactcard.ui.cardholder.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolderDelete;
import com.telvano.contactcard.ui.cardholder.CardHolderDeletesActivity;
import com.telvano.contactcard.view.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;

/**
 * 批量删除名片的进度条提示框，进度由广播更新
 */
public class CardHolderDeletesDialogNewFragment extends DialogFragment {

    private Runnable callback;
    /**
     * Registered in onCreate and unregistered in onDestroy on the same activity, so the two calls
     * must stay paired.
     */
    private CardHolderDeleteReceiver cardHolderDeleteReceiver; // 动态注册的广播接收器

    private IntentFilter filter;

    private TextView tv;

    private NumberProgressBar npb;

    /**
     * Assigned in onViewCreated and used as the receiver's divisor, so progress broadcasts must
     * arrive after the view is created.
     */
    private int size;

    private String all;

    /**
     * Static reference to the most recently created instance; each newInstance call replaces it.
     */
    private static CardHolderDeletesDialogNewFragment f;
    /**
     * Host activity used to register and unregister the receiver; set by newInstance or recovered
     * in onCreate.
     */
    private CardHolderDeletesActivity activitys;

    public Activity getActivitys() {
        return activitys;
    }

    public void setActivitys(CardHolderDeletesActivity activity) {
        this.activitys = activity;
    }

    public ArrayList<CardHolderDelete> cardholder2s;

    /**
     * Create a new instance of CardHolderDeletesDialogNewFragment, providing "cardholder2s"
     * as an argument.
     */
    public static CardHolderDeletesDialogNewFragment newInstance(Context context, ArrayList<CardHolderDelete> cardholder2s) {
        f = new CardHolderDeletesDialogNewFragment();
        // The cast throws ClassCastException if the context passed in is not a
        // CardHolderDeletesActivity.
        f.setActivitys((CardHolderDeletesActivity) context);
        Bundle args = new Bundle();
        args.putParcelableArrayList("cardholder2s", cardholder2s);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardholder2s = getArguments().getParcelableArrayList("cardholder2s");
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        //广播接收器
        cardHolderDeleteReceiver = new CardHolderDeleteReceiver();
        filter = new IntentFilter();
        // Only broadcasts with exactly this action reach the receiver, so the sender must use the
        // same string.
        filter.addAction("com.telvano.contactcard.ui.cardholder.dialog.cardHolderdeletesdialognewfragment.cardholderdeletereceiver");
        // A system-recreated fragment takes activitys from the activity it is attached to.
        if (activitys == null && getActivity() instanceof CardHolderDeletesActivity) {
            activitys = (CardHolderDeletesActivity) getActivity();
        }
        // Without an activity the receiver is never registered, and the dialog stays at "0/size".
        if (activitys != null) {
            activitys.registerReceiver(cardHolderDeleteReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same null check as onCreate, so unregistering is only attempted when
        // registration could have happened.
        if (activitys != null) {
            activitys.unregisterReceiver(cardHolderDeleteReceiver);
        }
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

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        tv = (TextView) view.findViewById(R.id.tv_progress);
        npb = (NumberProgressBar) view.findViewById(R.id.npb_progress);
        size = cardholder2s.size();
        all = "/" + size;
        tv_tip.setText("删除中...");
        tv.setText(0 + all);
        npb.setProgress(0);
    }


    //接收删除进度的广播，更新进度条
    class CardHolderDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.telvano.contactcard.ui.cardholder.dialog.cardHolderdeletesdialognewfragment.cardholderdeletereceiver".equals(intent.getAction())) {
                // A broadcast without the "index" extra reads as 0 and counts as the first item.
                int index = intent.getIntExtra("index", 0);
                final int current = index + 1;
                // With size 5, index 4 gives 500 / 5 = 100 percent and the label "5/5", and the
                // callback runs.
                final int percent = (index + 1) * 100 / size;
                final String percent_text = current + all;
                // The views are updated directly, because a receiver registered through
                // registerReceiver without a handler is called on the main thread.
                tv.setText(percent_text);
                npb.setProgress(percent);
                if (current == size) {
                    if (callback != null) {
                        callback.run();
                    }
                }
            }
        }
    }


}
