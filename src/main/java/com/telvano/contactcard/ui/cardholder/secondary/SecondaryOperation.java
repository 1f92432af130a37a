/*
 * Lets the user send email or SMS to contact values picked in a SecondaryOperationHolder, with the
 * "titleType" intent extra choosing the action: 1 opens a mail composer, 2 an SMS composer, and 3
 * an SMS composer whose body carries a share link for a stored card. onCreateFrameLayoutView
 * builds the holder from the "cardids" extra, and onComplete reads its selected items and
 * dispatches on the type. For type 3, sendSmsEx checks the XMPP session, shows a progress dialog
 * and after a short delay calls getShareUrl. getShareUrl serialises the card named by the "uuid"
 * extra, Base64-encodes it, posts it to the server and, on success, opens the SMS composer with
 * the returned link. The sweetDialog field doubles as an in-progress marker and is cancelled and
 * cleared when the request finishes or cannot start.
 */
package com.telvano.contactcard.ui.cardholder.secondary;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.bean.MyItemCardGson;
import com.telvano.contactcard.bean.bean_v2.req.SetWxCardShareV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.dao.MyCardItemDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.cardholder.secondary.holder.SecondaryOperationHolder;
import com.telvano.contactcard.ui.exchange.base.ExchangeCardBaseActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;
import com.telvano.contactcard.view.dialog.SweetAlertDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 二级操作
 */
public class SecondaryOperation extends ExchangeCardBaseActivity {

    /**
     * Progress dialog for the type-3 share request; it is non-null while a request is pending, so
     * sendSmsEx ignores repeat taps until it is reset to null.
     */
    private SweetAlertDialog sweetDialog;
    private SecondaryOperationHolder holder;
    /**
     * Bound to the looper of the thread that constructs the activity (the main thread) and used
     * only to delay the share request.
     */
    private Handler handler = new Handler();
    public static boolean isZero = false;

    @Override
    public String setTitle() {
        // Types 2 and 3 both show the SMS title; any other value leaves the title null.
        Intent intent = getIntent();
        int type = intent.getIntExtra("titleType", 0);
        String title = null;
        if (type == 1) {
            title = "发邮箱";
        } else if (type == 2) {
            title = "发短信";
        } else if (type == 3) {
            title = "发短信";
        }

        return title;
    }

