/*
 * Runs a password-based card exchange screen: it builds the user's own card as JSON from the local
 * database, shows the account name and exchange password, announces that password over XMPP and
 * registers message observers under the keys 107, 100 and 101. Messages under 107 rebuild or edit
 * the peer list held by PasswordExchangeAdapter, 100 routes per-peer bodies to the adapter, and
 * 101 hands received card text to MultithreadingSingleThreadDao, whose callback interface this
 * class implements. A received card is inserted or updated locally, optionally copied to the
 * system contacts, then reported through a sync log and remark uploads. Each exit path sends the
 * stop request and unregisters the observers only while isStopReport is false, so the second exit
 * path to run skips that work.
 */
package com.telvano.contactcard.ui.exchange;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.adapter.PasswordExchangeAdapter;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.ContactCardInfo;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.bean.PeopleNearby;
import com.telvano.contactcard.bean.RemarkEx;
import com.telvano.contactcard.bean.SingleThread;
import com.telvano.contactcard.bean.UserInfo;
import com.telvano.contactcard.bean.UserInfoStatus;
import com.telvano.contactcard.bean.bean_v2.req.GetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.req.SetSynclogV2;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.MultithreadingDao;
import com.telvano.contactcard.dao.MultithreadingSingleThreadDao;
import com.telvano.contactcard.global.UrlConstants;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.exchange.base.ExchangeCardBaseActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.GetXmppJidUtils;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.RemarkUtil;
import com.telvano.contactcard.utils.SaveContactInfoUtil;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.XmppRequestUtils;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.utils.xmpp.MessageObservable;
import com.telvano.contactcard.utils.xmpp.MessageObserver;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;
import com.telvano.contactcard.view.dialog.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

public class ExchangeCardActivity extends ExchangeCardBaseActivity implements PasswordExchangeAdapter.OnCountDownLisenter, MultithreadingSingleThreadDao.ExchangeCardActivityInterfase {
    /**
     * The user's own profile from the intent extras, with nickname and head URL replaced when
     * those extras are non-empty; its nickname, head URL and uuid go into both the start and the
     * stop requests.
     */
    private UserInfo userInfo;
    private String nickname;
    private String headimgurl;
    private String password;
    /**
     * Backing list for the adapter, which receives this same reference; a status 0 message clears
     * it before the new peers are added.
     */
    private List<UserInfoStatus> userinfoStatusList;
    private ListView exchangeContactListView;
    private PasswordExchangeAdapter adapter;
    private TextView tv_nickname, tv_countdown, tv_countdown2;
    private ImageView my_photo;
    /**
     * Data texts for the two remark records that dealRex uploads after a card is saved.
     */
    private static final String DATA_RECV = "接收名片";
    private static final String DATA_AUTO_SAVE = "名片已自动保存到系统联系人";
    /**
     * Set in onInited; initMyCard dereferences it, so onInited must run before initInfo.
     */
    private MultithreadingDao multithreadingDao;
    private MultithreadingSingleThreadDao multithreadingSingleThreadDao;
    /**
     * Own card JSON built once in initInfo and given to the adapter, which needs it before any
     * peer appears.
     */
    private String mycardjson;
    /**
     * Becomes true after the first stop request, so onDestroy does not repeat the request after
     * onGoBack or onBackPressed has already sent it.
     */
    private boolean isStopReport = false;

    @Override
    public String setTitle() {
        return "交换名片";
    }

    @Override
    public View onCreateFrameLayoutView() {
        // Inflates the frame content and caches the views that initInfo and the countdown
        // callbacks later write to.
        View view = View.inflate(this, R.layout.activity_exchange_new_card, null);
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        tv_countdown = (TextView) view.findViewById(R.id.tv_countdown);
        tv_countdown2 = (TextView) view.findViewById(R.id.tv_countdown2);
        my_photo = (ImageView) view.findViewById(R.id.my_photo);
        my_photo.setImageResource(R.drawable.icon_password_cloud);
        return view;
    }

