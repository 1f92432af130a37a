/*
 * Shows the user's saved contact cards as a list under three entry rows (friends, groups, spots)
 * with a letter index bar, and at start decides whether to sync with the server or just read local
 * data. Outside MainActivity the constructor calls initLoad, which logs into XMPP when online; the
 * login result reaches callback(), then isGetSynclog, which may refresh login and run initsync,
 * and each of these paths hides the progress dialog and calls loadData. onLoad keeps every card in
 * cardHolderList, and onLoaded refills cardHolders, the list given to the adapter; search filters
 * that copy and the sort methods only switch the adapter mode. onLoaded and the sort methods rely
 * on the list, adapter and index bar built in createSucceessView.
 */
package com.telvano.contactcard.holder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.adapter.CardHolderAdapter;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.bean_v2.UserInfo;
import com.telvano.contactcard.bean.bean_v2.req.GetSynclogV2;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.service.XMPPService;
import com.telvano.contactcard.ui.cardholder.group.GroupNewActivity;
import com.telvano.contactcard.ui.cardholder.spot.SpotActivity;
import com.telvano.contactcard.ui.exchange.RemoteExchangeReceiveActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.AppUtilsV2;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.utils.dialog.XcxDialog;
import com.telvano.contactcard.utils.savecard.YzxUpdateTimeUtil;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;
import com.telvano.contactcard.view.badgeview.BGABadgeLinearLayout;
import com.telvano.contactcard.view.quickindex.QuickIndexBar;
import com.lidroid.xutils.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 名片夹
 */
