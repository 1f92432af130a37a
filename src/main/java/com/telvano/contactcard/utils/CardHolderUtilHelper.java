/*
 * Deletes cards after a confirmation dialog and builds the editable field rows of the card edit
 * screens for the FragmentActivity passed in. A deletion first serializes the card to Base64 JSON,
 * then removes its database rows on a short-lived background pool. Back on the UI thread it
 * reports the deletion through SyncUtils when the device is online and the user check returns "0",
 * and finally closes the activity. The progress dialog held in sweetDialog is opened by
 * showXcxDialog when deletion starts and closed by hideXcxDialog in the success handlers, which
 * every shown branch reaches. The row builders inflate one layout per field and record removable
 * rows' delete buttons in a caller-owned list.
 */
package com.telvano.contactcard.utils;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.ContactModeNew;
import com.telvano.contactcard.bean.ItemViews;
import com.telvano.contactcard.bean.MResponseInfo;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.bean.bean_v2.req.GetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.req.SetSynclogV2;
import com.telvano.contactcard.bean.card.DeleteCard;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.CardItemDefineDao;
import com.telvano.contactcard.dao.MyCardItemDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.utils.dialog.CommonDialogFragment;
import com.telvano.contactcard.utils.http.AuthHttpUtil;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;
import com.telvano.contactcard.view.dialog.PinWheelDialog;
import com.telvano.contactcard.view.dialog.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps one activity for its lifetime, so build one helper per screen and do not use it after that
 * activity is finished.
 */
public class CardHolderUtilHelper {
    /**
     * Context for dialogs, DAO-free UI work and preferences, and the activity that the success
     * handlers finish.
     */
    private FragmentActivity mActivity;
    /**
     * Shared RemarkUtil singleton, used by uploadDelRex to delete the card's remark entries after
     * sync.
     */
    private RemarkUtil rexUtil ;
    /**
     * Configured as non-cancelable in the constructor.
     */
    private PinWheelDialog pin;
    /**
     * Created on the constructing thread, so the helper must be built on the UI thread for its
     * posts to run there.
     */
    Handler handler =new Handler();
    /**
     * Progress dialog shown during deletion; a non-null value means one is already on screen,
     * which keeps showXcxDialog from stacking dialogs.
     */
    private SweetAlertDialog sweetDialog;
    /**
     * Points the RemarkUtil singleton at this activity as its context, so the most recently built
     * helper decides which context RemarkUtil uses.
     */
    public CardHolderUtilHelper(FragmentActivity activity) {
        mActivity = activity;
        rexUtil = RemarkUtil.getInstance();
        rexUtil.setContext(mActivity);
        pin = new PinWheelDialog(mActivity);
        // Both flags stop the user from dismissing the pin-wheel dialog by touch or back press.
        pin.setCanceledOnTouchOutside(false);
        pin.setCancelable(false);
    }