    /**
     * Requires the extras to hold a "userinfo" entry, since userInfo is dereferenced right after
     * it is read.
     */
    public void initInfo() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        userInfo = (UserInfo) bundle.getSerializable("userinfo");
        nickname = bundle.getString("nickname");
        headimgurl = bundle.getString("headimgurl");
        password = intent.getStringExtra("password");
        // userinfoStatusList用于存放对方的名片列表
        userinfoStatusList = new ArrayList<UserInfoStatus>();
        if (!TextUtils.isEmpty(nickname)) {
            userInfo.setNickname(nickname);
        }
        if (!TextUtils.isEmpty(headimgurl)) {
            userInfo.setHeadurl(headimgurl);
        }
        // 获取自己的名片
        mycardjson = initMyCard();
        // The adapter is created before the observers are registered, so observer 100, which calls
        // the adapter without a null check, always finds it set.
        CommonUtil.runOnUiThead(new Runnable() {
            @Override
            public void run() {
                tv_nickname.setText("我的帐号:" + userInfo.getNickname());
                tv_countdown.setText("交换密码:" + password);
                exchangeContactListView = (ListView) findViewById(R.id.lv_exchange_contact);
                adapter = new PasswordExchangeAdapter(ExchangeCardActivity.this, R.layout.item_exchange_contact_new,
                        userinfoStatusList, userInfo, multithreadingDao, multithreadingSingleThreadDao, mycardjson);
                exchangeContactListView.setAdapter(adapter);
                // Announces the password with the value 1; the stop requests send the same fields
                // with 0.
                XmppRequestUtils.appearPasswordExchangeRequest(ExchangeCardActivity.this, UrlConstants.JID_MYPLUGIN_EXCHANGE, password, 1, userInfo.getNickname(), userInfo.getHeadurl(), userInfo.getUuid());
                dealXmppReceiver();
            }
        });
    }

    @Override
    public void onInited() {
        // Both DAOs are created here and passed to the adapter later in initInfo.
        multithreadingDao = DaoFactory.createDao(MultithreadingDao.class);
        multithreadingSingleThreadDao = MultithreadingSingleThreadDao.getInstance(this);
        multithreadingSingleThreadDao.runTypeRunable(5, null);
    }

    private void dealXmppReceiver() {
        // Observer 107 parses the body into a PeopleNearby, wraps every user with status 0 and
        // passes the message status on; parsing and list changes run on the UI thread because they
        // touch the adapter.
        XMPPHelper.getInstance().registMessageObserver(new MessageObserver() {
            @Override
            public void update(MessageObservable messageObservable, Message message) {
                final String text = message.getBody();
                if (!TextUtils.isEmpty(text)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PeopleNearby peopleNearby = JsonUtils.parsePeopleNearbyJson(text);
                            int status = peopleNearby.getStatus();
                            List<UserInfo> userinfos = peopleNearby.getUsers();
                            List<UserInfoStatus> userinfoStatusList_input = new ArrayList<UserInfoStatus>();
                            for (UserInfo userinfo : userinfos) {
                                UserInfoStatus userinfostatus = new UserInfoStatus(userinfo, 0);
                                userinfoStatusList_input.add(userinfostatus);
                            }
                            dealCardExchangeList(status, userinfoStatusList_input, 1);
                        }
                    });
                }
            }
        }, 107);
        // Observer 100 has no empty-body check; it stores the body against the bare sender jid and
        // then refreshes that row with the value 1.
        XMPPHelper.getInstance().registMessageObserver(new MessageObserver() {
            @Override
            public void update(MessageObservable messageObservable, Message message) {
                final String text = message.getBody();
                final String jid = GetXmppJidUtils.getJid(message.getFrom());
                Log.i("TAG", "body=" + text);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addJidBody(jid, text);
                        adapter.refreshView(jid, 1);
                    }
                });
            }
        }, 100);
        // Observer 101 does not switch to the UI thread; it queues the card text and sender as
        // type 0 work on the single-thread DAO, so saving stays off the UI thread.
        XMPPHelper.getInstance().registMessageObserver(new MessageObserver() {
            @Override
            public void update(MessageObservable messageObservable, Message message) {
                final String text = message.getBody();
                final String from = message.getFrom();
                LogUtil.i("101 = " + text);
                if (!TextUtils.isEmpty(text)) {
                    SingleThread singleThreadBean = new SingleThread(text, from);
                    multithreadingSingleThreadDao.runTypeRunable(0, singleThreadBean);
                }
            }
        }, 101);
    }


    /**
     * Only the name is taken from cci; every other field comes from the typed lists.
     */
    private void saveContactInfo(ContactCardInfo cci, List<String> phones, List<String> dianhuas
            , List<String> companys, List<String> posts, List<String> addresses
            , List<String> emails, List<String> faxs, List<String> websites
            , List<String> bumens) {
        SaveContactInfoUtil.saveContact3(ExchangeCardActivity.this, cci.getName(), phones, dianhuas, companys, posts, addresses, emails, faxs, websites, bumens);
    }

    @Override
    protected void onDestroy() {
        // Sends the stop request and unregisters the observers before super.onDestroy; unlike the
        // other two exit paths it posts no MessageEvent.
        if (!isStopReport) {
            XmppRequestUtils.appearStopPasswordExchangeRequest(this, UrlConstants.JID_MYPLUGIN_EXCHANGE, password, 0, userInfo.getNickname(), userInfo.getHeadurl(), userInfo.getUuid());
            XMPPHelper.getInstance().unregistMessageObserver(107);
            XMPPHelper.getInstance().unregistMessageObserver(101);
            XMPPHelper.getInstance().unregistMessageObserver(100);
            LogUtil.i("@@@ ---onDestroy()停止上报密码交换请求---");
            isStopReport = true;
        }
        super.onDestroy();
    }

    @Override
    public void onGoBack() {
        // The stop work is guarded, but finish runs on every call; onDestroy then sees
        // isStopReport already true and skips the request.
        if (!isStopReport) {
            XmppRequestUtils.appearStopPasswordExchangeRequest(this, UrlConstants.JID_MYPLUGIN_EXCHANGE, password, 0, userInfo.getNickname(), userInfo.getHeadurl(), userInfo.getUuid());
            XMPPHelper.getInstance().unregistMessageObserver(107);
            XMPPHelper.getInstance().unregistMessageObserver(101);
            XMPPHelper.getInstance().unregistMessageObserver(100);
            EventBus.getDefault().post(new MessageEvent(1));
            LogUtil.i("@@@ ---onGoBack()停止上报密码交换请求---");
            isStopReport = true;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Posts MessageEvent(1) just like onGoBack, then finishes without calling
        // super.onBackPressed.
        if (!isStopReport) {
            XmppRequestUtils.appearStopPasswordExchangeRequest(this, UrlConstants.JID_MYPLUGIN_EXCHANGE, password, 0, userInfo.getNickname(), userInfo.getHeadurl(), userInfo.getUuid());
            XMPPHelper.getInstance().unregistMessageObserver(107);
            XMPPHelper.getInstance().unregistMessageObserver(101);
            XMPPHelper.getInstance().unregistMessageObserver(100);
            EventBus.getDefault().post(new MessageEvent(1));
            LogUtil.i("@@@ ---onBackPressed()停止上报密码交换请求---");
            isStopReport = true;
        }
        finish();
    }

    /**
     * 接收到新的名片列表消息,则将新的名片添加到列表
     *
     * @param status
     * @param userinfoStatusList_input
     */
    public void dealCardExchangeList(int status, List<UserInfoStatus> userinfoStatusList_input, int direct) {
        if (status == 0) {  //0代表获取好友列表
            // Clears the shared backing list so the incoming users replace the previous set
            // instead of being added to it.
            userinfoStatusList.clear();
            for (UserInfoStatus user_input : userinfoStatusList_input) {
                adapter.addFirst(user_input);
            }
            if (adapter.getCount() != 0) {  //若目前显示用户不为空,则停止倒计时
                adapter.cancelCountDown();
                tv_countdown2.setText("");
            }
        } else if (status == 1) { //1代表有新的用户添加
            // Statuses 1 and 2 read only the first user, so they need a non-empty input list.
            UserInfoStatus user_input = userinfoStatusList_input.get(0);
            adapter.removedItem(GetXmppJidUtils.getJid(user_input.getUser()));
            adapter.addFirst(user_input);
            if (adapter.getCount() != 0) {  //若目前显示用户不为空,则停止倒计时
                adapter.cancelCountDown();
                tv_countdown2.setText("");
            }
        } else if (status == 2) { //2为用户离开,离开的用户的xmpp帐号
            UserInfoStatus user_input = userinfoStatusList_input.get(0);
            adapter.removedItem(GetXmppJidUtils.getJid(user_input.getUser()));
            if (adapter.getCount() == 0) {  //若用户显示列表为空,则启动倒计时
                adapter.StartOrResetCountDown();
            }
        }
    }

    /**
     * Formats the current time to the minute with the pattern year-month-day hour:minute.
     */
    private String createLastupdate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String createTime = sdf.format(new Date());
        return createTime;
    }

    @Override
    public void onTickNotZero(long millisUntilFinished) {
        LogUtil.i("onTickNotZero()");
        // Integer division drops the remainder, so 14999 ms shows as "14s".
        tv_countdown2.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onTickZero() {
        LogUtil.i("onTickZero()");
        tv_countdown2.setText("0s");
    }

    @Override
    public void onFinish() {
        LogUtil.i("onFinish()");
        // The Handler binds to the looper of the calling thread, and finish runs 1500 ms later so
        // the auto-exit text stays visible.
        tv_countdown2.setText("自动退出");
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }

    /**
     * 保存名片数据
     *
     * @param text
     * @return
     */
    private int saveData(String text) {
        if (text != null) {
            CardHolder body_cardHolder = JsonUtils.parseExchangeGson(text);
            final String body_uuid = body_cardHolder.getUuid();
            int body_verson = body_cardHolder.getVersion();
            //使用多线程
            CardHolder cardHolder = multithreadingDao.getCardHolderByUuid(body_uuid);
            // The local row id is copied onto the parsed card before the branch, so an update
            // writes to the existing row and its items keep that id.
            int cardid = multithreadingDao.getCardHolderIdByCardHolderUuid(body_uuid);
            body_cardHolder.setId(cardid);
            if (cardHolder == null) {
                addCardHolder(body_cardHolder);
                return 0;
            } else {
                int verson = cardHolder.getVersion();
                if (body_verson == verson) {
                    return 2;
                } else if (body_verson != verson) {
                    updateCardHolder(body_cardHolder, cardHolder);
                    return 1;
                }
            }
        }
        return -1;
    }

    /**
     * 更新名片
     *
     * @param body_cardHolder
     * @param cardHolder
     */
    @SuppressLint("SimpleDateFormat")
    private void updateCardHolder(CardHolder body_cardHolder, CardHolder cardHolder) {
        multithreadingDao.updateCardHolder(body_cardHolder);
        // 保存名片项
        body_cardHolder.getId();
        final String uuid = body_cardHolder.getUuid();
        ContactCardInfo cci = null;
        List<String> phones = null;
        List<String> dianhuas = null;
        List<String> companys = null;
        List<String> posts = null;
        List<String> addresses = null;
        List<String> emails = null;
        List<String> faxs = null;
        List<String> websites = null;
        List<String> bumens = null;
        // The lists are allocated only when the autosave preference, default false, is on, so the
        // later cci null check stands for that preference.
        boolean isAutosave = ConfigPreUtil.getBoolean(ExchangeCardActivity.this, "is_autosave_contectcard", false);
        if (isAutosave) {
            cci = new ContactCardInfo();
            phones = new ArrayList<String>();
            dianhuas = new ArrayList<String>();
            companys = new ArrayList<String>();
            posts = new ArrayList<String>();
            addresses = new ArrayList<String>();
            emails = new ArrayList<String>();
            faxs = new ArrayList<String>();
            websites = new ArrayList<String>();
            bumens = new ArrayList<String>();
        }
        // Old items are deleted before the new ones are inserted, so an update replaces the item
        // set instead of adding to it.
        multithreadingDao.deleteCardHolderItem(cardHolder);

        ArrayList<CardHolderItem> items = body_cardHolder.getCarditems();
        if (items != null) {
            for (CardHolderItem item : items) {
                int type = item.getType();
                String typedescription = item.getTypedescription();
                String value = item.getValue();
                //使用多线程
                CardHolderItem cardHolderItem = new CardHolderItem(body_cardHolder.getId(), type, typedescription, value, 1);
                multithreadingDao.addMyCardItem(cardHolderItem);
                if (cci != null) {
                    // 按名片项类型归类
                    if (type == 1) {
                        cci.setName(value);

                    } else if (type == 3) {
                        phones.add(value);
                    } else if (type == 4) {
                        dianhuas.add(value);
                    } else if (type == 7) {
                        companys.add(value);
                    } else if (type == 13) {
                        posts.add(value);
                    } else if (type == 9) {
                        addresses.add(value);
                    } else if (type == 6) {
                        emails.add(value);
                    } else if (type == 5) {
                        faxs.add(value);
                    } else if (type == 11) {
                        websites.add(value);
                    } else if (type == 8) {
                        bumens.add(value);
                    }
                }

            }
        }
        if (isAutosave) {
            saveContactInfo(cci, phones, dianhuas, companys, posts, addresses, emails, faxs, websites, bumens);
        }
        Log.i("TAG", "修改数据成功");
        // The sync is posted to the UI thread with opt "2"; addCardHolder posts the same call with
        // "1".
        CommonUtil.runOnUiThead(new Runnable() {
            @Override
            public void run() {
                tempSync("0", "2", uuid);
            }
        });

    }

    /**
     * 添加名片
     *
     * @param body_cardHolder
     */
    @SuppressLint("SimpleDateFormat")
    private void addCardHolder(CardHolder body_cardHolder) {
        // The insert returns the new row id as a long, narrowed to int to link the items to their
        // holder.
        long id = multithreadingDao.addCardHolder(body_cardHolder);
        int cardId = (int) id;
        final String uuid = body_cardHolder.getUuid();
        // 保存名片项
        ContactCardInfo cci = null;
        List<String> phones = null;
        List<String> dianhuas = null;
        List<String> companys = null;
        List<String> posts = null;
        List<String> addresses = null;
        List<String> emails = null;
        List<String> faxs = null;
        List<String> websites = null;
        List<String> bumens = null;
        boolean isAutosave = ConfigPreUtil.getBoolean(ExchangeCardActivity.this, "is_autosave_contectcard", false);
        if (isAutosave) {
            cci = new ContactCardInfo();
            phones = new ArrayList<String>();
            dianhuas = new ArrayList<String>();
            companys = new ArrayList<String>();
            posts = new ArrayList<String>();
            addresses = new ArrayList<String>();
            emails = new ArrayList<String>();
            faxs = new ArrayList<String>();
            websites = new ArrayList<String>();
            bumens = new ArrayList<String>();
        }

        ArrayList<CardHolderItem> items = body_cardHolder.getCarditems();
        // A card without an item list is treated as empty: the holder row is still inserted and
        // the sync still runs.
        for (CardHolderItem item : items != null ? items : new ArrayList<CardHolderItem>()) {
            int type = item.getType();
            String typedescription = item.getTypedescription();
            String value = item.getValue();
            CardHolderItem cardHolderItem = new CardHolderItem(cardId, type, typedescription, value, 1);
            multithreadingDao.addMyCardItem(cardHolderItem);
            if (cci != null) {
                // 按名片项类型归类
                if (type == 1) {
                    cci.setName(value);

                } else if (type == 3) {
                    phones.add(value);
                } else if (type == 4) {
                    dianhuas.add(value);
                } else if (type == 7) {
                    companys.add(value);
                } else if (type == 13) {
                    posts.add(value);
                } else if (type == 9) {
                    addresses.add(value);
                } else if (type == 6) {
                    emails.add(value);
                } else if (type == 5) {
                    faxs.add(value);
                } else if (type == 11) {
                    websites.add(value);
                } else if (type == 8) {
                    bumens.add(value);
                }
            }

        }
        if (isAutosave) {
            saveContactInfo(cci, phones, dianhuas, companys, posts, addresses, emails, faxs, websites, bumens);
        }
        CommonUtil.runOnUiThead(new Runnable() {
            @Override
            public void run() {
                tempSync("0", "1", uuid);
            }
        });
    }

    /**
     * 被动接收名片的保存数据转换
     *
     * @param text
     * @param from
     */
    @Override
    public void passiveSaveCardHolder(final String text, final String from) {
        // Runs saveData on the calling thread, then moves to the UI thread to refresh the sender's
        // row with 3 and show a toast for status 0, 1 or 2; a -1 result shows no toast.
        final int status = saveData(text);//从string型名片内容保存所有数据,status根据情况判断返回状态
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.refreshView(GetXmppJidUtils.getJid(from), 3);
                if (status == 0) {
                    ToastUtils.showToast(ExchangeCardActivity.this, "添加名片成功", 0);
                } else if (status == 1) {
                    ToastUtils.showToast(ExchangeCardActivity.this, "该名片已更新", 0);
                } else if (status == 2) {
                    ToastUtils.showToast(ExchangeCardActivity.this, "该名片已存在", 0);
                }
            }
        });
    }


    /**
     * 主动接收名片
     *
     * @param jid
     * @param userInfoStatus
     * @param btn_receive
     * @param btn_not_receive
     * @param tv_receive
     * @param dialog
     */
    @Override
    public void initiativeSaveCardHolder(String jid, UserInfoStatus userInfoStatus, Button btn_receive, Button btn_not_receive, TextView tv_receive, SweetAlertDialog dialog) {
        // Receiving at the user's request is handled by the adapter, which owns the row buttons
        // and the dialog.
        adapter.receiveCardHolder(jid, userInfoStatus, btn_receive, btn_not_receive, tv_receive, dialog);
    }

    /**
     * 发送收到下一名片的申请
     *
     * @param user_uuid
     */
    @Override
    public void intentNextPage(String user_uuid) {
        // Asking for the next card is handled by the adapter for the given user uuid.
        adapter.nextPage(user_uuid);
    }

    /**
     * 获取名片信息
     *
     * @return
     */
    public String initMyCard() {
        // Needs a stored MyCard for the user's uuid, since its id is read without a null check;
        // each item becomes a JSON object and they are combined with the card into one string.
        String uuid = userInfo.getUuid();
        MyCard card = multithreadingDao.getCardByUuid(uuid);
        int cardId = card.getId();
        List<JSONObject> carditem = new ArrayList<JSONObject>();

        List<MyCardItem> myCardItems = multithreadingDao.getAllMyCardItem(cardId);
        for (MyCardItem myCardItem : myCardItems) {
            int type = myCardItem.getType();
            String field = myCardItem.getTypedescription();
            String field_value = myCardItem.getValue();
            JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
            carditem.add(json);
        }
        String json = JsonUtils.createExchangeGson(card, carditem);
        return json;
    }

    @Override
    public void initMyCardInfo() {
        // initInfo runs whenever this callback arrives, so the screen setup, the start request and
        // the observer registration all follow from it.
        initInfo();
    }


    /**
     * post synclog的保存
     *
     * @param ismyc 0代表非本人，1代表本人。
     * @param opt   数据转换处理
     * @param uuid  要改变的联系人的uuid
     */
    private void tempSync(final String ismyc, final String opt, final String uuid) {
        // With no network, or with an empty registration check, it skips the sync log and goes
        // straight to dealRex; with the check equal to "0" it posts a sync log first.
        boolean isNet = CommonUtil.isNetConnected(this);
        if (isNet) {
            final SyncUtils syncUtils = new SyncUtils(this);
            String check = CommonUtil.checkUserIsRegist(this);
            if (!TextUtils.isEmpty(check)) {
                if (TextUtils.equals(check, "0")) {
                    final String uid = CommonUtil.getUserUid(this);
                    // The last anchor is read per user uid from the "filename_sync" file and
                    // defaults to "0".
                    final String lastanchor = ConfigPreUtil.getStringForFile(this, "filename_sync", "lastanchor_" + uid, "0");
                    final String data = getCardHoldersJsons(uuid);
                    // Builds a comma-joined record, for example uuid "u1", ismyc "0", opt "1" and
                    // data "QQ==" give "u1,0,1,QQ==".
                    final String synclog = uuid + "," + ismyc + "," + opt + "," + data;
                    final SetSynclogV2 setSynclogV2 = new SetSynclogV2("10000", uid, lastanchor, CommonUtil.systemTime(), synclog, CommonUtil.systemTime());
                    syncUtils.setSyncLog(setSynclogV2, new SyncUtils.EndSyncRun() {
                        @Override
                        public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
                            dealRex(uuid);
                        }

                        @Override
                        public void fialSyncRun(int errorcode, String errormessage) {
                            // Only errorcode -1 goes on to fetch the log and apply the edit. Any
                            // other failure goes straight to dealRex.
                            if (errorcode == -1) {
                                // On error -1 the log is fetched from the same anchor and the edit
                                // applied; dealRex then runs whether that call succeeds or fails.
                                final GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000", uid, lastanchor, CommonUtil.systemTime());
                                syncUtils.getSynclogByEditcardAll(ismyc, opt, uuid, data, getSynclogV2, new SyncUtils.EndSyncRun() {

                                    @Override
                                    public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
                                        dealRex(uuid);
                                    }

                                    @Override
                                    public void fialSyncRun(int errorcode, String errormessage) {
                                        dealRex(uuid);
                                    }
                                });
                            } else {
                                dealRex(uuid);
                            }
                        }
                    });
                }
            } else {
                Log.i("TAG", "还没登录，不做sync上报");
                dealRex(uuid);
            }
        } else {
            dealRex(uuid);
        }
    }

    /**
     * 上传名片的Rex
     *
     * @param uuid
     */
    public void dealRex(final String uuid) {
        // The auto-save remark is chained after the receive remark finishes, whether that upload
        // succeeded, failed or errored, and only when the autosave preference is on.
        uploadRex(uuid, DATA_RECV, "1", new RemarkUtil.RemarkExCallback() {
            @Override
            public void success() {
                boolean isAutosave = ConfigPreUtil.getBoolean(ExchangeCardActivity.this, "is_autosave_contectcard", false);
                if (isAutosave) {
                    uploadRex(uuid, DATA_AUTO_SAVE, "1", null);
                }
            }

            @Override
            public void fail() {
                boolean isAutosave = ConfigPreUtil.getBoolean(ExchangeCardActivity.this, "is_autosave_contectcard", false);
                if (isAutosave) {
                    uploadRex(uuid, DATA_AUTO_SAVE, "1", null);
                }
            }

            @Override
            public void error() {
                boolean isAutosave = ConfigPreUtil.getBoolean(ExchangeCardActivity.this, "is_autosave_contectcard", false);
                if (isAutosave) {
                    uploadRex(uuid, DATA_AUTO_SAVE, "1", null);
                }
            }
        });
    }

    /**
     * 记录并上传名片的Rex
     *
     * @param uuid
     * @param data
     * @param opt  数据转换处理
     */
    public void uploadRex(String uuid, String data, String opt, final RemarkUtil.RemarkExCallback callback) {
        // The remark gets a fresh id, the card uuid and a timestamp in whole seconds, for example
        // 12345678 ms gives "12345"; it is stored locally before the upload starts.
        RemarkEx rex = new RemarkEx(CommonUtil.uuid(), uuid, new Date().getTime() / 1000 + "", data);
        multithreadingDao.addRemarkEx(rex);
        RemarkUtil rexUtil = RemarkUtil.getInstance();
        rexUtil.setContext(this);
        // Wraps the caller's callback so a null callback, as dealRex passes for the second remark,
        // is allowed.
        rexUtil.uploadRemarkEx(this, rex, opt, new RemarkUtil.RemarkExCallback() {
            @Override
            public void success() {
                if (callback != null) {
                    callback.success();
                }
            }

            @Override
            public void fail() {
                if (callback != null) {
                    callback.fail();
                }
            }

            @Override
            public void error() {
                if (callback != null) {
                    callback.error();
                }
            }
        });
    }

    /**
     * 根据uuid找到名片处理成base64字符串
     *
     * @param uuid
     * @return
     */
    public String getCardHoldersJsons(String uuid) {
        // Uses new DAOs rather than multithreadingDao, and needs a holder for the uuid since its
        // id is read without a null check.
        CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
        CardHolder card = cardHolderDao.getCardHolderByUuid(uuid);
        List<JSONObject> carditem = new ArrayList<JSONObject>();
        List<CardHolderItem> mycarditems = cardHolderItemDao.getAllCardHolderItem(card.getId());
        for (CardHolderItem mycarditem : mycarditems) {
            int type = mycarditem.getType();
            String field = mycarditem.getTypedescription();
            String field_value = mycarditem.getValue();
            JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
            carditem.add(json);
        }
        String json = JsonUtils.createExchangeCardHolderGson(card, carditem);
        // The card JSON is turned into bytes with the platform default charset and then
        // Base64-encoded; tempSync puts the result in the data field of the sync record.
        String base64Json = SecurityCoder.base64Encoder(json.getBytes());
        return base64Json;
    }
}