public class CardHoldersHolder extends BaseLoadHolder<List<CardHolder>> implements
        AppUtilsV2.GetUserInfoCallBack, Serializable {

    /**
     * Unfiltered copy of every card from the latest onLoad; showSpecialName rebuilds the shown
     * list from it, so it must never be filtered itself.
     */
    private List<CardHolder> cardHolderList = new LinkedList<CardHolder>();
    /**
     * List handed to CardHolderAdapter in createSucceessView and null before that, which
     * showSpecialName checks; it is refilled with clear and addAll rather than reassigned because
     * the adapter was built with this object.
     */
    private List<CardHolder> cardHolders;
    private ListView mListView;
    private View item_head_my_friend;
    private View item_head_my_group;
    private View item_head_my_spot;
    private View item_show_footer_text;
    private BGABadgeLinearLayout ll_item_friend;//我的好友
    private ImageView iv_my_friend;
    private ImageView iv_my_group;
    private ImageView iv_all_spot;

    private CardHolderAdapter cardHolderAdapter;
    private Context cont;
    /**
     * Set in the constructor only when the context implements ReflushTitle; each sync outcome
     * calls it to refresh the title.
     */
    private ReflushTitle reflushTitle;
    /**
     * Set in the constructor only when the context implements XcxDialog; initLoad shows the dialog
     * and each load path hides it.
     */
    private XcxDialog xcxDialog;

    public CardHoldersHolder(Context context) {
        super(context);
        cont = context;

        // MainActivity takes over start-up through initedUpgrade; any other context starts loading
        // here at once.
        if (context instanceof ReflushTitle) {
            reflushTitle = (ReflushTitle) context;
        }

        if (context instanceof XcxDialog) {
            xcxDialog = (XcxDialog) context;
        }

        if (context instanceof MainActivity) {
            LogUtil.i("---mainActivity.initedUpgrade()");
            MainActivity mainActivity = (MainActivity) mContext;
            mainActivity.initedUpgrade();
        } else {
            LogUtil.i("---initLoad()");
            initLoad(context);
        }

    }

    /**
     * 判断用户是否获取synclog
     */
    public void isGetSynclog() {
        // The registration check picks the path: "0" refreshes login and syncs from the saved
        // anchor, any other non-empty value loads local cards and update times, and an empty value
        // means no account, so only local cards load.
        String check = CommonUtil.checkUserIsRegist(cont);
        LogUtils.i("---init：getUserInfo:check = " + check);
        if (!TextUtils.isEmpty(check)) {
            if (TextUtils.equals(check, "0")) {
                LogUtils.i("---getUserInfo:check = 0");
                final String uid = CommonUtil.getUserUid(cont);

                LogUtils.i("---getUserInfo:uid = " + uid);
                String token = CommonUtil.getToken(cont);
                LogUtils.i("---getUserInfo:token = " + (TextUtils.isEmpty(token) ? "" : "***"));
                // The anchor is kept per user in "filename_sync" under "lastanchor_" plus the uid,
                // for example "lastanchor_42" for uid 42, and defaults to "0", which initsync
                // treats as a first login.
                final String lastanchor = ConfigPreUtil.getStringForFile(cont,
                        "filename_sync", "lastanchor_" + uid, "0");
                AppUtilsV2.getInstance(mContext).refreshLogin(uid, token, new AppUtilsV2.RLCallback() {
                    @Override
                    public void callback(int isRL, UserInfo userinfo) {
                        LogUtils.i("---getUserInfo:isRL = " + isRL);
                        // Only isRL 1 broadcasts the refreshed UserInfo on
                        // "com.telvano.userinfo.change"; the sync below runs for any isRL value.
                        if (isRL == 1) {
                            Intent data = new Intent("com.telvano.userinfo.change");
                            Bundle dunble = new Bundle();
                            dunble.putSerializable("userinfo", userinfo);
                            data.putExtras(dunble);
                            cont.sendBroadcast(data);
                        }

                        // initsync is posted to the UI thread from a pool task, so it runs there
                        // whichever thread delivered the refresh result.
                        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.runOnUiThead(new Runnable() {
                                    @Override
                                    public void run() {
                                        initsync(uid, lastanchor);
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                LogUtils.i("---getUserInfo:check = 1");
                // Not "0": no sync is run, the dialog closes and local cards load.
                xcxDialog.hideXcxDialog();
                loadData();
                YzxUpdateTimeUtil.loadYzxUpdateTime(cont);
            }
        } else {
            LogUtils.i("---getUserInfo:还没登录账号");
            xcxDialog.hideXcxDialog();
            loadData();
        }
    }

    /**
     * 是否初始化过
     */
    private void initedDefine() {
        // The flag in "filename_init_card_info" records that default cards were set up; once it is
        // true this method only hides the dialog and loads.
        boolean isInit = ConfigPreUtil.getBooleanForFile(cont, "filename_init_card_info", "key_is_init_card_info", false);
        if (!isInit) {
            ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                @Override
                public void run() {
                    final CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
                    // The count is read on a pool thread; with an empty card table initCardInfo
                    // seeds cards, and the flag is written only in its callback, on the UI thread,
                    // before the title refresh and load.
                    int count = cardHolderDao.getCountByCardHolder();
                    if (count == 0) {
                        AppUtilsV2.getInstance(cont).initCardInfo(new AppUtilsV2.InitedCardInfoCallBack() {
                            @Override
                            public void callback() {
                                CommonUtil.runOnUiThead(new Runnable() {
                                    @Override
                                    public void run() {
                                        ConfigPreUtil.setBooleanForFile(cont, "filename_init_card_info", "key_is_init_card_info", true);
                                        reflushTitle.reflushTitle();
                                        xcxDialog.hideXcxDialog();
                                        loadData();
                                    }
                                });
                            }
                        });
                    } else {
                        // With cards already stored, a one-time update of one stored card's head
                        // image runs, guarded by its own "key_is_update_card_info" flag in the
                        // default preferences.
                        boolean isUpdate = ConfigPreUtil.getBoolean(mContext, "key_is_update_card_info", false);
                        if (!isUpdate) {
                            String headUri = "https://cards.example/mobile/user/image/N9EftCQiQw-VA1vdbPsdRw/F5m6wsA-Q2eqrPghDZmEwQ.png";
                            String uuid = "38dc1dd1531160dbf1b1e63dc8f5fe28";
                            cardHolderDao.updateHeadUriByUuId(headUri, uuid);
                            ConfigPreUtil.setBoolean(mContext, "key_is_update_card_info", true);
                        }
                        // The DAO work stays on the pool thread; only the dialog and reload are
                        // posted to the UI thread.
                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                xcxDialog.hideXcxDialog();
                                loadData();
                            }
                        });

                    }
                }
            });
        } else {
            xcxDialog.hideXcxDialog();
            loadData();
        }
    }

    /**
     * 获取数据
     */
    public void initsync(String uid, String lastanchor) {
        SyncUtils syncUtils = new SyncUtils(cont);
        // Anchor "0" means this user has never synced, so getSyncData fetches everything;
        // otherwise getSyncLog asks for changes since the anchor.
        if (TextUtils.equals(lastanchor, "0")) {
            //第一次登陆
            syncUtils.getSyncData(uid, new SyncUtils.EndSyncRun() {
                @Override
                public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
                    // Each outcome ends with the same steps (title refresh, local reload, dialog
                    // hidden, update times loaded); only success also posts MessageEvent(8).
                    EventBus.getDefault().post(new MessageEvent(8));
                    reflushTitle.reflushTitle();
                    loadData();
                    xcxDialog.hideXcxDialog();
                    YzxUpdateTimeUtil.loadYzxUpdateTime(cont);
                }

                @Override
                public void fialSyncRun(int errorcode, String errormessage) {
                    CommonUtil.runOnUiThead(new Runnable() {
                        @Override
                        public void run() {
                            reflushTitle.reflushTitle();
                            loadData();
                            xcxDialog.hideXcxDialog();
                            YzxUpdateTimeUtil.loadYzxUpdateTime(cont);
                        }
                    });
                }
            });

        } else {
            // The log request carries the uid, the saved anchor and the current system time.
            final GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000", uid, lastanchor, CommonUtil.systemTime());
            syncUtils.getSyncLog(getSynclogV2, new SyncUtils.EndSyncRun() {
                @Override
                public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
                    CommonUtil.runOnUiThead(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new MessageEvent(8));
                            reflushTitle.reflushTitle();
                            loadData();
                            xcxDialog.hideXcxDialog();
                            YzxUpdateTimeUtil.loadYzxUpdateTime(cont);
                        }
                    });
                }

                @Override
                public void fialSyncRun(int errorcode, String errormessage) {

                    if (errorcode == -3) {
                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                reflushTitle.reflushTitle();
                                loadData();
                                xcxDialog.hideXcxDialog();
                                YzxUpdateTimeUtil.loadYzxUpdateTime(cont);
                            }
                        });
                    } else {
                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                reflushTitle.reflushTitle();
                                loadData();
                                xcxDialog.hideXcxDialog();
                                YzxUpdateTimeUtil.loadYzxUpdateTime(cont);
                            }
                        });
                    }

                }
            });
        }
    }


    /**
     * 创建当前日期时间
     */
    private String createLastupdate() {
        // Minute precision in the default time zone and locale, as year-month-day and 24-hour
        // hour:minute.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String createTime = sdf.format(new Date());
        return createTime;
    }

    @Override
    public List<CardHolder> onLoad() {

        CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        List<CardHolder> cardHolders = new LinkedList<CardHolder>();
        long startTime = System.currentTimeMillis();

        // All cards are read here; this list goes to onLoaded and is mirrored into cardHolderList.
        cardHolders = cardHolderDao.getCardHolderByChChi();

        // Clearing first keeps repeated loads from doubling the search copy.
        cardHolderList.clear();
        cardHolderList.addAll(cardHolders);
        long endTime = System.currentTimeMillis();
        // Elapsed milliseconds are only logged.
        long currentTime = endTime - startTime;
        LogUtil.i("@@@读取名片夹速度currentTime = " + currentTime);
        return cardHolders;
    }

    @Override
    public View createSucceessView() {

        View layout = View.inflate(mContext, R.layout.holder_cardholders, null);
        mListView = (ListView) layout.findViewById(R.id.lv_all_contact);
        item_head_my_friend = View.inflate(cont, R.layout.item_head_my_friend, null);
        iv_my_friend = (ImageView) item_head_my_friend.findViewById(R.id.iv_all_contact);
        iv_my_friend.setImageResource(R.drawable.icon_newcard);
        item_head_my_group = View.inflate(cont, R.layout.item_head_my_group, null);
        iv_my_group = (ImageView) item_head_my_group.findViewById(R.id.iv_all_group);
        iv_my_group.setImageResource(R.drawable.icon_group);
        item_head_my_spot = View.inflate(cont, R.layout.item_head_my_spot, null);
        iv_all_spot = (ImageView) item_head_my_spot.findViewById(R.id.iv_all_spot);
        iv_all_spot.setImageResource(R.drawable.icon_spot);
        LogUtil.i("---xmpp:initPoint---");
        ll_item_friend = (BGABadgeLinearLayout) item_head_my_friend.findViewById(R.id.ll_item_friend);
        // Moves the badge 30dp horizontally within the friend row.
        ll_item_friend.getBadgeViewHelper().setBadgeHorizontalMarginDp(30);
        item_show_footer_text = View.inflate(cont, R.layout.item_show_footer_text, null);
        // Header order fixes list positions 0 to 2 as friend, group and spot, so adapter positions
        // are offset by getHeaderViewsCount when jumping.
        mListView.addHeaderView(item_head_my_friend);
        mListView.addHeaderView(item_head_my_group);
        mListView.addHeaderView(item_head_my_spot);
        mListView.addFooterView(item_show_footer_text);

        item_head_my_friend.setOnClickListener(new View.OnClickListener() {

            private MainActivity mainActivity;

            private ArrayList<String> messages;

            @Override
            public void onClick(View view) {
                // Both the row badge and MainActivity's tab badge are cleared on click.
                ll_item_friend.hiddenBadge();
                // Each click handler casts mContext to MainActivity, so this view is only usable
                // inside that activity.
                mainActivity = (MainActivity) mContext;
                mainActivity.rbNameCardHolder.hiddenBadge();
                // Messages are read before clearMessages so the opened screen receives the current
                // batch.
                messages = mainActivity.getMessages();
                Intent intent = new Intent(mainActivity, RemoteExchangeReceiveActivity.class);

                intent.putStringArrayListExtra("messages", messages);
                mainActivity.startActivity(intent);
                mainActivity.clearMessages();
            }
        });

        item_head_my_group.setOnClickListener(new View.OnClickListener() {

            private MainActivity mainActivity;

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(cont, GroupNewActivity.class);
                mainActivity = (MainActivity) mContext;
                mainActivity.startActivity(intent);
            }
        });

        item_head_my_spot.setOnClickListener(new View.OnClickListener() {

            private MainActivity mainActivity;

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(cont, SpotActivity.class);
                mainActivity = (MainActivity) mContext;
                mainActivity.startActivity(intent);
            }
        });

        mQuickIndexBar = (QuickIndexBar) layout.findViewById(R.id.qib);
        mLetter = (TextView) layout.findViewById(R.id.tv_letter);

        LogUtil.i("createSucceessView()");
        // Starts empty; onLoaded fills it after loading.
        cardHolders = new ArrayList<CardHolder>();
        cardHolderAdapter = new CardHolderAdapter(mContext, cardHolders);
        mListView.setAdapter(cardHolderAdapter);

        MainActivity mainActivity = (MainActivity) mContext;
        // Tells MainActivity that this view has been built.
        mainActivity.setInitedByNameCardHolderFragment(true);
        return layout;
    }

    @Override
    public void onLoaded(List<CardHolder> data) {
        // Refilled in place so the adapter's list object stays the same.
        cardHolders.clear();
        cardHolders.addAll(data);

        // Each load returns to time order, which also hides the index bar.
        sortByTime();
        cardHolderAdapter.notifyDataSetChanged(2);

        // On finger down the adapter's index map (list position to letter) is snapshotted; each
        // index update then takes the first position in the key set's iteration order whose letter
        // matches and jumps there.
        mQuickIndexBar.setOnIndexUpdateListener(new QuickIndexBar.OnIndexUpdateListener() {

            private Map<Integer, String> indexMap;

            private Set<Integer> indexes;

            @Override
            public void onIndexUpdate(String index) {
                //使用索引值index,去indexMap中寻找指定的位置
                for (Integer i : indexes) {
                    String str = indexMap.get(i);
                    if (str.equals(index)) {
                        mLetter.setVisibility(View.VISIBLE);
                        mLetter.setText(str);
                        //找到了指定的位置,ListView直接跳转到指定位置
                        mListView.setSelection(i + mListView.getHeaderViewsCount());//跳转到指定的位置
                        break;
                    }
                }
            }

            @Override
            public void onFingerUp() {
                mLetter.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFingerDown() {
                //adapter提供indexMap
                indexMap = cardHolderAdapter.getIndexMap();
                //获取到索引值对应的位置
                indexes = indexMap.keySet();
            }
        });
    }

    /**
     * 将可见状态传给适配器
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The adapter exists only after createSucceessView, so calls before that do nothing.
        if (cardHolderAdapter != null) {
            cardHolderAdapter.setUserVisibleHint(isVisibleToUser);
        }
    }

    private TextView mLetter;
    private QuickIndexBar mQuickIndexBar;

    /**
     * 页面停止时通知适配器
     */
    public void onStop() {
        if (cardHolderAdapter != null) {
            cardHolderAdapter.onStop();
        }
    }

    /**
     * 更新名片夹，用修改后的名片替换相同uuid的名片
     *
     * @param lastCardHolder
     */
    public void updateCardHolder(CardHolder lastCardHolder) {
        // Only the adapter's list is edited. cardHolderList keeps the earlier object until the
        // next onLoad, so a search in between shows the earlier version. Only the first card with
        // that id is replaced; with no match the list is unchanged and still redrawn.
        List<CardHolder> list = cardHolderAdapter.getmList();
        for (int i = 0; i < list.size(); i++) {
            CardHolder card = list.get(i);
            // The listed cards are loaded without their uuid (getCardHolderByChChi); UpdateTask
            // sets the stored card's id on lastCardHolder.
            if (card.getId() == lastCardHolder.getId()) {
                list.set(i, lastCardHolder);
                break;
            }
        }
        cardHolderAdapter.notifyDataSetChanged(0);
    }

    //更新数量
    public void refresh(final TextView tv_contact_all) {
        // Counting runs on a pool thread; label and reload are posted to the UI thread.
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
                final int count = cardHolderDao.getCountByCardHolder();
                // With at least one card and the "key_direct_more_operation" flag still false, the
                // "intent.direct.moreoperation" broadcast is sent; it repeats on every refresh
                // until that flag is set.
                if (count > 0) {
                    MainActivity mainActivity = (MainActivity) mContext;
                    boolean b = ConfigPreUtil.getBooleanForFile(mainActivity, "filename_direct",
                            "key_direct_more_operation", false);
                    if (!b) {
                        mainActivity.sendBroadcast(new Intent("intent.direct.moreoperation"));
                    }
                }
                CommonUtil.runOnUiThead(new Runnable() {
                    @Override
                    public void run() {
                        // The count goes into the label, for example 12 cards gives "名片夹(12)".
                        tv_contact_all.setText("名片夹(" + count + ")");
                        loadData();
                    }
                });
            }
        });
    }

    public void showSpecialName(String searchStr) {
        // 根据用户输入的字符串，展示名字、公司或电话，匹配到的结果
        if (cardHolders != null) {
            cardHolders.clear();
            // An empty or null search restores the full list.
            if (TextUtils.isEmpty(searchStr)) {
                cardHolders.addAll(cardHolderList);
            } else {
                for (CardHolder card : cardHolderList) {
                    String name = card.getName();
                    // The name is tested first, then company and phone; continue keeps a card matching
                    // more than one from being added twice. Matching is a case-sensitive substring test.
                    if (!TextUtils.isEmpty(name) && name.contains(searchStr)) {
                        cardHolders.add(card);
                        continue;
                    }
                    String company = card.getCompany();
                    if (!TextUtils.isEmpty(company) && company.contains(searchStr)) {
                        cardHolders.add(card);
                        continue;
                    }
                    String phone = card.getPhone();
                    if (!TextUtils.isEmpty(phone) && phone.contains(searchStr)) {
                        cardHolders.add(card);
                    }
                }
            }
        }
        // Mode 0 is the one sortByName uses, so a search redraws in name order.
        if (cardHolderAdapter != null) {
            cardHolderAdapter.notifyDataSetChanged(0);
        }
    }

    public void sortByName() {
        // Name and company order show the index bar and time order hides it; mQuickIndexBar is set
        // only in createSucceessView, so these need the view built first.
        mQuickIndexBar.setVisibility(View.VISIBLE);
        // 按照名字排序
        if (cardHolderAdapter != null) {
            cardHolderAdapter.notifyDataSetChanged(0);
        }

    }

    public void sortByCompany() {
        mQuickIndexBar.setVisibility(View.VISIBLE);
        // 按照公司名排序
        if (cardHolderAdapter != null) {
            cardHolderAdapter.notifyDataSetChanged(1);
        }
    }

    public void sortByTime() {
        mQuickIndexBar.setVisibility(View.GONE);
        // 按照时间排序
        if (cardHolderAdapter != null) {
            cardHolderAdapter.notifyDataSetChanged(2);
        }
    }

    //设置小红点提醒
    public void setPoint() {
        // Shows a dot badge on the friend header row.
        ll_item_friend.showCirclePointBadge();
    }


    @Override
    public void callback() {
        // Registered with the XMPP binder in initLoad; it posts MessageEvent(0) and starts
        // isGetSynclog on the UI thread.
        CommonUtil.runOnUiThead(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("---getUserInfo:callback---");
                EventBus.getDefault().post(new MessageEvent(0));
                isGetSynclog();
            }
        });
    }

    /**
     * 联网时登录xmpp，否则直接加载本地数据
     *
     * @param context
     */
    public void initLoad(Context context) {
        boolean netConnected = CommonUtil.isNetConnected(context);
        // The dialog is shown before either branch; the offline branch hides it at once and loads
        // local cards.
        xcxDialog.showXcxDialog();
        if (netConnected) {

            //连接xmpp服务器
            XMPPService.XMPPBinder xmppBinder = XMPPHelper.getInstance().getXMPPBinder();
            // The callback is set before login so the login result reaches callback() here.
            xmppBinder.setGetUserInfoCallBack(cont, this);
            xmppBinder.login();
        } else {
            xcxDialog.hideXcxDialog();
            loadData();
        }
    }


}