    @Override
    public View onCreateFrameLayoutView() {
        Intent intent = getIntent();
        ArrayList<Integer> cardids = intent
                .getIntegerArrayListExtra("cardids");
        int type = intent.getIntExtra("titleType", 0);
        // The holder receives the card ids and the action type, and its view becomes this
        // activity's content frame.
        holder = new SecondaryOperationHolder(this, cardids, type);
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
    public void onComplete() {
        super.onComplete();
        Intent intent = getIntent();
        int type = intent.getIntExtra("titleType", 0);
        // An empty selection never reaches the send methods, which need at least one item because
        // they trim a trailing separator.
        List<String> si = holder.getSelectedItems();
        if (si.size() != 0) {
            if (type == 1) {
                snedEmail(si);
            } else if (type == 2) {
                sendSms(si);
            } else if (type == 3) {
                sendSmsEx(si);
            }
        } else {
            ToastUtils.show( "联系人没有邮件地址，或未选择邮件地址");
        }

    }

    private void sendSmsEx(final List<String> si) {
        try {
            final String uuid = getIntent().getStringExtra("uuid");
            // Type 3 requires an authenticated XMPP session; otherwise only a toast is shown and
            // nothing is sent.
            if (XMPPHelper.getInstance().getConnectionStatus() != XMPPHelper.ConnectionStatus.AUTHENTICATED) {
                ToastUtils.show("网络连接异常");
            } else {
                // A non-null dialog means a share request is already in flight, so this call does
                // nothing.
                if (sweetDialog == null) {
                    sweetDialog = new SweetAlertDialog(this);
                    sweetDialog.setTitleText("发送中...");
                    sweetDialog.show();

                    // The request starts 500 ms later on the handler's thread, after the dialog
                    // has been shown.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            getShareUrl(si, uuid);
                        }
                    }, 500);
                }
            }
        } catch (Exception e) {
            ToastUtils.show("你的设备没有发送短信功能");
        }
    }

    public void getShareUrl(final List<String> si, final String uuid) {
        String json = getMyCardJson(uuid);
        // The card JSON is turned into bytes with the platform default charset and then
        // Base64-encoded for upload.
        String base64Json = SecurityCoder.base64Encoder(json.getBytes());
        // With no network the dialog is dismissed and no request is made.
        if (!CommonUtil.isNetConnected(SecondaryOperation.this)) {
            ToastUtils.show("当前没有网络");
            if (sweetDialog != null) {
                sweetDialog.cancel();
                sweetDialog = null;
            }
        } else {
            String uid = CommonUtil.getUserUid(this);
            // Without a stored user id the request is skipped and the dialog is closed with no
            // message.
            if (!TextUtils.isEmpty(uid)) {
                SetWxCardShareV2 setWxCardShareV2 = new SetWxCardShareV2("10000", uid,
                        uuid, base64Json, CommonUtil.systemTime());


                HttpUtilsV2.getInstance().yzcApiReq(SecondaryOperation.this, "https://app-host.example/mobile/card/setWxCardSharev2", setWxCardShareV2,
                        new HttpUtilsV2.HttpCallBack() {
                            @Override
                            public void onSuccess(ResponseInfoV2 mPostBasic) {
                                // Only error code 1 counts as success; the returned share path is
                                // appended to the host to form the link in the SMS body, and any
                                // other code just closes the dialog.
                                if (mPostBasic.getErrorcode() == 1) {
                                    String url = "https://app-host.example" + mPostBasic.getWxshareurl();
                                    try {
                                        String nickname = getIntent().getStringExtra("nickname");
                                        // The selected numbers are joined with ';' and the
                                        // trailing one is removed, e.g. ["123","456"] gives
                                        // "123;456;", then "smsto:123;456".
                                        StringBuffer sb = new StringBuffer();
                                        for (String str : si) {
                                            sb.append(str + ";");
                                        }
                                        sb.deleteCharAt(sb.length() - 1);
                                        String phones = sb.toString();
                                        Uri smsToUri = Uri.parse("smsto:" + phones);
                                        Intent intent2 = new Intent(Intent.ACTION_SENDTO, smsToUri);
                                        intent2.putExtra(
                                                "sms_body",
                                                nickname
                                                        + "向你发送一张名片,查看请点击 "
                                                        + url);
                                        startActivity(intent2);
                                    } catch (Exception e) {
                                        ToastUtils.show("你的设备没有发送短信功能");
                                    }
                                }
                                // The dialog is dismissed whether or not the code was 1, so a
                                // later tap can start a new request.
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
                sweetDialog.cancel();
                sweetDialog = null;
            }
        }
    }

    /**
     * Opens the SMS composer addressed to all selected numbers with no body, using the same join
     * as the share path; any exception, including a missing SMS app, becomes a toast.
     */
    public void sendSms(List<String> si) {
        try {
            StringBuffer sb = new StringBuffer();
            for (String str : si) {
                sb.append(str + ";");
            }
            sb.deleteCharAt(sb.length() - 1);
            String phones = sb.toString();
            Uri smsToUri = Uri.parse("smsto:" + phones);
            Intent i1 = new Intent(Intent.ACTION_SENDTO, smsToUri);
            startActivity(i1);
        } catch (Exception e) {
            ToastUtils.show("你的设备没有发送短信功能");
        }
    }

    /**
     * Same ';' join as sendSms but into a mailto: URI with fixed subject and text extras; only
     * startActivity is inside the try, so a missing mail app shows the toast.
     */
    public void snedEmail(List<String> si) {
        StringBuffer sb = new StringBuffer();
        for (String str : si) {
            sb.append(str + ";");
        }
        sb.deleteCharAt(sb.length() - 1);
        String email = sb.toString();
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:" + email));
        data.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
        data.putExtra(Intent.EXTRA_TEXT, "这是内容");
        try {
            startActivity(data);
        } catch (Exception e) {
            ToastUtils.show("你的设备没有发送邮件功能");
        }
    }

    /**
     * 获取名片的json串
     */
    private String getMyCardJson(String uuid) {

        MyCardsDao myCardsDao = DaoFactory.createDao(MyCardsDao.class);
        MyCardItemDao mCardItemDao = DaoFactory.createDao(MyCardItemDao.class);

        // The card is found by uuid, then its items are loaded by the card's database id, and each
        // item becomes a (type, description, value) entry that is serialised with the card with
        // HTML escaping disabled.
        MyCard card = myCardsDao.getCardByUuid(uuid);
        int cardId = card.getId();
        List<MyCardItem> myCardItems = mCardItemDao.getAllMyCardItem(cardId);

        List<MyItemCardGson> carditem = new LinkedList<MyItemCardGson>();

        for (MyCardItem myCardItem : myCardItems) {
            int type = myCardItem.getType();
            String field = myCardItem.getTypedescription();
            String field_value = myCardItem.getValue();

            MyItemCardGson item = new MyItemCardGson(type, field, field_value);
            carditem.add(item);
        }

        String json = JsonUtils.createMyCardGsonByDisableHtmlEscaping(card,
                carditem);

        return json;
    }
}
