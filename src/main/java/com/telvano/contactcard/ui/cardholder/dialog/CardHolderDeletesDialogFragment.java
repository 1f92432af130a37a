/*
 * Shows a progress dialog while a list of CardHolderDelete records is deleted through
 * CardHolderDao on a ThreadManager short pool, then reports the deletion to the sync service. In
 * onViewCreated, each index the DAO reports becomes an "n/size" label and a percentage, posted
 * through CommonUtil.runOnUiThead. When the last item is reported, the callback runs first. Then,
 * if the network is up and the user check returns "0", a SetSynclogV2 record carrying the string
 * from that last report is sent with SyncUtils. On error code -1 the sync log is fetched once and
 * the record is resent. delectDeal repeats the progress path without the sync, and
 * getCardHoldersJsons builds a base64 JSON export of one card.
 */
package com.telvano.contactcard.ui.cardholder.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderDelete;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.bean_v2.req.GetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.req.SetSynclogV2;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.view.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 批量删除名片的进度条提示框
 */
public class CardHolderDeletesDialogFragment extends DialogFragment {


    /**
     * Run from the UI-side runnable once the last item is reported, before any sync starts.
     */
    private Runnable callback;
    /**
     * Public, and set from the arguments in onCreate; onViewCreated reads its size as the progress
     * total.
     */
    public ArrayList<CardHolderDelete> cardholder2s;