    /**
     * 删除名片夹
     * @param cardHolder
     * @param cardHolderDao
     * @param cardHolderItemDao
     */
    public void deleteCardHolder(final CardHolder cardHolder, final CardHolderDao cardHolderDao, final CardHolderItemDao cardHolderItemDao,final int jumpType) {
        // The transaction is begun here and handed to dialog.show at the end, which commits it.
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        // Create and show the dialog.
        final String carduuid = cardHolder.getUuid();
        // The Runnable given to setCallBack carries the whole deletion; nothing is touched until
        // the dialog invokes it.
        CommonDialogFragment dialog = CommonDialogFragment.newInstance(mActivity, "删除名片", "确定要删除该名片？");
        // Non-cancelable, so the dialog closes only through its own buttons rather than a back
        // press or outside touch.
        dialog.setCancelable(false);
        dialog.setCallBack(new Runnable() {
            @Override
            public void run() {
                // Progress is shown on the UI thread before any work starts and stays up until
                // successDelCardHolder hides it.
                showXcxDialog();
                // Database work runs off the UI thread; only the sync and UI steps go back through
                // runOnUiThead.
                ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The JSON has to be built before the deletes below, because
                        // getCardHoldersJsons reads the card and its items by uuid from the same
                        // tables.
                        final String data = getCardHoldersJsons(carduuid);
                        // Items are removed first, then the card itself, then its group links,
                        // which are keyed by the card's numeric id rather than its uuid.
                        cardHolderItemDao.deleteCardHolderItem(cardHolder);
                        cardHolderDao.deleteCardHolder(cardHolder);
                        cardHolderDao.deleteGroupCard(cardHolder.getId());
                        // Network checks, SyncUtils and the dialogs that follow all use the
                        // activity, so they run on the UI thread.
                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                              // Offline, no sync is tried and the flow goes straight to
                              // uploadDelRex.
                              boolean isNet=  CommonUtil.isNetConnected(mActivity);
                                if (isNet){
                                    final SyncUtils syncUtils=new SyncUtils(mActivity);
                                    // Only the exact value "0" leads to a sync report; an empty
                                    // result or any other value skips it.
                                    String check = CommonUtil.checkUserIsRegist(mActivity);
                                    if (!TextUtils.isEmpty(check)) {
                                        if (TextUtils.equals(check, "0")) {
                                            final String uid = CommonUtil.getUserUid(mActivity);
                                            // The last anchor is stored per user in preference
                                            // file "filename_sync" under "lastanchor_" plus the
                                            // uid, defaulting to "0"; for uid "42" the key is
                                            // "lastanchor_42".
                                            String lastanchor = ConfigPreUtil.getStringForFile(mActivity, "filename_sync", "lastanchor_"+uid, "0");
                                            // The log entry is uuid, "0", "3" and the Base64 data
                                            // joined by commas, for example "ab12,0,3,eyJ...";
                                            // deleteMyCard builds the same shape with "1" in the
                                            // second field.
                                            String synclog = carduuid+",0,3,"+data;
                                            // The next anchor is the current system time, paired
                                            // with the stored last anchor to bound this sync.
                                            String nextabchor = CommonUtil.systemTime();
                                            SetSynclogV2 setSynclogV2 = new SetSynclogV2("10000", uid, lastanchor, nextabchor, synclog, CommonUtil.systemTime());
                                            // Success and every failure path both end in
                                            // uploadDelRex, so the remark cleanup and screen close
                                            // happen whether or not the server accepted the log.
                                            syncUtils.setSyncLog(setSynclogV2,new SyncUtils.EndSyncRun() {
                                                @Override
                                                public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
                                                    uploadDelRex(carduuid,jumpType);
                                                }

                                                @Override
                                                public void fialSyncRun(int errorcode, String errormessage) {
                                                    // Only error code -1 triggers a recovery: fetch the
                                                    // server log with the same anchor, and if that also
                                                    // returns -1, resend the delete through
                                                    // getSynclogByEditcardAll; any other code gives up
                                                    // and continues.
                                                    if (errorcode==-1){
                                                        GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000", uid, lastanchor, CommonUtil.systemTime());
                                                        syncUtils.getSyncLog(getSynclogV2, new SyncUtils.EndSyncRun() {
                                                            @Override
                                                            public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
                                                                uploadDelRex(carduuid,jumpType);
                                                            }

                                                            @Override
                                                            public void fialSyncRun(int errorcode, String errormessage) {
                                                                if (errorcode==-1){
                                                                    final GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000", uid, lastanchor, CommonUtil.systemTime());
                                                                    // The first two string arguments repeat the "0" and
                                                                    // "3" fields of the synclog built above, with the
                                                                    // same uuid and data.
                                                                    syncUtils.getSynclogByEditcardAll("0", "3", carduuid, data, getSynclogV2, new SyncUtils.EndSyncRun() {
                                                                        @Override
                                                                        public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
                                                                            uploadDelRex(carduuid,jumpType);
                                                                        }

                                                                        @Override
                                                                        public void fialSyncRun(int errorcode, String errormessage) {
                                                                            uploadDelRex(carduuid,jumpType);
                                                                        }
                                                                    });
                                                                }else{
                                                                    uploadDelRex(carduuid,jumpType);
                                                                }
                                                            }
                                                        });
                                                        }else{
                                                        uploadDelRex(carduuid,jumpType);
                                                    }
                                                }
                                            });
                                        }else{
                                            // This branch is reached when the check returns a
                                            // non-empty value other than "0"; the sync is skipped
                                            // but local cleanup still finishes.
                                            Log.i("TAG", "还没登录，不做async上报");
                                        uploadDelRex(carduuid,jumpType);
                                        }
                                    }else{
                                        // Reached when the check returns an empty or null string.
                                        Log.i("TAG", "还没登录，不做async上报");
                                    uploadDelRex(carduuid,jumpType);
                                    }
                                }else{
                                uploadDelRex(carduuid,jumpType);

                                }
                            }
                        });

                    }
                });

            }

        });
        // Shows the confirmation under tag "delete" through the transaction begun above.
        dialog.show(ft, "delete");
    }
    /**
     * Removes the card's remark entries and then closes out the deletion; success, fail and error
     * all call successDelCardHolder, so a remark failure never blocks the UI from finishing.
     */
    public void uploadDelRex(String carduuid,final int jumpType){
        rexUtil.deleteRemarkExByCardUuid(carduuid, new RemarkUtil.RemarkExCallback() {
            @Override
            public void success() {
                successDelCardHolder(jumpType);
            }

            @Override
            public void fail() {
                successDelCardHolder(jumpType);
            }

            @Override
            public void error() {
                successDelCardHolder(jumpType);
            }
        });
    }


    /**
     * 删除成功
     */
    public void successDelCardHolder(int jumpType){
        // Hides the progress dialog first so it is not left attached to an activity that is about
        // to finish.
        hideXcxDialog();
        ToastUtils.showToast(mActivity, "删除名片成功", Toast.LENGTH_LONG);
        // The card detail screen, while it is open, is finished through its static instance as
        // well as this activity.
        if (CardHolderInfoNewActivity.instance != null) {
            CardHolderInfoNewActivity.instance.finish();
        }

        // jumpType picks which event reaches EventBus subscribers: 1 posts MessageEvent(1), 2 or 3
        // post MessageEvent(5), and any other value posts nothing but still finishes the activity.
        if (jumpType==1){
            EventBus.getDefault().post(new MessageEvent(1));
        }else if(jumpType==2||jumpType==3){
            EventBus.getDefault().post(new MessageEvent(5));
        }
        mActivity.finish();

    }
    /**
     * 删除我的名片
     * @param myCard
     * @param myCardDao
     * @param myCardItemDao
     */
    public void deleteMyCard(final MyCard myCard, final MyCardsDao myCardDao, final MyCardItemDao myCardItemDao) {
        // Same flow as deleteCardHolder, but the sync fallback skips the intermediate getSyncLog
        // step and the end step is successDelMyCard.
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        // Create and show the dialog.
        CommonDialogFragment dialog = CommonDialogFragment.newInstance(mActivity, "删除名片", "确定要删除该名片？");
        // Non-cancelable, so only the dialog's own buttons close it.
        dialog.setCancelable(false);
        dialog.setCallBack(new Runnable() {
            @Override
            public void run() {

                // Progress stays up until successDelMyCard hides it.
                showXcxDialog();
                ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                    @Override
                    public void run() {

                        // The deletion uses a DAO obtained from DaoFactory here rather than the
                        // DAOs passed in as parameters.
                        MyCardsDao  myCardsDao = DaoFactory.createDao(MyCardsDao.class);
                        final String uuid = myCard.getUuid();
                        // Serialized before the delete below, since getMyCardsJsons loads the card
                        // by uuid; uuid and id are captured now because the later UI-thread step
                        // runs after the rows are gone.
                        final String data = getMyCardsJsons(uuid);
                        final int id = myCard.getId();
                        // One call removes the card together with its items.
                        myCardsDao.deleteMyCardAndMyCardItem(myCard);
                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                boolean isNet=  CommonUtil.isNetConnected(mActivity);
                                if (isNet){
                                  final  SyncUtils syncUtils=new SyncUtils(mActivity);
                                    // As in deleteCardHolder, only the value "0" leads to a sync
                                    // report.
                                    String  check= CommonUtil.checkUserIsRegist(mActivity);
                                    if (!TextUtils.isEmpty(check)) {
                                        if (TextUtils.equals(check,"0")){
                                            final String uid = CommonUtil.getUserUid(mActivity);
                                            final String lastanchor=ConfigPreUtil.getStringForFile(mActivity,"filename_sync","lastanchor_"+uid,"0");
                                            // Second field "1" here against "0" for card-holder
                                            // deletions; the rest of the entry has the same
                                            // layout, for example "ab12,1,3,eyJ...".
                                            String synclog=uuid+",1,3,"+data;
                                            // Unlike deleteCardHolder, the next anchor and the
                                            // timestamp are each taken from a separate systemTime
                                            // call.
                                            final SetSynclogV2 setSynclogV2=new SetSynclogV2("10000",uid,lastanchor, CommonUtil.systemTime(),synclog,CommonUtil.systemTime());
                                           syncUtils.setSyncLog(setSynclogV2, new SyncUtils.EndSyncRun() {
                                               @Override
                                               public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
                                                   successDelMyCard(uuid,id);
                                               }

                                               @Override
                                               public void fialSyncRun(int errorcode, String errormessage) {
                                                   // Error code -1 resends through
                                                   // getSynclogByEditcardAll with the same "1", "3",
                                                   // uuid and data; any other code, and either result
                                                   // of the resend, ends in successDelMyCard.
                                                   if (errorcode==-1){
                                                       GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000", uid, lastanchor, CommonUtil.systemTime());
                                                       syncUtils.getSynclogByEditcardAll("1", "3", myCard.getUuid(), data, getSynclogV2, new SyncUtils.EndSyncRun() {
                                                           @Override
                                                           public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
                                                               successDelMyCard(uuid,id);
                                                           }

                                                           @Override
                                                           public void fialSyncRun(int errorcode, String errormessage) {
                                                               successDelMyCard(uuid,id);
                                                           }
                                                       });
                                                   }else{
                                                       successDelMyCard(uuid,id);
                                                   }
                                               }
                                           });
                                        }else{
                                            Log.i("TAG", "还没登录，不做async上报");
                                            successDelMyCard(uuid,id);
                                        }
                                    }else{
                                        Log.i("TAG", "还没登录，不做async上报");
                                        successDelMyCard(uuid,id);
                                    }
                                }else{
                                    successDelMyCard(uuid,id);
                                }
                            }
                        });

                    }
                });

            }
        });
        // Shown under the same "delete" tag as the card-holder dialog.
        dialog.show(ft, "delete");
    }

    /**
     * 删除我的名片成功
     * @param uuid
     * @param id
     */
    public void successDelMyCard(String uuid,int id){
        // Hidden before the activity finishes so the dialog does not outlive its window.
        hideXcxDialog();
        // Clears the per-card preference entry kept under this uuid in file "filename_yzxname".
        ConfigPreUtil.deleteStringForFile(mActivity,"filename_yzxname",uuid);
        Intent data = new Intent();
        data.putExtra("mycardid", id);
        // Result code 212 with extra "mycardid" is set before finish so the calling screen
        // receives the deleted card's numeric id.
        mActivity.setResult(212, data);
        ToastUtils.show("删除名片成功");
        mActivity.finish();
    }

    /**
     * Adds rows for the values of one item type from index isExist on, assuming the first isExist
     * values are already shown elsewhere; with 3 stored values and isExist 1, rows are added for
     * indices 1 and 2, and with isExist 3 or more nothing is added.
     */
    public void initAddItemViewByCardHolder(CardHolderItemDao cardHolderItemDao,int isExist,int cardId,int itemtype,final LinearLayout ll_layout,final List<FrameLayout> fl_deletes) {
        // A single label is fetched once and reused for every added row of this type.
        String field = cardHolderItemDao.getFieldByCardIdAndType(cardId, itemtype);
        List<String> field_value = cardHolderItemDao.getFieldValueByCardIdAndType(cardId, itemtype);
        if (field_value.size() != 0) {
            if (field_value.size()>isExist) {
                for (int i = isExist; i < field_value.size(); i++) {
                    final View child = View.inflate(mActivity, R.layout.item_add_card_info_new, null);
                    TextView tv_add = (TextView) child.findViewById(R.id.tv_add);
                    EditText et_add = (EditText) child.findViewById(R.id.et_add);
                    TextView tv_itemtype = (TextView) child.findViewById(R.id.tv_itemtype);
                    final FrameLayout fl_delete = (FrameLayout) child.findViewById(R.id.fl_delete);
                    tv_add.setText(field);
                    et_add.setText(field_value.get(i));
                    // The item type is written into a text view as a string so the row can later
                    // be matched back to its type.
                    tv_itemtype.setText(""+itemtype);
                    fl_delete.setVisibility(View.VISIBLE);
                    ll_layout.addView(child);
                    // The delete frame is recorded in the caller's list so it can track which rows
                    // are still removable.
                    fl_deletes.add(fl_delete);
                    // indexOf finds the frame just added, so the listener goes on that same frame;
                    // clicking it removes both the row and its list entry.
                    fl_deletes.get(fl_deletes.indexOf(fl_delete)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ll_layout.removeView(child);
                            fl_deletes.remove(fl_delete);
                        }
                    });
                }
            }
        }
    }
    /**
     * Same as initAddItemViewByCardHolder, but reads from the own-card item table; rows before
     * index isExist are skipped and each added row gets a visible, tracked delete button.
     */
    public void initAddItemViewByMyCard(MyCardItemDao myCardItemDao,int isExist,int cardId,int itemtype,final LinearLayout ll_layout,final List<FrameLayout> fl_deletes) {
        String field = myCardItemDao.getFieldByCardIdAndType(cardId, itemtype);
        List<String> field_value = myCardItemDao.getFieldValueByCardIdAndType(cardId, itemtype);
        if (field_value.size() != 0) {
            if (field_value.size()>isExist) {
                for (int i = isExist; i < field_value.size(); i++) {
                    final View child = View.inflate(mActivity, R.layout.item_add_card_info_new, null);
                    TextView tv_add = (TextView) child.findViewById(R.id.tv_add);
                    EditText et_add = (EditText) child.findViewById(R.id.et_add);
                    TextView tv_itemtype = (TextView) child.findViewById(R.id.tv_itemtype);
                    final FrameLayout fl_delete = (FrameLayout) child.findViewById(R.id.fl_delete);
                    tv_add.setText(field);
                    et_add.setText(field_value.get(i));
                    tv_itemtype.setText(""+itemtype);
                    fl_delete.setVisibility(View.VISIBLE);
                    ll_layout.addView(child);
                    fl_deletes.add(fl_delete);
                    fl_deletes.get(fl_deletes.indexOf(fl_delete)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ll_layout.removeView(child);
                            fl_deletes.remove(fl_delete);
                        }
                    });
                }
            }
        }
    }
    /**
     * Builds one fixed row per label in fields: the label is mapped to an item type by its Chinese
     * name, and only the first stored value for that type is shown.
     */
    public void initItemtype(CardHolderItemDao cardHolderItemDao,CardItemDefineDao cardItemDefineDao,int id,LinearLayout layout, List<String> fields) {
        for (int i = 0; i < fields.size(); i++) {
            final View child = View.inflate(mActivity, R.layout.item_add_card_info_new, null);
            TextView tv_add = (TextView) child.findViewById(R.id.tv_add);
            EditText et_add = (EditText) child.findViewById(R.id.et_add);
            TextView tv_itemtype = (TextView) child.findViewById(R.id.tv_itemtype);
            FrameLayout fl_delete = (FrameLayout) child.findViewById(R.id.fl_delete);
            String field = fields.get(i);
            int itemtype = cardItemDefineDao.findItemtypeByItemname_cn(field);
            // A type may hold several values; only index 0 is used here, and the rest are left for
            // initAddItemViewByCardHolder to add as removable rows.
            List<String> field_values = cardHolderItemDao.getFieldValueByCardIdAndType(id, itemtype);
            tv_add.setText(field);
            et_add.setText("");
            tv_itemtype.setText(""+itemtype);
            // INVISIBLE keeps the delete button's space in the layout while hiding it, so these
            // rows cannot be removed and are not added to any delete list.
            fl_delete.setVisibility(View.INVISIBLE);
            if (field_values.size() != 0) {
                et_add.setText(field_values.get(0));
            } else {
                et_add.setText("");
            }
            layout.addView(child);
        }
    }
    /**
     * Own-card counterpart of the method above, reading values from the own-card item table with
     * the same first-value-only rule.
     */
    public void initItemtype(MyCardItemDao myCardItemDao,CardItemDefineDao cardItemDefineDao,int id,LinearLayout layout, List<String> fields){
        for (int i = 0; i < fields.size(); i++) {
            final View child = View.inflate(mActivity, R.layout.item_add_card_info_new, null);
            TextView tv_add = (TextView) child.findViewById(R.id.tv_add);
            EditText et_add = (EditText) child.findViewById(R.id.et_add);
            TextView tv_itemtype = (TextView) child.findViewById(R.id.tv_itemtype);
            FrameLayout fl_delete = (FrameLayout) child.findViewById(R.id.fl_delete);
            String field = fields.get(i);
            int itemtype = cardItemDefineDao.findItemtypeByItemname_cn(field);
            List<String> field_values = myCardItemDao.getFieldValueByCardIdAndType(id, itemtype);
            tv_add.setText(field);
            et_add.setText("");
            tv_itemtype.setText(""+itemtype);
            // Hidden but still taking space, so the fixed rows cannot be removed.
            fl_delete.setVisibility(View.INVISIBLE);
            if (field_values.size() != 0) {
                et_add.setText(field_values.get(0));
            } else {
                et_add.setText("");
            }
            layout.addView(child);
        }
    }
    /**
     * Inflates one row layout and looks up its views without adding the row to any parent.
     */
    public void addItemTypes(){
        View child = View.inflate(mActivity, R.layout.item_add_card_info_new, null);
        TextView view = (TextView) child.findViewById(R.id.tv_add);
        EditText text = (EditText) child.findViewById(R.id.et_add);
        TextView view1= (TextView) child.findViewById(R.id.tv_itemtype);
        FrameLayout layout= (FrameLayout) child.findViewById(R.id.fl_delete);
    }

    /**
     * 为每个ContactModeNew添加一条条目，点击删除按钮移除该条目
     *
     * @param layout
     */
    public void initNullItemType(LinearLayout layout, List<ContactModeNew> cmns) {
        // One row per ContactModeNew; the delete button's visibility is not set here, so it
        // follows the layout's default.
        for (int i = 0; i < cmns.size(); i++) {
            final View child = View.inflate(mActivity, R.layout.item_add_card_info_new, null);
            TextView tv_add = (TextView) child.findViewById(R.id.tv_add);
            TextView tv_itemtype = (TextView) child.findViewById(R.id.tv_itemtype);
            EditText et_add = (EditText) child.findViewById(R.id.et_add);
            FrameLayout fl_delete = (FrameLayout) child.findViewById(R.id.fl_delete);
            final ContactModeNew cmn = cmns.get(i);
            tv_add.setText(cmn.getItemname_cn());
            // reserve1 holds the prefilled value; null is shown as an empty field.
            if (cmn.getReserve1() == null) {
                et_add.setText("");
            } else {
                et_add.setText(cmn.getReserve1());
            }
            tv_itemtype.setText(""+cmn.getItemtype());
            layout.addView(child);
            // Clicking removes only the row from the layout; these frames are not recorded in any
            // delete list.
            fl_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    layout.removeView(child);
                }
            });
        }
    }

    /**
     * 添加一条新的item_card_item条目，且对其值为空
     *
     * @param layout
     * @param cmn
     */
    public void addNullValueItemView(final LinearLayout layout, ContactModeNew cmn,final List<FrameLayout> fl_deletes) {
        // Always starts with an empty value, so the user fills in a new entry of cmn's type.
        final View child = View.inflate(mActivity, R.layout.item_add_card_info_new, null);
        TextView tv_add = (TextView) child.findViewById(R.id.tv_add);
        TextView tv_itemtype = (TextView) child.findViewById(R.id.tv_itemtype);
        EditText et_add = (EditText) child.findViewById(R.id.et_add);
        final FrameLayout fl_delete = (FrameLayout) child.findViewById(R.id.fl_delete);
        tv_add.setText(cmn.getItemname_cn());
        et_add.setText("");
        tv_itemtype.setText(""+cmn.getItemtype());
        fl_delete.setVisibility(View.VISIBLE);
        layout.addView(child);
        // Tracked in fl_deletes like the other removable rows; the click listener below drops both
        // the row and the list entry.
        fl_deletes.add(fl_delete);
        fl_deletes.get(fl_deletes.indexOf(fl_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.removeView(child);
                fl_deletes.remove(fl_delete);
            }
        });
    }

    /**
     * 添加一条带删除按钮的条目，值取自cmn
     */
    public void addPostItemView(final LinearLayout ll_layout,final List<FrameLayout> fl_deletes,ContactModeNew cmn) {
        // Like addNullValueItemView, but prefilled from cmn's reserve1, or empty when that is
        // null.
        final View child = View.inflate(mActivity, R.layout.item_add_card_info_new, null);
        TextView tv_add = (TextView) child.findViewById(R.id.tv_add);
        EditText et_add = (EditText) child.findViewById(R.id.et_add);
        TextView tv_itemtype = (TextView) child.findViewById(R.id.tv_itemtype);
        final FrameLayout fl_delete = (FrameLayout) child.findViewById(R.id.fl_delete);
        tv_add.setText(cmn.getItemname_cn());
        if (cmn.getReserve1() == null) {
            et_add.setText("");
        } else {
            et_add.setText(cmn.getReserve1());
        }
        tv_itemtype.setText(""+cmn.getItemtype());
        fl_delete.setVisibility(View.VISIBLE);
        ll_layout.addView(child);
        fl_deletes.add(fl_delete);
        // indexOf returns the frame just added, so the listener goes on that frame; clicking
        // removes the row and its entry.
        fl_deletes.get(fl_deletes.indexOf(fl_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_layout.removeView(child);
                fl_deletes.remove(fl_delete);
            }
        });
    }

    /**
     * 初始化基本信息
     * 根据ItemViews添加一条名片信息条目
     */
    public void initInfoItemView(final LinearLayout ll_layout,final List<FrameLayout> fl_deletes,ItemViews ivs,int isVisible) {
        // Label, value and type come from the ItemViews object, and the delete frame is tracked
        // whatever its visibility.
        final View child = View.inflate(mActivity, R.layout.item_add_card_info_new, null);
        TextView tv_add = (TextView) child.findViewById(R.id.tv_add);
        EditText et_add = (EditText) child.findViewById(R.id.et_add);
        TextView tv_itemtype = (TextView) child.findViewById(R.id.tv_itemtype);
        final FrameLayout fl_delete = (FrameLayout) child.findViewById(R.id.fl_delete);
        tv_add.setText(ivs.getTypedescription());
        et_add.setText(ivs.getValue());
        tv_itemtype.setText(""+ivs.getItemtype());
        // isVisible is passed straight to setVisibility, so it has to be one of View.VISIBLE,
        // INVISIBLE or GONE.
        fl_delete.setVisibility(isVisible);
        ll_layout.addView(child);
        fl_deletes.add(fl_delete);
        fl_deletes.get(fl_deletes.indexOf(fl_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_layout.removeView(child);
                fl_deletes.remove(fl_delete);
            }
        });
    }

    /**
     * 修改基本名片信息
     * 显示 姓名 职位 单位
     */
    public void initInfoDefItemView(MyCardItemDao itemDao, int cardId, LinearLayout ll_layout, List<String> basic_info){
        // type is declared outside the loop, so a label other than the three below keeps the
        // previous label's type (0 before any match) and leaves tv_itemtype at its layout default.
        int type=0;
        for (String basic:basic_info){
            View child = View.inflate(mActivity, R.layout.item_add_card_info_new, null);
            TextView tv_add = (TextView) child.findViewById(R.id.tv_add);
            EditText et_add = (EditText) child.findViewById(R.id.et_add);
            TextView tv_itemtype = (TextView) child.findViewById(R.id.tv_itemtype);
            FrameLayout fl_delete = (FrameLayout) child.findViewById(R.id.fl_delete);
            tv_add.setText(basic);
            // The name label maps to item type 1, the position label to 13 and the company label
            // to 7, and that type selects which stored value fills the row.
            if (basic.equals("姓名")){
                type=1;
                tv_itemtype.setText(""+type);
            }else if (basic.equals("职位")){
                type=13;
                tv_itemtype.setText(""+type);
            }else if (basic.equals("单位")){
                type=7;
                tv_itemtype.setText(""+type);
            }
            // Only the first stored value for the type is shown; no stored value gives an empty
            // field.
            List<String> values= itemDao.getFieldValueByCardIdAndType(cardId,type);
            if (values.size()!=0){
                et_add.setText(values.get(0));
            }else{
                et_add.setText("");
            }
            // Basic-info rows are fixed: the delete button is hidden and not tracked.
            fl_delete.setVisibility(View.INVISIBLE);
            ll_layout.addView(child);
        }
    }
    /**
     * Card-holder counterpart of the method above, with the same label-to-type mapping (1, 13, 7)
     * and the same carry-over of type for an unknown label.
     */
    public void initInfoDefItemView(CardHolderItemDao itemDao, int cardId, LinearLayout ll_layout, List<String> basic_info){
        int type=0;
        for (String basic:basic_info){
            View child = View.inflate(mActivity, R.layout.item_add_card_info_new, null);
            TextView tv_add = (TextView) child.findViewById(R.id.tv_add);
            EditText et_add = (EditText) child.findViewById(R.id.et_add);
            TextView tv_itemtype = (TextView) child.findViewById(R.id.tv_itemtype);
            FrameLayout fl_delete = (FrameLayout) child.findViewById(R.id.fl_delete);
            tv_add.setText(basic);
            if (basic.equals("姓名")){
                type=1;
                tv_itemtype.setText(""+type);
            }else if (basic.equals("职位")){
                type=13;
                tv_itemtype.setText(""+type);
            }else if (basic.equals("单位")){
                type=7;
                tv_itemtype.setText(""+type);
            }
            List<String> values= itemDao.getFieldValueByCardIdAndType(cardId,type);
            if (values.size()!=0){
                et_add.setText(values.get(0));
            }else{
                et_add.setText("");
            }
            // Hidden and untracked, so these rows cannot be removed.
            fl_delete.setVisibility(View.INVISIBLE);
            ll_layout.addView(child);
        }
    }

    /**
     *
     * 上报删除名片，上报失败或不联网情况下，保存删除名片uuid
     */
    private void deleteCardSendByPost(String cardUuid) {
        // The timestamp is whole seconds since the epoch, sent as a string; the mobile field is
        // filled below only once a logged-in account is found.
        DeleteCard deleteCard = new DeleteCard("10000","",cardUuid, (int)(System.currentTimeMillis()/1000)+"");
        boolean isNetConnected = CommonUtil.isNetConnected(mActivity);
        if (isNetConnected) {  //有网络连接
            LogUtil.i("---网络已连接");
            // An empty account sends nothing and saves nothing, so the deletion is neither
            // reported nor queued.
            String account = XMPPHelper.getInstance().getUsername();
            if (!TextUtils.isEmpty(account)) {  //已经登录，进行请求
                String accountStr;
                // Keeps only the part before the first "@", so "12345@server" becomes "12345"; an
                // account without "@" is used as it is.
                if (account.contains("@")) {
                    accountStr = account.substring(0, account.indexOf("@"));
                } else {
                    accountStr = account;
                }

                LogUtil.i("---删除名片上报:帐号"+accountStr+"已登录");
                deleteCard.setMobile(accountStr);

                AuthHttpUtil.getInstance().sendByPOST(mActivity, "https://api.example/mobile/card/deleteCard", deleteCard, new AuthHttpUtil.AuthHttpCallBack() {
                    @Override
                    public void onSuccess(MResponseInfo mResponseInfo) {
                        LogUtil.i("---删除名片上报:onSuccess()");
                        if (mResponseInfo != null) {
                            LogUtil.i("---删除名片上报:mResponseInfo != null");
                            int erroecode = mResponseInfo.getErrorcode();
                            String errormessage = mResponseInfo.getErrormessage();
                            LogUtil.i("---删除名片上报:"+mResponseInfo.toString());
                            // Only error code 1 counts as accepted; any other code, a null
                            // response or a transport failure queues the uuid through
                            // saveDeleteCardUuidGson.
                            if (erroecode == 1) {
                                LogUtil.i("---删除名片上报:"+mResponseInfo.toString());
                                LogUtil.i("---删除名片上报:errorcord == "+erroecode);
                                LogUtil.i("---删除名片上报:errormessage == "+errormessage);
                            } else {
                                LogUtil.i("---删除名片上报:errorcord == "+erroecode);
                                LogUtil.i("---删除名片上报:errormessage == "+errormessage);
                                //保存上报失败的删除名片接口
                                saveDeleteCardUuidGson(cardUuid);
                            }
                        } else {
                            LogUtil.i("---删除名片上报:mResponseInfo == null");
                            saveDeleteCardUuidGson(cardUuid);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        LogUtil.i("---删除名片上报:onFailure()");
                        saveDeleteCardUuidGson(cardUuid);
                    }
                });
            }

        } else {
            // Offline, the uuid is queued right away for a later report.
            LogUtil.i("---没有网络");
            saveDeleteCardUuidGson(cardUuid);
        }

    }
    /**
     * 保存删除名片集合
     */
    public void saveDeleteCardUuidGson(String cardUuid) {
        // The queue is a comma-terminated string in preference file "filename_card_uuid" under key
        // "deletecard", starting empty.
        String uuidStr = ConfigPreUtil.getStringForFile(mActivity, "filename_card_uuid", "deletecard", "");
        StringBuffer sb = new StringBuffer();
        // Each uuid is appended with a trailing comma: "a," plus "b" gives "a,b,"; an empty store
        // gives "b,"; duplicates are not filtered.
        if (!TextUtils.isEmpty(uuidStr)) {
            sb.append(uuidStr);
            sb.append(cardUuid+",");
        } else {
            sb.append(cardUuid+",");
        }
        ConfigPreUtil.setStringForFile(mActivity, "filename_card_uuid", "deletecard", sb.toString());
    }


    /**
     * 根据uuid获取我的名片所有信息，生成json
     * @param uuid
     * @return
     */
    public String getMyCardsJsons(String uuid){
        MyCardsDao myCardDao = DaoFactory.createDao(MyCardsDao.class);
        MyCardItemDao myCardItemDao = DaoFactory.createDao(MyCardItemDao.class);
        // Expects the card to exist: a null from getCardByUuid would throw a NullPointerException
        // at getId.
        MyCard card=myCardDao.getCardByUuid(uuid);
        List<MyCardItem> mycarditems = myCardItemDao.getAllMyCardItem(card.getId());
        List<JSONObject> carditem = new ArrayList<>();
        // Each item becomes one JSON object built from its type, description and value, in the
        // order the DAO returns them.
        for (MyCardItem mycarditem : mycarditems) {
            int type = mycarditem.getType();
            String field = mycarditem.getTypedescription();
            String field_value = mycarditem.getValue();
            JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
            carditem.add(json);
        }
        String json = JsonUtils.createExchangeGson(card, carditem);
       // The JSON string is turned into bytes with the platform default charset and
       // Base64-encoded; this text is the data part of the synclog.
       String base64Json = SecurityCoder.base64Encoder(json.getBytes());
        return base64Json;
    }

    /**
     * 根据uuid获取名片夹所有信息，生成json
     * @param uuid
     * @return
     */
    public String getCardHoldersJsons(String uuid){
        CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
        // Expects the card to still exist, which is why deleteCardHolder calls this before
        // deleting; a null result would throw at getId.
        CardHolder card=cardHolderDao.getCardHolderByUuid(uuid);
        List<CardHolderItem> mycarditems = cardHolderItemDao.getAllCardHolderItem(card.getId());
        List<JSONObject> carditem = new ArrayList<>();
        for (CardHolderItem mycarditem : mycarditems) {
            int type = mycarditem.getType();
            String field = mycarditem.getTypedescription();
            String field_value = mycarditem.getValue();
            JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
            carditem.add(json);
        }
        // Uses the card-holder variant of the exchange JSON, then Base64-encodes it the same way
        // as getMyCardsJsons.
        String json = JsonUtils.createExchangeCardHolderGson(card, carditem);
        String base64Json = SecurityCoder.base64Encoder(json.getBytes());
        return base64Json;
    }
    public void showXcxDialog(){
        // The null check makes repeated calls show only one dialog until hideXcxDialog clears the
        // field.
        if (sweetDialog == null) {
            sweetDialog = new SweetAlertDialog(mActivity);
            sweetDialog.show();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }
    }
    public void hideXcxDialog(){
        if (sweetDialog != null) {
            // Setting the field back to null after cancel lets the next showXcxDialog create a
            // fresh dialog; a call while it is already null does nothing.
            sweetDialog.cancel();
            sweetDialog = null;
        }
    }
}
