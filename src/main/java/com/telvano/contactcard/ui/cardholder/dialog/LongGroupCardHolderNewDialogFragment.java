/*
 * Long-press menu for one card in a group, with three actions. The first opens the batch-operation
 * screen for the group. The second removes the card from the group after a confirmation dialog.
 * The third deletes the card after a confirmation dialog. The database work for both confirmed
 * actions runs on a pool thread and then posts back to the UI thread. There the menu is dismissed
 * and reflash(jumpType) is called on the host GroupCardHolderNewActivity. A delete first builds a
 * Base64 JSON snapshot of the card, and when the device is online and the user check returns "0"
 * it sends that snapshot in a sync log. groupId, cardId, jumpType and context are static and are
 * shared with the latest newInstance call.
 */
package com.telvano.contactcard.ui.cardholder.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.bean_v2.req.GetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.req.SetSynclogV2;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.GroupCardHolderDao;
import com.telvano.contactcard.dao.UnionDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.cardholder.group.GroupCardHolderNewActivity;
import com.telvano.contactcard.ui.cardholder.group.TheBatchOperationGroupCardHolderNewActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.utils.dialog.CommonDialogFragment;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 长按功能选择
 */
public class LongGroupCardHolderNewDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set by newInstance and then replaced in onCreate. It must be a FragmentActivity, because
     * both confirmation dialogs cast it to one to get the support FragmentManager.
     */
    private static Context context;
    private static int groupId;
    /**
     * Identifies the card to remove or delete. onDelete expects it to match an existing card.
     */
    private static int cardId;
    /**
     * Decides whether the remove option is shown, and is passed back unchanged to reflash.
     */
    private static int jumpType;

    public static LongGroupCardHolderNewDialogFragment newInstance(Context context, int groupId, int cardId, int jumpType) {
        LongGroupCardHolderNewDialogFragment.context = context;
        LongGroupCardHolderNewDialogFragment.groupId = groupId;
        LongGroupCardHolderNewDialogFragment.cardId = cardId;
        LongGroupCardHolderNewDialogFragment.jumpType = jumpType;

        LongGroupCardHolderNewDialogFragment f = new LongGroupCardHolderNewDialogFragment();

        Bundle args = new Bundle();
        // Stays empty; the state is held only in the static fields.
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_long_groupcard, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button tv_tip1 = (Button) view.findViewById(R.id.tv_tip1);
        Button tv_tip2 = (Button) view.findViewById(R.id.tv_tip2);
        Button tv_tip3 = (Button) view.findViewById(R.id.tv_tip3);
        View view2 = view.findViewById(R.id.view2);

        tv_tip1.setOnClickListener(this);
        tv_tip2.setOnClickListener(this);
        tv_tip3.setOnClickListener(this);

        // jumpType 为 3 时不显示移除名片功能选项
        if (jumpType == 3) {
            tv_tip2.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 分组批量操作
            case R.id.tv_tip1:
                theBatchOperationByGroupCard();
                break;
            case R.id.tv_tip2:
                removeGroupCardHolderByGroupCard();
                break;
            case R.id.tv_tip3:
                deleteCardHolderByNotGroupCard();
                break;
        }
    }

    //------------------------------------------------------------------------------------------------------

    // 对这组名片进行批量操作
    private void theBatchOperationByGroupCard() {
        // Passes only groupId and dismisses the menu at once, without waiting for the new
        // activity.
        Intent intent = new Intent(getActivity(), TheBatchOperationGroupCardHolderNewActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
        dismiss();
    }

    // 从该群组移除名片
    private void removeGroupCardHolderByGroupCard() {
        removeCardHolderDialog();
    }

    // 从我的名片里删除该名片，包括删除名片组内关联数据
    private void deleteCardHolderByNotGroupCard() {
        deleteCardHolderDialog();
    }

    /**
     * Cancelling dismisses this menu. Confirming runs onRemove on a pool thread, so the menu stays
     * visible until that work finishes and onRemove dismisses it.
     */
    private void removeCardHolderDialog() {
        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        CommonDialogFragment dialog = CommonDialogFragment.newInstance(context, "移除名片", "确定要从该组移除该名片？");
        dialog.setCancelable(false);
        dialog.setError(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
        dialog.setCallBack(new Runnable() {

            @Override
            public void run() {
                ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        onRemove();
                    }
                });
            }
        });
        dialog.show(ft, "remove");
    }

    // 从我的名片里删除该名片，包括删除名片组内关联数据
    public void deleteCardHolderDialog() {
        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        CommonDialogFragment dialog = CommonDialogFragment.newInstance(context, "删除名片", "确定要删除该名片？");
        dialog.setCancelable(false);
        dialog.setError(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
        dialog.setCallBack(new Runnable() {

            @Override
            public void run() {
                ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // 删除名片
                        onDelete();
                    }
                });
            }
        });
        dialog.show(ft, "delete");
    }

    // 从我的名片里删除该名片，包括删除名片组内关联数据
    public void onDelete() {
        // Runs on a pool thread. The snapshot is built before deleteChAndChiAndGroupChByCardid is
        // called, so the lookups in getCardHoldersJsons read the rows as they were before that
        // call.
        UnionDao unionDao = DaoFactory.createDao(UnionDao.class);

        final CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        // A card that cannot be found returns null here and throws at getUuid.
        final CardHolder cardHolder = cardHolderDao.getCardById(cardId);
        final String uuid = cardHolder.getUuid();

        final String base64json = getCardHoldersJsons(uuid);

        unionDao.deleteChAndChiAndGroupChByCardid(cardId);

        CommonUtil.runOnUiThead(new Runnable() {

            @Override
            public void run() {
                final String carduuid = uuid;
                final String data = base64json;
                // The fields are joined with commas. For example, uuid "abc" and data "eyJ" give
                // "abc,0,3,eyJ".
                String synclog = carduuid + ",0,3," + data;
                // The local delete has already happened. Syncing only starts when the device is
                // online and checkUserIsRegist returns "0". Any other non-empty result does
                // nothing, and an empty result is only logged.
                boolean isNet = CommonUtil.isNetConnected(context);
                if (isNet) {
                    final SyncUtils syncUtils = new SyncUtils(context);
                    String check = CommonUtil.checkUserIsRegist(context);
                    if (!TextUtils.isEmpty(check)) {
                        if (TextUtils.equals(check, "0")) {
                            final String uid = CommonUtil.getUserUid(context);

                            // The previous anchor is read from the "filename_sync" preferences
                            // under "lastanchor_" plus uid, and defaults to "0".
                            String lastanchor = ConfigPreUtil.getStringForFile(context,
                                    "filename_sync",
                                    "lastanchor_" + uid, "0");
                            String nextabchor = CommonUtil.systemTime();
                            SetSynclogV2 setSynclogV2 = new SetSynclogV2("10000", uid, lastanchor, nextabchor, synclog, CommonUtil.systemTime());
                            // The calls are chained. When setSyncLog succeeds, getSyncLog is
                            // called with the anchor it returned. If that call fails with
                            // errorcode -1, getSynclogByEditcardAll resends the same uuid and
                            // data. All other outcomes are ignored.
                            syncUtils.setSyncLog(setSynclogV2, new SyncUtils.EndSyncRun() {
                                @Override
                                public void successSyncRun(final int errorcode, String errormessage, final String lastanchor) {

                                    GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000", uid, lastanchor, CommonUtil.systemTime());
                                    syncUtils.getSyncLog(getSynclogV2, new SyncUtils.EndSyncRun() {

                                        @Override
                                        public void successSyncRun(int errorcode, String errormessage, String s) {

                                        }

                                        @Override
                                        public void fialSyncRun(int errorcode, String errormessage) {
                                            if (errorcode == -1) {
                                                GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000", uid, lastanchor, CommonUtil.systemTime());
                                                syncUtils.getSynclogByEditcardAll("0", "3", cardHolder.getUuid(), data, getSynclogV2,
                                                        new SyncUtils.EndSyncRun() {

                                                    @Override
                                                    public void successSyncRun(int errorcode, String errormessage, String s) {

                                                    }

                                                    @Override
                                                    public void fialSyncRun(int errorcode, String errormessage) {

                                                    }
                                                });
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void fialSyncRun(int errorcode, String errormessage) {
                                    Log.i("TAG", "fial");
                                }
                            });
                        }
                    } else {
                        Log.i("TAG", "还没登录，不做async上报");
                    }
                }
                // Runs right after the sync request starts, without waiting for its callbacks.
                dismiss();
                // The host activity must be a GroupCardHolderNewActivity or the cast on the next
                // line throws.
                ((GroupCardHolderNewActivity) getActivity()).reflash(jumpType);
            }
        });
    }

    /**
     * Looks the card up by uuid and loads its items by the card's id. Each item becomes a JSON
     * object of type, type description and value. The card and the item list are then combined
     * into one JSON string and Base64-encoded. A missing card makes card.getId() throw.
     */
    public String getCardHoldersJsons(String uuid) {
        CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
        CardHolder card = cardHolderDao.getCardHolderByUuid(uuid);
        String base64Json;
        List<CardHolderItem> mycarditems = cardHolderItemDao.getAllCardHolderItem(card.getId());
        //处理名片项目到json
        List<JSONObject> carditem = new ArrayList<JSONObject>();
        for (CardHolderItem mycarditem : mycarditems) {
            int type = mycarditem.getType();
            String field = mycarditem.getTypedescription();
            String field_value = mycarditem.getValue();
            JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
            carditem.add(json);
        }
        //处理名片到json
        String json = JsonUtils.createExchangeCardHolderGson(card, carditem);
        //Base64 编码
        base64Json = SecurityCoder.base64Encoder(json.getBytes());

        return base64Json;
    }

    /**
     * Deletes only the link between the card and the group; the card and its items stay. Runs on a
     * pool thread before posting the UI update.
     */
    public void onRemove() {
        GroupCardHolderDao gchDao = DaoFactory.createDao(GroupCardHolderDao.class);
        gchDao.deleteCardToGroup((int) groupId, (int) cardId);

        CommonUtil.runOnUiThead(new Runnable() {
            @Override
            public void run() {
                // Dismisses before the host refresh, which requires the host to be a
                // GroupCardHolderNewActivity.
                dismiss();
                // 刷新列表
                ((GroupCardHolderNewActivity) getActivity()).reflash(jumpType);
            }
        });

    }
}
