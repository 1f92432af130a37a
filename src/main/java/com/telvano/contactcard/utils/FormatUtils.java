package com.telvano.contactcard.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * FormatUtils 格式化名片对象
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class FormatUtils {
    // N separates header fields, R separates items and T separates the three parts of an item.
    private static final String N="\n";
    private static final String R="\r";
    private static final String T="\t";

    // Null or empty header strings are written as "" so all eight header positions are present;
    // item strings are not normalised, so a null description or value is written as "null".
    public static String formatCard(MyCard mc) {
        StringBuffer sb = new StringBuffer();
        String owner = mc.getOwner();
        owner = isEmpty(owner);
        String uuid = mc.getUuid();
        uuid = isEmpty(uuid);
        long lastupdate = mc.getlastupdate();
        int version = mc.getVersion();
        String headimgurl = mc.getHeadimgurl();
        headimgurl = isEmpty(headimgurl);
        String backgroundurl = mc.getBackgroundurl();
        backgroundurl = isEmpty(backgroundurl);
        String yzxurl = mc.getYzxurl();
        yzxurl = isEmpty(yzxurl);
        String cardstyleid = mc.getCardstyleid();
        cardstyleid = isEmpty(cardstyleid);

        String mycardStr = "qrcard://"+owner+N+uuid+N+lastupdate+N+version+N+headimgurl+N+backgroundurl+N+yzxurl+N+cardstyleid+N;

        sb.append(mycardStr);

        List items = mc.getCarditem();
        for (int i = 0; i < items.size(); i++) {
            MyCardItem item = (MyCardItem) items.get(i);
            int type = item.getType();
            String description = item.getTypedescription();
            String value = item.getValue();
            // The last item gets no trailing R, so items (1,"mobile","123") and (2,"mail","x")
            // give "1\tmobile\t123\r2\tmail\tx"; parsing relies on descriptions and values
            // containing no tab, carriage return or newline.
            sb.append(i==items.size()-1?(type + T + description + T + value):(type + T + description + T + value + R));
        }
        return sb.toString();
    }

    public static MyCard parseMyCard(Context context, String str) {
        MyCard myCard = new MyCard();

        // String.split drops trailing empty parts: a card with no items ends in N and yields 8
        // parts, so fieldAt(ns, 8) returns "" and the item list stays empty.
        String[] ns = str.split(N);

        String owner = fieldAt(ns, 0);
        // An empty owner falls back to CommonUtil.getUserUid(context), and an empty uuid below to
        // a new CommonUtil.uuid().
        if (!TextUtils.isEmpty(owner)) {
            myCard.setOwner(owner);
        } else {
            String uid = CommonUtil.getUserUid(context);
            myCard.setOwner(uid);
        }
        String uuid = fieldAt(ns, 1);
        if (!TextUtils.isEmpty(uuid)) {
            myCard.setUuid(uuid);
        } else {
            myCard.setUuid(CommonUtil.uuid());
        }
        // A missing, unparsable or zero timestamp is replaced by the current time in seconds, e.g.
        // 5,000 ms becomes 5.
        if (!TextUtils.isEmpty(fieldAt(ns, 2))) {
            try {
                long lastupdate = Long.parseLong(fieldAt(ns, 2));

                if (lastupdate!=0) {
                    myCard.setLastupdate(lastupdate);
                } else {
                    myCard.setLastupdate(new Date().getTime() / 1000);
                }
            } catch (Exception e) {
                myCard.setLastupdate(new Date().getTime() / 1000);
            }
        } else {
            myCard.setLastupdate(new Date().getTime() / 1000);
        }
        if (!TextUtils.isEmpty(fieldAt(ns, 3))) {
            try {
                int version = Integer.parseInt(fieldAt(ns, 3));

                myCard.setVersion(version);
            } catch (Exception e) {
                myCard.setVersion(1);
            }
        } else {
            myCard.setVersion(1);
        }
        String headimgurl = fieldAt(ns, 4);
        myCard.setHeadimgurl(headimgurl);
        String backgroundurl = fieldAt(ns, 5);
        myCard.setBackgroundurl(backgroundurl);
        String yzxurl = fieldAt(ns, 6);
        myCard.setYzxurl(yzxurl);
        String cardstyleid = fieldAt(ns, 7);
        myCard.setCardstyleid(cardstyleid);
        String carditems = fieldAt(ns, 8);
        List<MyCardItem> myCardItems = new ArrayList<MyCardItem>();
        // An empty item field splits to [""], whose type fails to parse, so the card gets an empty
        // list rather than an error.
        String[] rs = carditems.split(R);
        for (String r : rs) {
            String[] ts = r.split(T);
            int type;
            try {
                // An item whose type is not an integer is skipped instead of failing the whole
                // parse.
                type = Integer.parseInt(fieldAt(ts, 0));
            } catch (NumberFormatException e) {
                continue;
            }
            String description = fieldAt(ts, 1);

            String value = "";
            // value is taken only when there are exactly three parts; "1\tmobile\t" splits to two
            // parts because the trailing empty is dropped, giving value "".
            if (ts.length == 3) {
                value = ts[2];
            }
            MyCardItem myCardItem = new MyCardItem();
            myCardItem.setType(type);
            myCardItem.setTypedescription(description);
            myCardItem.setValue(value);
            myCardItems.add(myCardItem);
        }
        myCard.setCarditem(myCardItems);
        return myCard;
    }

    // Unlike parseMyCard, an empty owner or uuid stays empty and a timestamp of 0 is kept. Only
    // text that fails to parse as a number, including an empty field, falls back to the current
    // time in seconds or to version 1.
    public static CardHolder parseCardHolder(String str){
        CardHolder ch = new CardHolder();

        String[] ns = str.split(N);

        String owner = fieldAt(ns, 0);
        ch.setOwner(owner);
        String uuid = fieldAt(ns, 1);
        ch.setUuid(uuid);
        long lastupdate;
        try {
            lastupdate = Long.parseLong(fieldAt(ns, 2));
        } catch (NumberFormatException e) {
            lastupdate = new Date().getTime() / 1000;
        }
        ch.setLastupdate(lastupdate);
        int version;
        try {
            version = Integer.parseInt(fieldAt(ns, 3));
        } catch (NumberFormatException e) {
            version = 1;
        }
        ch.setVersion(version);
        String headimgurl = fieldAt(ns, 4);
        ch.setHeadimgurl(headimgurl);
        String backgroundurl = fieldAt(ns, 5);
        ch.setBackgroundurl(backgroundurl);
        String yzxurl = fieldAt(ns, 6);
        ch.setYzxurl(yzxurl);
        String cardstyleid = fieldAt(ns, 7);
        ch.setCardstyleid(cardstyleid);
        String carditems = fieldAt(ns, 8);
        ArrayList<CardHolderItem> cardHolderItems = new ArrayList<CardHolderItem>();
        String[] rs = carditems.split(R);
        for (String r : rs) {
            String[] ts = r.split(T);
            int type;
            try {
                type = Integer.parseInt(fieldAt(ts, 0));
            } catch (NumberFormatException e) {
                continue;
            }
            String description = fieldAt(ts, 1);

            String value = "";
            if (ts.length == 3) {
                value = ts[2];
            }
            CardHolderItem cardHolderItem = new CardHolderItem();
            cardHolderItem.setType(type);
            cardHolderItem.setTypedescription(description);
            cardHolderItem.setValue(value);
            cardHolderItems.add(cardHolderItem);
        }
        ch.setCarditems(cardHolderItems);



        return ch;
    }

    // Maps null to "" so string concatenation in formatCard never writes "null" for a header
    // field.
    private static String isEmpty(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    // Guards every positional read, since short input yields fewer parts than the nine positions
    // read.
    private static String fieldAt(String[] fields, int index) {
        return index < fields.length ? fields[index] : "";
    }

    // Reads the "autologin" store, the same one ConfigPreUtil.getAccount reads, with "" as
    // default.
    private static String getAccount(Context context, String type) {
        SharedPreferences sp = context.getSharedPreferences("autologin", Context.MODE_PRIVATE);
        return sp.getString(type, "");
    }



}