    /**
     * Create a new instance of CardHolderDeletesDialogFragment, providing "cardholder2s"
     * as an argument.
     */
    public static CardHolderDeletesDialogFragment newInstance(ArrayList<CardHolderDelete> cardholder2s) {
        CardHolderDeletesDialogFragment f = new CardHolderDeletesDialogFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so onCreate can restore the list after the system recreates the
        // fragment.
        args.putParcelableArrayList("cardholder2s", cardholder2s);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardholder2s = getArguments().getParcelableArrayList("cardholder2s");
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

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        final TextView tv = (TextView) view.findViewById(R.id.tv_progress);
        final NumberProgressBar npb = (NumberProgressBar) view.findViewById(R.id.npb_progress);
        // The total is fixed here; the list must not change while the delete runs, or the final
        // count never matches.
        final int size = cardholder2s.size();
        final String all = "/" + size;
        tv_tip.setText("删除中...");
        tv.setText(0 + all);
        npb.setProgress(0);
        // The DAO is created on the calling thread and captured by the pool runnable that performs
        // the deletion.
        final CardHolderDao cardholderDao = DaoFactory.createDao(CardHolderDao.class);
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                // onDelete also passes a string for each item. Only the string that arrives with
                // the final index reaches the sync record, because the sync runs only when current
                // equals size.
                cardholderDao.deleteCardHoldersToCardHolder(cardholder2s, new CardHolderDao.DeleteExListener() {
                    @Override
                    public void onDelete(int index, final String str) {
                        final int current = index + 1;
                        // With size 4, index 1 gives 200 / 4 = 50 percent and the label "2/4";
                        // integer division rounds any remainder down.
                        final int percent = (index + 1) * 100 / size;
                        final String percent_text = current + all;
                        // Adds 20 ms per deleted item on the thread that calls onDelete, so 100
                        // items take at least two extra seconds.
                        SystemClock.sleep(20);
                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                tv.setText(percent_text);
                                npb.setProgress(percent);
                                // Reached only for index size - 1, so the callback and the sync
                                // below follow the final item.
                                if (current == size) {
                                    if (callback != null) {
                                        callback.run();
                                    }
                                    //批量同步
                                    boolean isNet = CommonUtil.isNetConnected(getActivity());
                                    // The sync is attempted only when connected. It calls
                                    // getActivity() from this late callback, so the fragment is
                                    // expected to still be attached when the last item is
                                    // reported.
                                    if(isNet) {
                                        final SyncUtils syncUtils = new SyncUtils(getActivity());
                                        String check = CommonUtil.checkUserIsRegist(getActivity());
                                        // An empty check result goes to the log branch. A
                                        // non-empty result other than "0" skips the sync without
                                        // logging.
                                        if (!TextUtils.isEmpty(check)) {
                                            if(TextUtils.equals(check, "0")) {
                                                final String uid = CommonUtil.getUserUid(getActivity());
                                                // The previous anchor is read per user from the
                                                // "filename_sync" preferences under "lastanchor_" +
                                                // uid, and defaults to "0" when nothing is stored.
                                                String lastanchor = ConfigPreUtil.getStringForFile(getActivity(), "filename_sync", "lastanchor_" + uid, "0");
                                                // The new anchor is taken from the current system
                                                // time and kept final so that the resend below
                                                // reuses the same value.
                                                final String nextabchor = CommonUtil.systemTime();
                                                // The record carries the fixed "10000" value, the
                                                // user id, the old and new anchors, the deletion
                                                // string from the final report and a timestamp.
                                                SetSynclogV2 setSynclogV2 = new SetSynclogV2("10000", uid, lastanchor, nextabchor, str, CommonUtil.systemTime());
                                                // Nothing further is done when the first send
                                                // succeeds.
                                                syncUtils.setSyncLog(setSynclogV2, new SyncUtils.EndSyncRun() {
                                                    @Override
                                                    public void successSyncRun(int errorcode, String errormessage, String lastanchor) {

                                                    }

                                                    @Override
                                                    public void fialSyncRun(int errorcode, String errormessage) {
                                                        // Only error code -1 starts recovery, which fetches
                                                        // the sync log and then resends. Any other failure
                                                        // code ends the sync here.
                                                        if (errorcode == -1) {
                                                            // The query uses the locally stored anchor, not
                                                            // nextabchor.
                                                            GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000", uid, lastanchor, CommonUtil.systemTime());
                                                            syncUtils.getSyncLog(getSynclogV2, new SyncUtils.EndSyncRun() {
                                                                @Override
                                                                public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
                                                                    Log.i("TAG", "删除同步成功");
                                                                    // The lastanchor here is the callback parameter
                                                                    // returned by getSyncLog, and it shadows the stored
                                                                    // preference value. So the resend pairs the server's
                                                                    // anchor with the same nextabchor and deletion
                                                                    // string.
                                                                    SetSynclogV2 setSynclogV2 = new SetSynclogV2("10000", uid, lastanchor, nextabchor, str, CommonUtil.systemTime());
                                                                    // The resend's result is not acted on, and no
                                                                    // further retry follows.
                                                                    syncUtils.setSyncLog(setSynclogV2, new SyncUtils.EndSyncRun() {
                                                                        @Override
                                                                        public void successSyncRun(int errorcode, String errormessage, String lastanchor) {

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
                                        }else{
                                            // Reached only when the registration check comes back
                                            // empty.
                                            Log.i("TAG","还没登录，不做async上报");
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

    /**
     * 批量删除的操作
     *
     * @param cardholders
     * @param size
     * @param all
     * @param tv
     * @param npb
     */
    private void delectDeal(final List<CardHolderDelete> cardholders, final int size, final String all, final TextView tv, final NumberProgressBar npb) {
        // Follows the same flow as onViewCreated, but the list, total, "/size" suffix and views
        // are passed in. It stops after the callback without syncing and ignores the per-item
        // string from onDelete.
        final CardHolderDao cardholderDao = DaoFactory.createDao(CardHolderDao.class);
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                cardholderDao.deleteCardHoldersToCardHolder(cardholders, new CardHolderDao.DeleteExListener() {
                    @Override
                    public void onDelete(int index, String str) {
                        final int current = index + 1;
                        // size must equal the number of cardholders passed in; percent reaches 100
                        // only at index size - 1.
                        final int percent = (index + 1) * 100 / size;
                        final String percent_text = current + all;
                        SystemClock.sleep(20);
                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                tv.setText(percent_text);
                                npb.setProgress(percent);
                                // The callback fires once the final index is reported, the same
                                // trigger used in onViewCreated.
                                if (current == size) {
                                    if (callback != null) {
                                        callback.run();
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    //名片转为json
    public String getCardHoldersJsons(String uuid) {
        //名片数据集合
        CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        // Items are looked up by the numeric id of the card found by uuid. If that lookup returns
        // null, card.getId() throws NullPointerException.
        CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
        CardHolder card = cardHolderDao.getCardHolderByUuid(uuid);
        List<CardHolderItem> mycarditems = cardHolderItemDao.getAllCardHolderItem(card.getId());
        List<JSONObject> carditem = new ArrayList<>();
        // Each item becomes one JSONObject built from its type, type description and value, kept
        // in the order the DAO returned them.
        for (CardHolderItem mycarditem : mycarditems) {
            int type = mycarditem.getType();
            String field = mycarditem.getTypedescription();
            String field_value = mycarditem.getValue();
            JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
            carditem.add(json);
        }

        //名片转json字符串
        String json = JsonUtils.createExchangeCardHolderGson(card, carditem);
        //名片json字符串base64位编码
        String base64Json = SecurityCoder.base64Encoder(json.getBytes());
        // The JSON is turned into bytes with getBytes(), which uses the platform default charset,
        // before base64 encoding. The output for non-ASCII text therefore depends on that charset.
        return base64Json;
    }

}
