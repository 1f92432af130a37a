/*
 * Lists the cards of the group whose id comes in the intent, so the user can pick some to remove.
 * onCreateFrameLayoutView builds DeleteGroupCardHolderNewHolder for that group, and its menu click
 * calls onImportClick. onImportClick shows a toast when nothing is selected, or else opens a
 * non-cancelable DeleteGroupCardHolderDialogFragment with the selection. When that dialog runs its
 * callback, onDeleted posts MessageEvent(5) on EventBus and finishes, the same event the add
 * screen posts.
 */
package com.telvano.contactcard.ui.cardholder.group;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;

import com.telvano.contactcard.bean.GroupCardHolderNew;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.ui.cardholder.base.AddGroupCardHoldeBaseActivity;
import com.telvano.contactcard.ui.cardholder.dialog.DeleteGroupCardHolderDialogFragment;
import com.telvano.contactcard.ui.cardholder.holder.DeleteGroupCardHolderNewHolder;
import com.telvano.contactcard.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 从某个分组中移除
 *
 */
public class DeleteGroupCardHolderNewActivity extends AddGroupCardHoldeBaseActivity
        implements DeleteGroupCardHolderNewHolder.OnMenuClickListener {

    private DeleteGroupCardHolderNewHolder holder;

    @Override
    public String setTitle() {
        String name=getIntent().getStringExtra("name");
        StringBuffer sb=new StringBuffer();
        // A missing name extra puts the text "null" into the title, since string concatenation
        // prints null that way.
        sb.append("从"+name+"移除");
        return sb.toString();
    }

    @Override
    public View onCreateFrameLayoutView() {
        // groupId defaults to 0 when the extra is absent.
        int groupId=getIntent().getIntExtra("groupId",0);
        holder=new DeleteGroupCardHolderNewHolder(this,groupId);
        return holder.getConvertView();
    }

    @Override
    public void onInited() {
    }

    @Override
    public void onGoBack() {
        super.onGoBack();
        finish();
    }

    @Override
    public void onImportClick() {
        List<GroupCardHolderNew> selected =holder.getSelectedItems();
        if (selected==null||selected.size()<1){
            ToastUtils.show("请选择联系人后再删除！");
        } else {
            // The cast expects getSelectedItems to return an ArrayList; any other List type would
            // throw ClassCastException.
            showDialog((ArrayList<GroupCardHolderNew>)selected);
        }
    }

    /**
     * 弹框
     */
    protected void showDialog(ArrayList<GroupCardHolderNew> gchn) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DeleteGroupCardHolderDialogFragment dialogFragment = DeleteGroupCardHolderDialogFragment.newInstance(gchn);
        // The back key and taps outside do not close the dialog; the screen finishes only once the
        // callback runs onDeleted.
        dialogFragment.setCancelable(false);
        dialogFragment.setCallBack(new Runnable() {
            @Override
            public void run() {
                onDeleted();
            }
        });
        dialogFragment.show(ft, "deleteGroupCardHolder");
    }

    public void onDeleted() {
        EventBus.getDefault().post(new MessageEvent(5));
        finish();
    }
}
