/*
 * Parses vCard text with cardme's VCardEngine in RFC2426 mode and maps its properties to typed
 * items of either a MyCard or a CardHolder. Both parse methods follow the same steps. They fill
 * fixed defaults (owner uid, a new uuid, last update in seconds, version 1, background "m13",
 * style "1"), then add items in the order name, phones, emails, org, addresses, urls, title. They
 * return null when no item was added. createMyCardItem and createCardHolderItem build each item
 * and take its label from switchDes.
 */
package com.telvano.contactcard.utils.vcard;

import android.content.Context;

import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.utils.CommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sourceforge.cardme.engine.VCardEngine;
import net.sourceforge.cardme.io.CompatibilityMode;
import net.sourceforge.cardme.vcard.VCard;
import net.sourceforge.cardme.vcard.exceptions.VCardParseException;
import net.sourceforge.cardme.vcard.types.AdrType;
import net.sourceforge.cardme.vcard.types.EmailType;
import net.sourceforge.cardme.vcard.types.FNType;
import net.sourceforge.cardme.vcard.types.NType;
import net.sourceforge.cardme.vcard.types.OrgType;
import net.sourceforge.cardme.vcard.types.TelType;
import net.sourceforge.cardme.vcard.types.TitleType;
import net.sourceforge.cardme.vcard.types.UrlType;

/**
 * Stateless static helpers; the two parse methods repeat the same mapping, so a change to one must
 * be matched in the other.
 */
