/*
 * Runs in one of two modes chosen by the jumpType extra: mode 2 adds chosen cards to the group
 * given by groupId, and mode 3 lists cards with no group so they can be moved into groups.
 * setTitle and onCreateFrameLayoutView each read jumpType again, and onCreateFrameLayoutView
 * builds the matching holder. That holder's menu clicks come back through onImportClick in mode 2
 * or onAddGroupCardClick in mode 3. In mode 2 a non-cancelable confirm dialog performs the add,
 * then its callback posts MessageEvent(5) on EventBus and finishes; in mode 3 the selected card
 * ids go to AddNotGroupsActivity.
 */
package com.telvano.contactcard.ui.cardholder.group;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;

import com.telvano.contactcard.bean.GroupCardHolderNew;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.ui.cardholder.base.AddGroupCardHoldeBaseActivity;
import com.telvano.contactcard.ui.cardholder.dialog.AddGroupCardHolderDialogFragment;
import com.telvano.contactcard.ui.cardholder.group.notgrouping.AddNotGroupCardHolderNewHolder;
import com.telvano.contactcard.ui.cardholder.group.notgrouping.notgroup.AddNotGroupsActivity;
import com.telvano.contactcard.ui.cardholder.holder.AddGroupCardHolderNewHolder;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 从我的名片中添加到某个分组中
 *
 */
public class AddGroupCardHolderNewAcitvity extends AddGroupCardHoldeBaseActivity
        implements AddGroupCardHolderNewHolder.OnMenuClickListener ,AddNotGroupCardHolderNewHolder.OnMenuClickListener{

    /**
     * Static; onInited sets it to the most recently initialized instance.
     */
    public static AddGroupCardHolderNewAcitvity instance=null;

    /**
     * Only one of the two holders is created, according to jumpType; the other stays null.
     */
    private AddGroupCardHolderNewHolder holder;
    private AddNotGroupCardHolderNewHolder notGroupingHolder;
    private int jumpType;
    //分组id
    private int groupId;

    @Override
    public String setTitle() {
        // Mode 2 gives a title of the fixed prefix plus the group name. Mode 3 gives the name plus
        // the count, e.g. name X and count 4 give "X(4)". Any other jumpType gives an empty title.
        StringBuffer sb=new StringBuffer();
        Intent intent=getIntent();
        jumpType=intent.getIntExtra("jumpType",0);
        if(jumpType==2){
            String name=intent.getStringExtra("name");
            groupId=intent.getIntExtra("groupId", 0);
            sb.append("添加到"+name);
        }else if(jumpType==3){
            String name=intent.getStringExtra("name");
            int count=intent.getIntExtra("count",0);
            sb.append(name);
            sb.append("("+count+")");
        }
        return sb.toString();
    }

    @Override
    public View onCreateFrameLayoutView() {
        Intent intent=getIntent();
        jumpType=intent.getIntExtra("jumpType",0);
        // Any jumpType other than 2 or 3 returns null as the frame view.
        View convertView=null;
        if(jumpType==2){
            groupId=intent.getIntExtra("groupId", 0);
            LogUtil.i("groupadd.onCreateFrameLayoutView()创建baseLoadHolder对象:groupId="+groupId);
            holder=new AddGroupCardHolderNewHolder(this,groupId);
            convertView=holder.getConvertView();
        }else if(jumpType==3){
            notGroupingHolder=new AddNotGroupCardHolderNewHolder(this);
            convertView=notGroupingHolder.getConvertView();
        }
        return convertView;
    }

    @Override
    public void onInited() {
        instance=this;
    }

    @Override
    public void onGoBack() {
        super.onGoBack();
        finish();
    }

    @Override
    public void onImportClick() {
        // Reads from the mode 2 holder, so this path expects jumpType 2.
        List<GroupCardHolderNew> selected = holder.getSelectedItems();
        if (selected == null || selected.size() < 1) {
            ToastUtils.show("请选择联系人后再添加！");
        } else {
            // The cast expects getSelectedItems to return an ArrayList; any other List type would
            // throw ClassCastException.
            showDialog((ArrayList<GroupCardHolderNew>)selected);
        }
    }


    /**
     * 弹框
     * @param gchn
     */
    protected void showDialog(ArrayList<GroupCardHolderNew> gchn) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        AddGroupCardHolderDialogFragment dialogFragment = AddGroupCardHolderDialogFragment.newInstance(gchn);
        // Not cancelable, so the back key and taps outside the dialog do not close it.
        dialogFragment.setCancelable(false);
        // The dialog runs this callback to reach onAdded, which posts the change and closes this
        // screen.
        dialogFragment.setCallBack(new Runnable() {
            @Override
            public void run() {
                onAdded();
            }
        });
        dialogFragment.show(ft, "addGroupCardHolder");
    }

    public void onAdded() {
        EventBus.getDefault().post(new MessageEvent(5));
        finish();
    }

    @Override
    public void onAddGroupCardClick() {
        // Reads from the mode 3 holder, so this path expects jumpType 3.
        List<GroupCardHolderNew> selected = notGroupingHolder.getSelectedItems();
        if (selected == null || selected.size() < 1) {
            ToastUtils.show("请选择联系人后再添加！");
            return;
        } else {
            ArrayList<Integer> cardIds = new ArrayList<Integer>();
            for (GroupCardHolderNew select : selected) {
                cardIds.add(select.get_id());
            }
            Intent intent = new Intent(this, AddNotGroupsActivity.class);
            // The ids are passed as an Integer ArrayList extra under "cardIds"; this screen stays
            // open underneath.
            intent.putIntegerArrayListExtra("cardIds", cardIds);
            startActivity(intent);
        }
    }
}
