/*
 * Sends card exchange, location reporting and passphrase exchange messages over XMPP. Each method
 * puts a JSON body, either passed in or built by JsonUtils, into a Smack Message whose subject
 * string names the kind, then sends it through the XMPPHelper singleton. When that singleton is
 * null, a toast is shown instead. The location methods read coordinates from MApplication's static
 * fields at call time, and only the card request also records the receiver in the database.
 */
package com.telvano.contactcard.utils;

import android.content.Context;

import com.telvano.contactcard.bean.MyCardReceiver;
import com.telvano.contactcard.dao.MyCardReceiversDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.main.MApplication;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;

import org.jivesoftware.smack.packet.Message;

/**
 * 名片交换请求等,转为一段json通过XMPP消息发送
 */
public class XmppRequestUtils {
    /**
     * 名片交换请求
     */
    public static void sendCardRequest(Context context, String json, final String toJid, final String toNickname, final int cardId) {
        Message message = new Message();
        // Each method uses its own subject value (100, 101, 103, 105, 106, 108); since the body is
        // plain JSON, the subject is what separates the message kinds.
        message.setSubject("100");
        message.setBody(json);
        XMPPHelper instance = XMPPHelper.getInstance();
        if (instance != null) {
            LogUtil.i("~~~sendCardRequest 100: success");
            LogUtil.i("~~~sendCardRequest 100: json = " + json);
            LogUtil.i("~~~sendCardRequest 100: toJid = " + toJid);
            LogUtil.i("~~~sendCardRequest 100: toNickname = " + toNickname);
            LogUtil.i("~~~sendCardRequest 100: cardId = " + cardId);
            instance.sendMessage(toJid, message);
        } else {
            ToastUtils.show("~~~上报经纬度请求消息失败");
        }
        // The receiver row is saved on a thread from ThreadManager's short pool, which keeps the
        // database write off the caller's thread; it is saved whether or not the message was sent.
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {

            @Override
            public void run() {
                MyCardReceiversDao dao = DaoFactory.createDao(MyCardReceiversDao.class);
                // toJid, toNickname and cardId are declared final so this anonymous Runnable can
                // capture them.
                dao.addReceiver(new MyCardReceiver(toJid, toNickname, cardId));
            }

        });
    }

    /**
     * 交换名片响应
     */
    public static void sendCardResponse(Context context, String json, String to) {
        Message message = new Message();
        message.setSubject("101");
        message.setBody(json);
        XMPPHelper instance = XMPPHelper.getInstance();
        if (instance != null) {
            instance.sendMessage(to, message);
        } else {
            ToastUtils.show("上报经纬度请求消息失败");
        }
    }

    /**
     * 发送上报经纬度请求
     *
     * @param context  上下文
     * @param to       收息人jid
     * @param nickname 昵称
     * @param headurl  头像
     * @param uuid     名片uuid
     */
    public static void appearLongitudeAndLatitudeRequest(Context context, String to, int isrecv, String nickname, String headurl, String uuid
            , int direct) {
        // The coordinates are whatever MApplication's static fields hold at this moment; no new
        // location is requested here.
        double latitude = MApplication.latitude;
        double longitude = MApplication.longitude;
        // This JSON builder takes longitude before latitude.
        String json = JsonUtils.appearLongitudeAndLatitudeRequestInfoJson(longitude, latitude, direct, nickname, headurl, isrecv, uuid);
        LogUtil.i("@@@上报经纬度:json = " + json);
        Message message = new Message();
        message.setSubject("103");
        message.setBody(json);
        XMPPHelper instance = XMPPHelper.getInstance();
        if (instance != null) {
            instance.sendMessage(to, message);
        } else {
            ToastUtils.show("上报经纬度请求消息失败");
        }
    }

    /**
     * 停止上报经纬度通知
     *
     * @param context  上下文
     * @param to       收息人Jid
     * @param uuid     名片uuid
     * @param nickname 自己的昵称
     * @param headurl  自己的头像
     */
    public static void appearStopLongitudeAndLatitudeRequest(Context context, String to, int isrecv, String uuid, String nickname, String
            headurl, int direct) {
        double latitude = MApplication.latitude;
        double longitude = MApplication.longitude;
        // This builder's argument order differs from the start request: isrecv and uuid come
        // before nickname, headurl and direct.
        String json = JsonUtils.appearStopLongitudeAndLatitudeRequestInfoJson(longitude, latitude, isrecv, uuid, nickname, headurl, direct);
        LogUtil.i("@@@停止上报经纬度:json = " + json);
        Message message = new Message();
        message.setSubject("105");
        message.setBody(json);
        XMPPHelper instance = XMPPHelper.getInstance();
        if (instance != null) {
            instance.sendMessage(to, message);
        } else {
            ToastUtils.show("上报经纬度请求消息失败");
        }
    }

    /**
     * 口令交换请求
     */
    public static void appearPasswordExchangeRequest(Context context, String to, String password, int isrecv, String nickname, String
            headurl, String uuid) {
        // A passphrase exchange carries no coordinates, only the passphrase and the sender's
        // profile fields.
        String json = JsonUtils.appearPasswordExchangeRequestInfoJson(password, nickname, headurl, isrecv, uuid);
        Message message = new Message();
        message.setSubject("106");
        message.setBody(json);
        XMPPHelper instance = XMPPHelper.getInstance();
        if (instance != null) {
            instance.sendMessage(to, message);
        } else {
            ToastUtils.show("上报经纬度请求消息失败");
        }
    }

    /**
     * 停止口令交换通知
     */
    public static void appearStopPasswordExchangeRequest(Context context, String to, String password, int isrecv, String nickname, String
            headurl, String uuid) {
        // Takes the same inputs as the request, but this builder expects isrecv and uuid before
        // nickname and headurl.
        String s = JsonUtils.appearStopPasswordExchangeRequestInfoJson(password, isrecv, uuid, nickname, headurl);
        Message message = new Message();
        message.setSubject("108");
        message.setBody(s);
        XMPPHelper instance = XMPPHelper.getInstance();
        if (instance != null) {
            instance.sendMessage(to, message);
        } else {
            ToastUtils.show("上报经纬度请求消息失败");
        }
    }
}