public class VCardUtils {
    /**
     * 将vcard解析为MyCard，没有任何条目时返回null
     */
    public static MyCard parseVCardByMyCard(Context context, String text) throws IOException, VCardParseException {
        MyCard mycard = new MyCard();
        ArrayList<MyCardItem> mycarditems = new ArrayList<>();
        // A new engine is built for each call, and a parse error from cardme reaches the caller as
        // VCardParseException or IOException.
        VCardEngine engine = new VCardEngine(CompatibilityMode.RFC2426);
        VCard vcard = engine.parse(text);

        String uid = CommonUtil.getUserUid(context);
        mycard.setOwner(uid);
        mycard.setUuid(CommonUtil.uuid());
        // Last update is stored in seconds: the millisecond time is divided by 1000 and truncated,
        // e.g. 1500 ms gives 1.
        long lastupdate = new Date().getTime();
        mycard.setLastupdate(lastupdate / 1000);
        int version = 1;
        mycard.setVersion(version);
        mycard.setHeadimgurl("");
        mycard.setBackgroundurl("m13");
        mycard.setYzxurl("");
        mycard.setCardstyleid("1");
        // FN wins when present. N is read only when FN is absent, and then only its family name is
        // kept, e.g. N:Smith;Ann gives "Smith".
        FNType fn = vcard.getFN();
        if (fn != null) {
            // 姓名
            mycarditems.add(createMyCardItem(1, fn.getFormattedName()));
        } else {
            NType n = vcard.getN();
            if (n != null) {
                // 姓名
                mycarditems.add(createMyCardItem(1, n.getFamilyName()));
            }
        }
        List<TelType> tels = vcard.getTels();
        if (tels != null) {
            if (tels.size() != 0) {
                // The phone's position picks the type: the first is 3, the second is 4 and every
                // later one is 3 again, so three numbers give types 3, 4, 3.
                for (int i = 0; i < tels.size(); i++) {
                    if (i == 0) {
                        // 手机
                        mycarditems.add(createMyCardItem(3, tels.get(i).getTelephone()));
                    } else if (i == 1) {
                        // 电话
                        mycarditems.add(createMyCardItem(4, tels.get(i).getTelephone()));
                    } else {
                        // 默认手机
                        mycarditems.add(createMyCardItem(3, tels.get(i).getTelephone()));
                    }
                }
            }
        }
        List<EmailType> emails = vcard.getEmails();
        if (emails != null) {
            // Every email becomes its own type 6 item, in the order the vCard lists them.
            for (int i = 0; i < emails.size(); i++) {
                // 邮箱
                mycarditems.add(createMyCardItem(6, emails.get(i).getEmail()));
            }
        }

        OrgType org = vcard.getOrg();
        if (org != null) {
            // 单位
            mycarditems.add(createMyCardItem(7, org.getOrgName()));
        }
        List<AdrType> adrs = vcard.getAdrs();
        if (adrs != null) {
            for (int i = 0; i < adrs.size(); i++) {
                // 地址
                mycarditems.add(createMyCardItem(9, adrs.get(i).getStreetAddress()));
            }
        }

        List<UrlType> urls = vcard.getUrls();
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++) {
                // 网址
                mycarditems.add(createMyCardItem(11, urls.get(i).getRawUrl()));
            }
        }
        TitleType title = vcard.getTitle();
        if (title != null) {
            // 职位
            mycarditems.add(createMyCardItem(13, title.getTitle()));
        }
        mycard.setCarditem(mycarditems);
        // The card is returned as null whenever no item was found, even though its defaults were
        // already set, so callers must handle a null result.
        if (mycarditems.size() == 0) {
            mycard = null;
        }
        return mycard;
    }

    /**
     * 将vcard解析为CardHolder，没有任何条目时返回null
     */
    public static CardHolder parseVCardByCardHolder(Context context, String text) throws IOException, VCardParseException {
        // Same mapping and defaults as parseVCardByMyCard, but it builds a CardHolder with
        // CardHolderItem entries.
        CardHolder cardholder = new CardHolder();
        ArrayList<CardHolderItem> carditems = new ArrayList<>();
        VCardEngine engine = new VCardEngine(CompatibilityMode.RFC2426);
        VCard vcard = engine.parse(text);

        String uid = CommonUtil.getUserUid(context);
        cardholder.setOwner(uid);
        cardholder.setUuid(CommonUtil.uuid());
        long lastupdate = new Date().getTime();
        cardholder.setLastupdate(lastupdate / 1000);
        int version = 1;
        cardholder.setVersion(version);
        cardholder.setHeadimgurl("");
        cardholder.setBackgroundurl("m13");
        cardholder.setYzxurl("");
        cardholder.setCardstyleid("1");
        FNType fn = vcard.getFN();
        if (fn != null) {
            // 姓名
            carditems.add(createCardHolderItem(1, fn.getFormattedName()));
        } else {
            NType n = vcard.getN();
            if (n != null) {
                // 姓名
                carditems.add(createCardHolderItem(1, n.getFamilyName()));
            }
        }
        List<TelType> tels = vcard.getTels();
        // Same position rule as in parseVCardByMyCard: the first phone is type 3, the second type
        // 4, later ones type 3.
        if (tels != null) {
            if (tels.size() != 0) {
                for (int i = 0; i < tels.size(); i++) {
                    if (i == 0) {
                        // 手机
                        carditems.add(createCardHolderItem(3, tels.get(i).getTelephone()));
                    } else if (i == 1) {
                        // 电话
                        carditems.add(createCardHolderItem(4, tels.get(i).getTelephone()));
                    } else {
                        // 默认手机
                        carditems.add(createCardHolderItem(3, tels.get(i).getTelephone()));
                    }
                }
            }
        }
        List<EmailType> emails = vcard.getEmails();
        if (emails != null) {
            for (int i = 0; i < emails.size(); i++) {
                // 邮箱
                carditems.add(createCardHolderItem(6, emails.get(i).getEmail()));
            }
        }

        OrgType org = vcard.getOrg();
        if (org != null) {
            // 单位
            carditems.add(createCardHolderItem(7, org.getOrgName()));
        }
        List<AdrType> adrs = vcard.getAdrs();
        if (adrs != null) {
            for (int i = 0; i < adrs.size(); i++) {
                // 地址
                carditems.add(createCardHolderItem(9, adrs.get(i).getStreetAddress()));
            }
        }

        List<UrlType> urls = vcard.getUrls();
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++) {
                // 网址
                carditems.add(createCardHolderItem(11, urls.get(i).getRawUrl()));
            }
        }
        TitleType title = vcard.getTitle();
        if (title != null) {
            // 职位
            carditems.add(createCardHolderItem(13, title.getTitle()));
        }
        cardholder.setCarditems(carditems);
        // As with MyCard, an empty item list turns the result into null.
        if (carditems.size() == 0) {
            cardholder = null;
        }
        return cardholder;
    }

    /**
     * The item gets its type, the label switchDes gives for that type and the value exactly as
     * passed.
     */
    private static MyCardItem createMyCardItem(int type, String value) {
        MyCardItem mycarditem = new MyCardItem();
        mycarditem.setType(type);
        String typedescription = switchDes(type);
        mycarditem.setTypedescription(typedescription);
        mycarditem.setValue(value);
        return mycarditem;
    }

    /**
     * Mirrors createMyCardItem for CardHolderItem, so both card kinds carry identical type ids and
     * labels.
     */
    private static CardHolderItem createCardHolderItem(int type, String value) {
        CardHolderItem cardholderitem = new CardHolderItem();
        cardholderitem.setType(type);
        String typedescription = switchDes(type);
        cardholderitem.setTypedescription(typedescription);
        cardholderitem.setValue(value);
        return cardholderitem;
    }

    /**
     * Maps the type ids used by the parse methods to their labels; any other id, e.g. 2, falls
     * through with no default and yields "".
     */
    private static String switchDes(int type) {
        String typedescription = "";
        switch (type) {
            case 1:
                // 姓名
                typedescription = "姓名";
                break;
            case 3:
                // 手机
                typedescription = "手机";
                break;
            case 4:
                // 电话
                typedescription = "电话";
                break;
            case 6:
                // 邮箱
                typedescription = "邮箱";
                break;
            case 7:
                // 单位
                typedescription = "单位";
                break;
            case 9:
                // 地址
                typedescription = "地址";
                break;
            case 11:
                // 网址
                typedescription = "网址";
                break;
            case 13:
                // 职位
                typedescription = "职位";
                break;
        }
        return typedescription;
    }
}
