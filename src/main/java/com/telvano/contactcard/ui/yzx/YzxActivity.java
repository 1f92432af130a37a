/*
 * Shows the list of shows built by YzxHolder from the ID and name passed in the launching intent,
 * and returns the picked entry to the caller. The top-bar button reads the holder's current ID and
 * name and finishes with result code 215 and extras under "yzxID" and "yzxName". The activity is
 * registered on EventBus from onCreate to onDestroy. A MessageEvent with code 22, or a successful
 * delete reported by YzxNewAdapter through DelYzxCallBack, makes the holder reload its data.
 */
package com.telvano.contactcard.ui.yzx;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.ui.evenmore.base.EvenMoreBaseActivity;
import com.telvano.contactcard.ui.yzx.holder.YzxHolder;
import com.telvano.contactcard.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class YzxActivity extends EvenMoreBaseActivity implements YzxNewAdapter.DelYzxCallBack{

    private YzxHolder holder;

    @Override
    public String setTitle() {
        return "选择商务秀";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateFrameLayoutView() {
        String yzxID = getIntent().getStringExtra("yzxID");
        String yzxName = getIntent().getStringExtra("yzxName");
        // A missing name becomes empty so the holder never gets a null name; the ID is passed on
        // even when null.
        if (yzxName == null) yzxName = "";
        holder = new YzxHolder(this,yzxID,yzxName);
        return holder.getConvertView();
    }

    @Override
    public void onInited() {
        tv_update.setText("应用");
        tv_update.setVisibility(View.VISIBLE);
        // tv_update belongs to the base activity; making this activity its listener sends taps to
        // onClick, which matches them by R.id.tv_evenmore_update.
        tv_update.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.tv_evenmore_update){
            String yzxID = holder.getYzxId();
            String yzxName = holder.getYzxName();
            // A null or empty ID clears the name, so the result never carries a name without an
            // ID.
            yzxName = TextUtils.isEmpty(yzxID) ? "" : yzxName;
            Intent i = new Intent();
            Bundle b = new Bundle();
            b.putString("yzxID",yzxID);
            b.putString("yzxName",yzxName);
            i.putExtras(b);
            // The result uses the same two keys that onCreateFrameLayoutView reads from the
            // launching intent.
            setResult(215, i);
            finish();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(MessageEvent event) {
        // The holder check skips events that arrive while no holder has been built yet.
        if (event.code == 22 && holder != null) {
            holder.refreshData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onSuccess() {
        // YzxNewAdapter calls this only after the server answers a delete with errorcode 1, so
        // reloading shows the list without the removed show.
        if (holder!=null){
            holder.refreshData();
        }
    }

    @Override
    public void onFailure() {
        ToastUtils.show("网络或系统异常");
    }
}
