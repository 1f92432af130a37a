/*
 * Lets the user pick one of their own cards and send it to an 11-digit phone number. A tap on the
 * next button checks the entry, the chosen card and the XMPP login, then shows a progress dialog.
 * After a short delay and an SMS permission check it calls getShareUrl. That method uploads the
 * card to the server as base64 JSON; on success, sendToNumber pushes the card over XMPP and an SMS
 * compose screen opens with the returned share link. The sweetDialog field is shared by every
 * step: it is created at the start, and each ending path cancels it and sets it to null.
 */
package com.telvano.contactcard.ui.exchange;

import android.Manifest;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.bean.MyItemCardGson;
import com.telvano.contactcard.bean.bean_v2.req.SetWxCardShareV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.dao.MyCardItemDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.global.UrlConstants;
import com.telvano.contactcard.holder.MyCardsHolder;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.evenmore.base.EvenMoreBaseActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.M2TextWatcher;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.utils.permission.RxPermissionUtil;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;
import com.telvano.contactcard.view.dialog.SweetAlertDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class SendToNumberActivity extends EvenMoreBaseActivity implements
        MyCardsHolder.MyCardChangeListener {

    private View view;
    private FrameLayout flMyCards;
    private SQLiteDatabase db;
    private MyCardsHolder myCardsHolder;
    private FrameLayout flReceivers;

    private EditText et_phone;
    private Button btn_phone_number_next_next_step;

    /**
     * Last non-null card reported by the card holder. It stays null until the first callback, and
     * the send button will not proceed while it is null.
     */
    private MyCard currentMyCard;

    /**
     * Progress dialog for one send. While it is non-null, a new tap on the button does not start
     * another send.
     */
    private SweetAlertDialog sweetDialog;
    /**
     * Created with the activity and used to delay the start of the send by 500 ms.
     */
    private Handler handler = new Handler();
    private int maxCount = 11;// 手机号位数
    /**
     * Set by sendToNumber and read afterwards for the SMS text, so it holds the name from the card
     * most recently sent.
     */
    private String nickname;
    private RelativeLayout rl_delete;


    @Override
    public String setTitle() {
        return "发至号码";
    }


    @Override
    public View onCreateFrameLayoutView() {
        view = View.inflate(this, R.layout.activity_remote_update, null);
        flMyCards = (FrameLayout) view.findViewById(R.id.fl_mycards);

        MyCardsDao myCardsDao = DaoFactory.createDao(MyCardsDao.class);
        // Highest valid card index. With 3 saved cards this is 2, so a requested currentItem of 5
        // falls back to 0, while 2 is kept as it is.
        int myCardsCount = myCardsDao.getCountByMyCard() - 1;
        int currentItem = getIntent().getIntExtra("currentItem", 0);
        if (currentItem > myCardsCount) {
            currentItem = 0;
            myCardsHolder = new MyCardsHolder(this, this, false, null, currentItem);
        } else {
            myCardsHolder = new MyCardsHolder(this, this, false, null, currentItem);
        }

        flMyCards.addView(myCardsHolder.getConvertView());

        // 收发人
        flReceivers = (FrameLayout) view.findViewById(R.id.fl_receivers);
        // The phone-entry layout is inflated on its own and placed in the receivers frame,
        // separate from the card pager frame.
        View v = View.inflate(this, R.layout.activity_send_to_number, null);
         et_phone = (EditText) v.findViewById(R.id.et_phone);
         btn_phone_number_next_next_step =(Button) v.findViewById(R.id.btn_phone_number_next_next_step);
         rl_delete=(RelativeLayout) v.findViewById(R.id.rl_delete);
        et_phone.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Both the button and the delete area send their clicks to onClick below.
        btn_phone_number_next_next_step.setOnClickListener(this);
        rl_delete.setVisibility(View.VISIBLE);
        rl_delete.setOnClickListener(this);

        flReceivers.addView(v);

        et_phone.addTextChangedListener(new M2TextWatcher(et_phone,
                maxCount, btn_phone_number_next_next_step));

        return view;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


    }



    @Override
    public void onInited() {


    }


    @Override
    public void onBack() {
        finish();
    }


    @Override
    public void onMyCardsChanged(MyCard currentMyCard, int position) {
        // A null card is ignored, so the previous selection stays in effect.
        if (currentMyCard != null) {
            this.currentMyCard = currentMyCard;
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_phone_number_next_next_step:

                String etStr = et_phone.getText().toString();
                if (TextUtils.isEmpty(etStr)) {
                    ToastUtils.show("手机号码不能为空");
                    return;
                }
                // Checks run in this order: non-empty text, a selected card, exactly 11
                // characters, an authenticated XMPP connection. An entry of any other length does
                // nothing and shows no message.
                if (currentMyCard != null) {
                    if (etStr.length() == 11) {

                        if (XMPPHelper.getInstance().getConnectionStatus() != XMPPHelper.ConnectionStatus.AUTHENTICATED) {
                            ToastUtils.show("网络连接异常");
                            return;
                        }
                        // The dialog doubles as a busy flag. It is created and shown here, and
                        // every ending path cancels it and sets it back to null.
                        if (sweetDialog == null) {
                            sweetDialog = new SweetAlertDialog(this);
                            sweetDialog.setTitleText("发送中...");
                            sweetDialog.show();
                            // After 500 ms the runnable reads the currentMyCard field as it is at
                            // that moment, not as it was at the tap.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The SEND_SMS runtime permission is requested only on API 23
                                    // and later; older versions go straight to getShareUrl.
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        RxPermissionUtil
                                                .getInstance()
                                                .setActivity(
                                                        SendToNumberActivity.this)
                                                .requestPermission(
                                                        new RxPermissionUtil.PermissionEnd() {
                                                            @Override
                                                            public void reqSuccess() {
                                                                // 权限申请成功
                                                                // 获取连接的URL

                                                                getShareUrl(currentMyCard);

                                                            }

                                                            @Override
                                                            public void reqFail() {
                                                                // 权限申请失败
                                                                ToastUtils.show("短信权限已被禁止！");
                                                                // Without the permission the send stops here, and
                                                                // the dialog is cleared so a later tap can start
                                                                // again.
                                                                if (sweetDialog != null) {
                                                                    sweetDialog.cancel();
                                                                    sweetDialog = null;
                                                                }
                                                            }
                                                        },
                                                        Manifest.permission.SEND_SMS);
                                    } else {
                                        getShareUrl(currentMyCard);
                                    }
                                }
                            }, 500);
                        }
                    }

                } else {
                    ToastUtils.show("请先选定一张名片");
                    return;
                }
                break;

            case R.id.rl_delete:
                et_phone.setText("");
                break;
        }
    }

    /**
     * Builds the XMPP payload for the current card and sends it to the remote exchange address.
     * The caller passes the number with an 86 prefix, so an 11-digit entry becomes a 13-character
     * touser.
     */
    private void sendToNumber(String phone) {

        try {
            // The first card item's value is stored URL-encoded and is decoded as UTF-8 for the
            // nickname. If decoding throws, nickname keeps its previous value.
            nickname = URLDecoder.decode(currentMyCard.getCarditem()
                    .get(0).getValue(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // The card and its item list are combined into one object, which is nested under the
        // "card" key below.
        JSONObject exchangeJson = JsonUtils.createExchangeGson2(
                currentMyCard,
                JsonUtils.createCardItemListGson(currentMyCard.getCarditem()));
        // 昵称(nickname), 头像(headurl), 名片(card)

        JSONObject json = new JSONObject();
        try {
            LogUtil.i("~~~fromuser2 = " + XMPPHelper.getInstance().getUsername());
            json.put("nickname", nickname);
            json.put("headurl", currentMyCard.getHeadimgurl());
            // Both the sender and the receiver are lowercased before sending.
            json.put("fromuser", XMPPHelper.getInstance().getUsername()
                    .toLowerCase());// 就是用户自己,发件人号码(fromuser),
            json.put("touser", phone.toLowerCase());
            json.put("card", exchangeJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message message = new Message();
        message.setBody(json.toString());
        Log.i("josn",json.toString()+"");
        message.setSubject("109");

        XMPPHelper.getInstance()
                .getXMPPBinder()
                .sendMessage(UrlConstants.JID_REMOTECARD_EXCHANGE,
                        message);

    }

    /**
     * Uploads the card and, on server error code 1, sends it and opens the SMS composer. With no
     * network a toast is shown, with an empty uid the method ends silently, and a request failure
     * shows a toast. Each of these paths cancels the dialog.
     */
    public void getShareUrl(MyCard currentMyCard) {
        // The card is reread from the database by uuid so the upload carries its stored items, and
        // the JSON is then base64 encoded.
        String json = getMyCardJson(currentMyCard.getUuid());
        String base64Json = SecurityCoder.base64Encoder(json.getBytes());// 加密base64
        if (!CommonUtil.isNetConnected(this)) {
            ToastUtils.show("当前没有网络");
            if (sweetDialog != null) {
                sweetDialog.cancel();
                sweetDialog = null;
            }
        } else {
            String uid = CommonUtil.getUserUid(this);
            if (!TextUtils.isEmpty(uid)) {
                /**
                 * 到服务器 保存该记录
                 */
                SetWxCardShareV2 setWxCardShareV2 = new SetWxCardShareV2(
                        "10000", uid, currentMyCard.getUuid(), base64Json,
                        CommonUtil.systemTime());
                HttpUtilsV2.getInstance().yzcApiReq(SendToNumberActivity.this,
                        "https://cards.example/mobile/card/setWxCardSharev2", setWxCardShareV2,
                        new HttpUtilsV2.HttpCallBack() {

                            @Override
                            public void onSuccess(
                                    ResponseInfoV2 mPostBasic) {

                                // Only error code 1 counts as success. Any other code falls
                                // through to the dialog cleanup with no message.
                                if (mPostBasic.getErrorcode() == 1) {
                                    // 得到encodeURIUrl
                                    String url = "https://cards.example"
                                            + mPostBasic.getWxshareurl();


                                    // sendToNumber must run before the SMS intent is built,
                                    // because it sets nickname, which begins the SMS text.
                                    try {

                                        // 底层发名片
                                        sendToNumber("86" + et_phone.getText().toString());
                                        ToastUtils.show("已发送");

                                        // SENDTO with an smsto: URI opens a compose screen
                                        // addressed to the number as entered, without the 86
                                        // prefix. The catch turns a failed launch into the no-SMS
                                        // toast.
                                        Intent intent = new Intent(
                                                "android.intent.action.SENDTO", Uri
                                                .parse("smsto:" + et_phone.getText().toString()));
                                        intent.putExtra("sms_body", nickname
                                                + "向你发送一张名片,查看请点击 " + url);
                                        startActivity(intent);

                                    } catch (Exception e) {
                                        ToastUtils.show("你的设备没有发送短信功能");
                                    }
                                }
                                // The dialog is cleared whatever the error code.
                                if (sweetDialog != null) {
                                    sweetDialog.cancel();
                                    sweetDialog = null;
                                }
                            }

                            @Override
                            public void onFailure(int statusCode) {
                                ToastUtils.show("服务器错误或网络不给力");
                                if (sweetDialog != null) {
                                    sweetDialog.cancel();
                                    sweetDialog = null;
                                }
                            }
                        });
            } else if (sweetDialog != null) {
                // An empty uid skips the request and only clears the dialog.
                sweetDialog.cancel();
                sweetDialog = null;
            }
        }
    }

    /**
     * Reads the stored card by uuid and its items by the card's row id. Each item is mapped, in
     * DAO order, to a (type, description, value) entry, and the card and list are serialized with
     * HTML escaping turned off.
     */
    private String getMyCardJson(String Uuid) {
        /** 获取底部Item数据 **/
        MyCardsDao myCardsDao = DaoFactory.createDao(MyCardsDao.class);
        MyCardItemDao mCardItemDao = DaoFactory.createDao(MyCardItemDao.class);
        MyCard card = myCardsDao.getCardByUuid(Uuid);
        int cardId = card.getId();
        List<MyCardItem> myCardItems = mCardItemDao.getAllMyCardItem(cardId);

        List<MyItemCardGson> carditem = new LinkedList<MyItemCardGson>();
        for (MyCardItem myCardItem : myCardItems) {
            int type = myCardItem.getType();
            String field = myCardItem
                    .getTypedescription();
            String field_value = myCardItem
                    .getValue();
            MyItemCardGson item = new MyItemCardGson(type, field,
                    field_value);
            carditem.add(item);
        }

        String json = JsonUtils.createMyCardGsonByDisableHtmlEscaping(
                card, carditem);
        return json;

    }


}
