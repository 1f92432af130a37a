/*
 * Builds and parses the JSON used for contact cards, card items, meeting messages, cloud-show
 * entries and location or passphrase discovery requests. Most of the work uses org.json, and Gson
 * is used where a bean drives the output. Cards are written in two key styles: long keys such as
 * owner and carditem, and single-letter keys from createExchangeGson3. The card readers accept
 * both styles in one object, and the single-letter keys win. Item lists are built first with
 * createCardItemListGson or createCardItemListGson3 and then handed to a card writer; the parse
 * methods turn that output back into MyCard or CardHolder. All members are static and share no
 * mutable state, and the org.json-based parsers turn a JSONException into a null result.
 */
package com.telvano.contactcard.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.bean.MyItemCardGson;
import com.telvano.contactcard.bean.MyItemCardGson2;
import com.telvano.contactcard.bean.PeopleNearby;
import com.telvano.contactcard.bean.UserInfo;
import com.telvano.contactcard.bean.gson.MyCardGsonBean;
import com.telvano.contactcard.bean.meeting.MeetingMsgBody;
import com.telvano.contactcard.bean.yzx.YzxShowBean;
import com.telvano.contactcard.bean.yzx.YzxShowNewBean;
import com.telvano.contactcard.ui.evenmore.yzx.YzxObj;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Prefix added to log lines from this class, including the trailing colon and space, so its
     * entries can be picked out in the log.
     */
    private static final String TAG = JsonUtils.class.getSimpleName() + ": ";

    /**
     * 生成交换名片json字符串
     */
    public static String createExchangeGson(MyCard card, List<JSONObject> carditem) {
        // Writes the card with long key names, and writes the pre-built item objects under
        // carditem only when the list is non-empty. An empty list leaves the key out, so the
        // readers leave the card's items unset. carditem must not be null, because size() is
        // called on it.
        String jsonstring = null;
        JSONObject root = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key instead of storing JSON null, so a
            // getter that returns null simply produces no entry, and the readers skip that field
            // through isNull.
            root.put("owner", card.getOwner());
            root.put("uuid", card.getUuid());
            // The getter is getlastupdate with a lower-case l, but the key is lastupdate, which
            // the long-key readers read back with getInt.
            root.put("lastupdate", card.getlastupdate());
            root.put("version", card.getVersion());
            root.put("headimgurl", card.getHeadimgurl());
            String backgroundurl = card.getBackgroundurl();
            root.put("backgroundurl", backgroundurl);
            root.put("yzxurl", card.getYzxurl());
            root.put("cardstyleid", card.getCardstyleid());
            root.put("reserve1", card.getReserve1());
            root.put("reserve2", card.getReserve2());
            root.put("reserve3", card.getReserve3());
            root.put("reserve4", card.getReserve4());
            if (carditem.size() != 0) {
                // new JSONArray(Collection) wraps each JSONObject as one element, giving an array
                // of objects that the parsers cast back to JSONObject one at a time.
                JSONArray json = new JSONArray(carditem);
                root.put("carditem", json);
            }
        } catch (JSONException e) {
            // A failing put is only printed. The keys added before it are still serialized and
            // returned, so the caller gets a partial card rather than an exception.
            e.printStackTrace();
        }
        jsonstring = root.toString();
        // The whole card JSON is logged at info level on every call.
        LogUtil.i(TAG + jsonstring);
        return jsonstring;
    }

    /**
     * 生成交换名片json对象
     */
    public static JSONObject createExchangeGson2(MyCard card, List<JSONObject> carditem) {
        // Uses the same keys and rules as createExchangeGson but returns the JSONObject itself, so
        // a caller can add keys or nest it before serializing. The string is built only for the
        // log line.
        String jsonstring = null;
        JSONObject root = new JSONObject();
        try {
            root.put("owner", card.getOwner());
            root.put("uuid", card.getUuid());
            root.put("lastupdate", card.getlastupdate());
            root.put("version", card.getVersion());
            root.put("headimgurl", card.getHeadimgurl());
            String backgroundurl = card.getBackgroundurl();
            root.put("backgroundurl", backgroundurl);
            root.put("yzxurl", card.getYzxurl());
            root.put("cardstyleid", card.getCardstyleid());
            root.put("reserve1", card.getReserve1());
            root.put("reserve2", card.getReserve2());
            root.put("reserve3", card.getReserve3());
            root.put("reserve4", card.getReserve4());
            if (carditem.size() != 0) {
                JSONArray json = new JSONArray(carditem);
                root.put("carditem", json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonstring = root.toString();
        LogUtil.i(TAG + jsonstring);
        // The caller receives the same object that was built here, not a copy, so later changes
        // made through it affect anything else holding it.
        return root;
    }

    /**
     * 生成名片的格式化json字符串
     */
    public static String createMyCardGsonByDisableHtmlEscaping(MyCard card, List<MyItemCardGson> carditem) {
        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

        // Unlike the org.json writers, this goes through MyCardGsonBean, so the key names follow
        // that bean's serialization and the items come from the MyItemCardGson list rather than
        // from JSONObjects.
        MyCardGsonBean bean = new MyCardGsonBean();
        bean.setOwner(card.getOwner());
        bean.setUuid(card.getUuid());
        bean.setLastupdate(card.getlastupdate());
        bean.setVerson(card.getVersion());
        bean.setHeadimgurl(card.getHeadimgurl());
        bean.setBackgroundurl(card.getBackgroundurl());
        bean.setYzxurl(card.getYzxurl());
        bean.setCarditem(carditem);
        bean.setCardstyleid(card.getCardstyleid());
        bean.setReserve1(card.getReserve1());
        bean.setReserve2(card.getReserve2());
        bean.setReserve3(card.getReserve3());
        bean.setReserve4(card.getReserve4());

        // The builder does not call serializeNulls, so Gson's default of omitting null fields
        // applies and unset card values produce no key.
        String json = gson.toJson(bean, MyCardGsonBean.class);

        // 解析成JSonElement
        JsonParser parser = new JsonParser();
        // The text is parsed back into a tree and written again with the same Gson instance, so
        // the returned text keeps the pretty printing and the unescaped HTML characters.
        JsonElement je = parser.parse(json.toString());

        // 生成json格式
        String json2 = gson.toJson(je);
        return json2;
    }

    /**
     * 生成名片夹名片的格式化json字符串
     */
    public static String createCardHolderGsonByDisableHtmlEscaping(CardHolder card, List<MyItemCardGson> carditem) {
        // Has the same body as createMyCardGsonByDisableHtmlEscaping but reads from a CardHolder,
        // so saved cards and the user's own card come out in one identical layout.
        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

        MyCardGsonBean bean = new MyCardGsonBean();
        bean.setOwner(card.getOwner());
        bean.setUuid(card.getUuid());
        bean.setLastupdate(card.getlastupdate());
        bean.setVerson(card.getVersion());
        bean.setHeadimgurl(card.getHeadimgurl());
        bean.setBackgroundurl(card.getBackgroundurl());
        bean.setYzxurl(card.getYzxurl());
        bean.setCarditem(carditem);
        bean.setCardstyleid(card.getCardstyleid());
        bean.setReserve1(card.getReserve1());
        bean.setReserve2(card.getReserve2());
        bean.setReserve3(card.getReserve3());
        bean.setReserve4(card.getReserve4());

        String json = gson.toJson(bean, MyCardGsonBean.class);

        // 解析成JSonElement
        JsonParser parser = new JsonParser();
        JsonElement je = parser.parse(json.toString());

        // 生成json格式
        String json2 = gson.toJson(je);
        return json2;
    }

    /**
     * 生成云展示json字符串，yzxObj为空时返回null
     */
    public static String createYzxShowGsonByDisableHtmlEscaping(YzxObj yzxObj, String view, String like, String yzxid, String isnew) {
        // The result stays null when yzxObj is null, so callers must check it before use.
        String json2 = null;

        if (yzxObj != null) {
            // There is no pretty printing here, so the output is a single compact line, with HTML
            // characters left unescaped.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();

            YzxShowBean bean = new YzxShowBean();
            bean.setHead(yzxObj.getHead());
            bean.setName(yzxObj.getName());
            bean.setCompany(yzxObj.getCompany());
            // The update time is taken as whole seconds: it is parsed as a long, multiplied by
            // 1000 into milliseconds and formatted as month/day in the device's default time zone.
            // For example, 86400 becomes 86,400,000 ms, which prints 01/02 in UTC. A non-numeric
            // value throws NumberFormatException, which nothing here catches.
            bean.setDate(new SimpleDateFormat("MM/dd").format(new Date(Long.valueOf(yzxObj.getYzxupdatetime()) * 1000)));
            bean.setView(view);
            bean.setLike(like);
            bean.setYzxid(yzxid);
            // The cover is a fixed constant string rather than a value from yzxObj.
            // createYzxShow2GsonByDisableHtmlEscaping instead copies the cover from its bean.
            bean.setCover("http://img05.tooopen.com/images/20151022/tooopen_sy_145966821589.jpg");
            bean.setIsnew(isnew);

            String json = gson.toJson(bean, YzxShowBean.class);
            // 解析成JSonElement
            JsonParser parser = new JsonParser();
            // Re-serializing the tree with the same Gson keeps the key set unchanged, and bean
            // fields left null are omitted under Gson's default.
            JsonElement je = parser.parse(json.toString());

            // 生成json格式
            json2 = gson.toJson(je);
        }


        return json2;
    }

    /**
     * 生成云展示json字符串，bean1为空时返回null
     */
    public static String createYzxShow2GsonByDisableHtmlEscaping(YzxShowNewBean bean1) {
        // Copies a YzxShowNewBean into a YzxShowBean field by field. Only the date is transformed;
        // every other field, the cover included, passes through unchanged. A null bean1 gives a
        // null result.
        String json2 = null;

        if (bean1 != null) {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();

            YzxShowBean bean = new YzxShowBean();
            bean.setHead(bean1.getHead());
            bean.setName(bean1.getName());
            bean.setCompany(bean1.getCompany());
            // bean1's date must hold epoch seconds that Long.valueOf accepts. For example, 172800
            // gives 172,800,000 ms, shown as 01/03 in UTC. The output date field therefore changes
            // from seconds to month/day text.
            bean.setDate(new SimpleDateFormat("MM/dd").format(new Date(Long.valueOf(bean1.getDate()) * 1000)));
            bean.setView(bean1.getView());
            bean.setLike(bean1.getLike());
            bean.setYzxid(bean1.getYzxid());
            bean.setCover(bean1.getCover());
            bean.setIsnew(bean1.getIsnew());

            String json = gson.toJson(bean, YzxShowBean.class);
            // 解析成JSonElement
            JsonParser parser = new JsonParser();
            JsonElement je = parser.parse(json.toString());

            // 生成json格式
            json2 = gson.toJson(je);
        }


        return json2;
    }

    /**
     * 生成交换名片夹json字符串
     */
    public static String createExchangeCardHolderGson(CardHolder card, List<JSONObject> carditem) {
        // Uses the same long-key layout as createExchangeGson but reads from a CardHolder, so a
        // saved card-holder entry can be sent in the format that parseExchangeJsonToCardHolder
        // reads.
        String jsonstring = null;
        JSONObject root = new JSONObject();
        try {
            root.put("owner", card.getOwner());
            root.put("uuid", card.getUuid());
            root.put("lastupdate", card.getlastupdate());
            root.put("version", card.getVersion());
            root.put("headimgurl", card.getHeadimgurl());
            String backgroundurl = card.getBackgroundurl();
            root.put("backgroundurl", backgroundurl);
            root.put("yzxurl", card.getYzxurl());
            root.put("cardstyleid", card.getCardstyleid());
            root.put("reserve1", card.getReserve1());
            root.put("reserve2", card.getReserve2());
            root.put("reserve3", card.getReserve3());
            root.put("reserve4", card.getReserve4());
            if (carditem.size() != 0) {
                JSONArray json = new JSONArray(carditem);
                root.put("carditem", json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonstring = root.toString();
        LogUtil.i(TAG + jsonstring);
        return jsonstring;
    }

    /**
     * 生成短字段名的交换名片json字符串
     */
    public static String createExchangeGson3(MyCard card, List<JSONObject> carditem) throws JSONException {
        // Compact variant with the single-letter keys o, u, l, v, h, b and c, the item array under
        // t, and no reserve fields. Unlike the other writers, it lets JSONException propagate to
        // the caller instead of printing it.
        String jsonstring = null;
        JSONObject root = new JSONObject();
        root.put("o", card.getOwner());
        root.put("u", card.getUuid());
        root.put("l", card.getlastupdate());
        root.put("v", card.getVersion());
        root.put("h", card.getHeadimgurl());
        String backgroundurl = card.getBackgroundurl();
        root.put("b", backgroundurl);
        root.put("y", card.getYzxurl());
        root.put("c", card.getCardstyleid());
        // At card level, t is the item array and v the version. Within each item, the short-key
        // readers take t as type, d as description and v as value. The two levels are read by
        // separate methods, so the reused letters do not collide.
        if (carditem.size() != 0) {
            JSONArray json = new JSONArray(carditem);
            root.put("t", json);
        }
        jsonstring = root.toString();
        return jsonstring;
    }

    /**
     * 创建名片项列表json描述
     */
    public static List<JSONObject> createCardItemListGson(List<MyCardItem> items) {
        JSONObject jitem;
        MyCardItem item = null;
        // Converts each MyCardItem to a JSONObject in list order. Items whose conversion returns
        // null are dropped, so the output can be shorter than the input. An empty input gives an
        // empty list, which the card writers then omit.
        List<JSONObject> itemsJson = new ArrayList<JSONObject>();
        for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            item = (MyCardItem) iterator.next();
            jitem = createCardItemGson(
                    item.getType(),
                    item.getTypedescription(),
                    item.getValue());
            // createCardItemGson returns null when its own parse fails; skipping those entries
            // keeps null out of the JSONArray built later.
            if (jitem != null) {
                itemsJson.add(jitem);
            }
        }
        return itemsJson;
    }

    /**
     * 创建短字段名的名片项列表json描述
     */
    public static List<JSONObject> createCardItemListGson3(List<MyCardItem> items) {
        JSONObject jitem;
        MyCardItem item = null;
        // Same loop as createCardItemListGson, but each item is built with createCardItemGson3 for
        // the short-key card written by createExchangeGson3.
        List<JSONObject> itemsJson = new ArrayList<JSONObject>();
        for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            item = (MyCardItem) iterator.next();
            jitem = createCardItemGson3(
                    item.getType(),
                    item.getTypedescription(),
                    item.getValue());
            if (jitem != null) {
                itemsJson.add(jitem);
            }
        }
        return itemsJson;
    }

    /**
     * 创建名片项json描述
     *
     * @param type            名片类型
     * @param typedescription 类型描述
     */
    public static JSONObject createCardItemGson(int type, String typedescription, String value) {

        // Serializes the item with Gson, then parses the text into an org.json JSONObject so it
        // can go into the JSONArray that the card writers build. Gson omits null fields by
        // default, so a null typedescription or value leaves that key out, and the item parsers
        // then skip it.
        Gson gson = new Gson();
        MyItemCardGson itemcard = new MyItemCardGson(type, typedescription, value);
        String item = gson.toJson(itemcard);
        JSONObject json = null;
        try {
            json = new JSONObject(item);
        } catch (JSONException e) {
            // If the Gson text cannot be parsed, the error is printed and null is returned; the
            // list builders filter that null out.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 创建短字段名的名片项json描述
     *
     * @param type            名片类型
     * @param typedescription 类型描述
     */
    public static JSONObject createCardItemGson3(int type, String typedescription, String value) {

        Gson gson = new Gson();
        // Same route as createCardItemGson but through MyItemCardGson2, giving the item form used
        // inside the short-key card.
        MyItemCardGson2 itemcard = new MyItemCardGson2(type, typedescription, value);
        String item = gson.toJson(itemcard);
        JSONObject json = null;
        try {
            json = new JSONObject(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 创建用户列表json字符串
     */
    public static String createUserInfoListJson(int status, ArrayList<String> userinfo) {
        // status is written on every call. The user array appears only when the list is non-empty,
        // and each string becomes a JSON string element, not a nested object.
        JSONObject root = new JSONObject();

        try {
            root.put("status", status);
            if (userinfo.size() != 0) {
                JSONArray json = new JSONArray(userinfo);
                root.put("user", json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * 创建用户信息json
     */
    public static String createUserInfoJson(int direct, String nickname, String headurl, String user) {
        // Builds one user record. Because put drops null values, a null nickname, headurl or user
        // simply leaves that key out of the text.
        JSONObject item = new JSONObject();

        try {
            item.put("direct", direct);
            item.put("nickname", nickname);
            item.put("headurl", headurl);
            item.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item.toString();
    }

    /**
     * 将json名片项解析为CardHolderItem
     */
    public static CardHolderItem parseCardItemJsonToCardHolderItem(JSONObject jitem2) {
        // Reads a long-key item. An absent or JSON-null key leaves that field at CardHolderItem's
        // default. getInt accepts numeric strings such as "3", but a non-numeric type makes the
        // whole item null, and the card parsers store that null in their list as it is.
        CardHolderItem item = new CardHolderItem();
        try {
            if (!jitem2.isNull("type")) {
                item.setType(jitem2.getInt("type"));
            }
            if (!jitem2.isNull("typedescription")) {
                item.setTypedescription(jitem2.getString("typedescription"));
            }
            if (!jitem2.isNull("value")) {
                item.setValue(jitem2.getString("value"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * 将json解析为会议消息体
     */
    public static MeetingMsgBody parseMeetingMsgBody(JSONObject jitem2) {
        // Every field is read as a string. getString converts numbers to text, so a msgtime of
        // 1700 becomes "1700". Because each read is guarded by isNull, a missing key just leaves
        // that field unset.
        MeetingMsgBody item = new MeetingMsgBody();
        try {
            if (!jitem2.isNull("msg")) {
                item.setMsg(jitem2.getString("msg"));
            }
            if (!jitem2.isNull("meetingid")) {
                item.setMeetingid(jitem2.getString("meetingid"));
            }
            if (!jitem2.isNull("title")) {
                item.setTitle(jitem2.getString("title"));
            }
            if (!jitem2.isNull("url")) {
                item.setUrl(jitem2.getString("url"));
            }
            if (!jitem2.isNull("msgtype")) {
                item.setMsgtype(jitem2.getString("msgtype"));
            }
            if (!jitem2.isNull("msgtime")) {
                item.setMsgtime(jitem2.getString("msgtime"));
            }
            if (!jitem2.isNull("coverurl")) {
                item.setCoverurl(jitem2.getString("coverurl"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * 将短字段名的json名片项解析为CardHolderItem
     */
    public static CardHolderItem parseCardItemJsonToCardHolderItem2(JSONObject jitem2) {
        // Short-key counterpart of parseCardItemJsonToCardHolderItem: t maps to type, d to
        // typedescription and v to value, with the same null-on-failure rule.
        CardHolderItem item = new CardHolderItem();
        try {
            if (!jitem2.isNull("t")) {
                item.setType(jitem2.getInt("t"));
            }
            if (!jitem2.isNull("d")) {
                item.setTypedescription(jitem2.getString("d"));
            }
            if (!jitem2.isNull("v")) {
                item.setValue(jitem2.getString("v"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * 把json名片项解析成MyCardItem
     */
    public static MyCardItem parseCardItemJsonToMyCardItem(JSONObject jitem2) {
        // Same logic as parseCardItemJsonToCardHolderItem but builds a MyCardItem, for the MyCard
        // parsers.
        MyCardItem item = new MyCardItem();
        try {
            if (!jitem2.isNull("type")) {
                item.setType(jitem2.getInt("type"));
            }
            if (!jitem2.isNull("typedescription")) {
                item.setTypedescription(jitem2.getString("typedescription"));
            }
            if (!jitem2.isNull("value")) {
                item.setValue(jitem2.getString("value"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * 把短字段名的json名片项解析成MyCardItem
     */
    public static MyCardItem parseCardItemJsonToMyCardItem2(JSONObject jitem2) {
        // Short-key item reader for MyCard. As in the long form, a non-integer t makes the result
        // null.
        MyCardItem item = new MyCardItem();
        try {
            if (!jitem2.isNull("t")) {
                item.setType(jitem2.getInt("t"));
            }
            if (!jitem2.isNull("d")) {
                item.setTypedescription(jitem2.getString("d"));
            }
            if (!jitem2.isNull("v")) {
                item.setValue(jitem2.getString("v"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * 解析json名片
     */
    public static CardHolder parseExchangeJsonToCardHolder(String exchangeJson) {
        // Parses an exchange card in either key style into a CardHolder. Long keys are read first
        // and single-letter keys second, so when both appear the single-letter value wins; for
        // example, {"owner":"a","o":"b"} yields owner b. Invalid JSON or a wrongly typed value
        // yields null, and nothing is logged.
        CardHolder card = new CardHolder();
        try {
            JSONObject jcard = new JSONObject(exchangeJson);
            if (!jcard.isNull("owner")) {
                card.setOwner(jcard.getString("owner"));
            }
            if (!jcard.isNull("uuid")) {
                card.setUuid(jcard.getString("uuid"));
            }
            if (!jcard.isNull("lastupdate")) {
                card.setLastupdate(jcard.getInt("lastupdate"));
            }
            if (!jcard.isNull("version")) {
                card.setVersion(jcard.getInt("version"));
            }
            if (!jcard.isNull("headimgurl")) {
                card.setHeadimgurl(jcard.getString("headimgurl"));
            } else {
                // A missing head image URL becomes "" instead of staying unset; a later h key can
                // still replace it.
                card.setHeadimgurl("");
            }
            if (!jcard.isNull("backgroundurl")) {
                card.setBackgroundurl(jcard.getString("backgroundurl"));
            } else {
                card.setBackgroundurl("");
            }
            if (!jcard.isNull("yzxurl")) {
                card.setYzxurl(jcard.getString("yzxurl"));
            }
            if (!jcard.isNull("cardstyleid")) {
                card.setCardstyleid(jcard.getString("cardstyleid"));
            }
            if (!jcard.isNull("reserve1")) {
                card.setReserve1(jcard.getString("reserve1"));
            }
            if (!jcard.isNull("reserve2")) {
                card.setReserve2(jcard.getString("reserve2"));
            }
            if (!jcard.isNull("reserve3")) {
                card.setReserve3(jcard.getString("reserve3"));
            }
            if (!jcard.isNull("reserve4")) {
                card.setReserve4(jcard.getString("reserve4"));
            }
            if (!jcard.isNull("carditem")) {
                ArrayList<CardHolderItem> items = new ArrayList<CardHolderItem>();
                JSONArray array = jcard.getJSONArray("carditem");
                JSONObject jitem;
                CardHolderItem item;
                for (int i = 0; i < array.length(); i++) {
                    // Each array element must be a JSON object. Otherwise the cast throws
                    // ClassCastException, which the JSONException handler below does not catch.
                    jitem = (JSONObject) array.get(i);
                    item = parseCardItemJsonToCardHolderItem(jitem);
                    items.add(item);
                }
                // The list has one entry per array element, in array order, including any null
                // returned for an item that failed.
                card.setCarditems(items);
            }

            // 短字段名格式
            if (!jcard.isNull("o")) {
                // From here on, short-key values overwrite whatever the long-key block above set
                // for the same field.
                card.setOwner(jcard.getString("o"));
            }
            if (!jcard.isNull("u")) {
                card.setUuid(jcard.getString("u"));
            }
            if (!jcard.isNull("l")) {
                card.setLastupdate(jcard.getInt("l"));
            }
            if (!jcard.isNull("v")) {
                card.setVersion(jcard.getInt("v"));
            }
            if (!jcard.isNull("h")) {
                card.setHeadimgurl(jcard.getString("h"));
            }
            if (!jcard.isNull("b")) {
                card.setBackgroundurl(jcard.getString("b"));
            }
            if (!jcard.isNull("y")) {
                card.setYzxurl(jcard.getString("y"));
            }
            if (!jcard.isNull("c")) {
                card.setCardstyleid(jcard.getString("c"));
            }
            if (!jcard.isNull("t")) {
                ArrayList<CardHolderItem> items = new ArrayList<CardHolderItem>();
                JSONArray array = jcard.getJSONArray("t");
                JSONObject jitem;
                CardHolderItem item;
                for (int i = 0; i < array.length(); i++) {
                    jitem = (JSONObject) array.get(i);
                    item = parseCardItemJsonToCardHolderItem2(jitem);
                    items.add(item);
                }
                // When both carditem and t are present, the list from t replaces the one from
                // carditem, because setCarditems is called again.
                card.setCarditems(items);
            }
        } catch (JSONException e) {
            card = null;
        }

        return card;
    }

    /**
     * 解析小程序名片json
     */
    public static CardHolder parseXcxCardToCardHolder(String exchangeJson) {
        // Reads a long-key-only card. No reserve fields and no single-letter keys are looked at,
        // and failure gives null without logging.
        CardHolder card = new CardHolder();
        try {
            JSONObject jcard = new JSONObject(exchangeJson);
            if (!jcard.isNull("owner")) {
                card.setOwner(jcard.getString("owner"));
            }
            if (!jcard.isNull("uuid")) {
                card.setUuid(jcard.getString("uuid"));
            }
            if (!jcard.isNull("lastupdate")) {
                // lastupdate is read as text and parsed with Integer.parseInt, so both "12345" and
                // 12345 give 12345. A non-integer such as "12.5" throws NumberFormatException,
                // which escapes this method.
                card.setLastupdate(Integer.parseInt(jcard.getString("lastupdate")));
            }
            if (!jcard.isNull("version")) {
                card.setVersion(jcard.getInt("version"));
            }
            if (!jcard.isNull("headimgurl")) {
                card.setHeadimgurl(jcard.getString("headimgurl"));
            } else {
                card.setHeadimgurl("");
            }
            if (!jcard.isNull("backgroundurl")) {
                card.setBackgroundurl(jcard.getString("backgroundurl"));
            } else {
                card.setBackgroundurl("");
            }
            if (!jcard.isNull("yzxurl")) {
                card.setYzxurl(jcard.getString("yzxurl"));
            }
            if (!jcard.isNull("cardstyleid")) {
                card.setCardstyleid(jcard.getString("cardstyleid"));
            }
            if (!jcard.isNull("carditem")) {
                ArrayList<CardHolderItem> items = new ArrayList<CardHolderItem>();
                JSONArray array = jcard.getJSONArray("carditem");
                JSONObject jitem;
                CardHolderItem item;
                for (int i = 0; i < array.length(); i++) {
                    jitem = (JSONObject) array.get(i);
                    item = parseCardItemJsonToCardHolderItem(jitem);
                    items.add(item);
                }
                card.setCarditems(items);
            }
        } catch (JSONException e) {
            card = null;
        }
        return card;
    }

    /**
     * Reads one value from the private autologin SharedPreferences file; a missing key gives ""
     * rather than null.
     */
    private static String getAccount(Context context, String type) {
        SharedPreferences sp = context.getSharedPreferences("autologin",
                Context.MODE_PRIVATE);
        return sp.getString(type, "");
    }

    /**
     * 解析json名片
     */
    public static MyCard parseExchangeJsonToMyCard(String exchangeJson) {
        // Long-key reader for MyCard. Unlike the CardHolder reader, it ignores single-letter keys,
        // so a card from createExchangeGson3 comes back with only the defaults: empty head and
        // background URLs.
        MyCard card = new MyCard();
        try {
            JSONObject jcard = new JSONObject(exchangeJson);
            if (!jcard.isNull("owner")) {
                card.setOwner(jcard.getString("owner"));
            }
            if (!jcard.isNull("uuid")) {
                card.setUuid(jcard.getString("uuid"));
            }
            if (!jcard.isNull("lastupdate")) {
                card.setLastupdate(jcard.getInt("lastupdate"));
            }
            if (!jcard.isNull("version")) {
                card.setVersion(jcard.getInt("version"));
            }
            if (!jcard.isNull("headimgurl")) {
                card.setHeadimgurl(jcard.getString("headimgurl"));
            } else {
                card.setHeadimgurl("");
            }
            if (!jcard.isNull("backgroundurl")) {
                card.setBackgroundurl(jcard.getString("backgroundurl"));
            } else {
                card.setBackgroundurl("");
            }
            if (!jcard.isNull("yzxurl")) {
                card.setYzxurl(jcard.getString("yzxurl"));
            }
            if (!jcard.isNull("cardstyleid")) {
                card.setCardstyleid(jcard.getString("cardstyleid"));
            }
            if (!jcard.isNull("reserve1")) {
                card.setReserve1(jcard.getString("reserve1"));
            }
            if (!jcard.isNull("reserve2")) {
                card.setReserve2(jcard.getString("reserve2"));
            }
            if (!jcard.isNull("reserve3")) {
                card.setReserve3(jcard.getString("reserve3"));
            }
            if (!jcard.isNull("reserve4")) {
                card.setReserve4(jcard.getString("reserve4"));
            }
            if (!jcard.isNull("carditem")) {
                ArrayList<MyCardItem> items = new ArrayList<MyCardItem>();
                JSONArray array = jcard.getJSONArray("carditem");
                JSONObject jitem;
                MyCardItem item;
                for (int i = 0; i < array.length(); i++) {
                    jitem = (JSONObject) array.get(i);
                    item = parseCardItemJsonToMyCardItem(jitem);
                    items.add(item);
                }
                card.setCarditem(items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            card = null;
        }
        return card;
    }


    /**
     * 解析json名片，缺少的字段用当前账号、当前时间等默认值补全
     */
    public static MyCard parseExchangeJsonToMyCard(Context context, String exchangeJson) {
        // Reads either key style into a MyCard and fills gaps. A present but empty owner falls
        // back to the stored account. A missing lastupdate becomes the current time in seconds, a
        // missing version becomes 1, and missing image URLs become "". In the short form, an empty
        // u gets a fresh uuid and an l of 0 becomes the current time.
        MyCard card = new MyCard();
        try {
            JSONObject jcard = new JSONObject(exchangeJson);
            if (!jcard.isNull("owner")) {
                if (!TextUtils.isEmpty(jcard.getString("owner"))) {
                    card.setOwner(jcard.getString("owner"));
                } else {
                    // Uses the account entry when it is non-empty, otherwise tempAccount; if both
                    // are absent, the owner becomes "" through getAccount's default.
                    String phone = getAccount(context, "account") != null && !getAccount(context, "account").isEmpty()
                            ? getAccount(context, "account") : getAccount(context, "tempAccount");
                    card.setOwner(phone);
                }
            }
            if (!jcard.isNull("uuid")) {
                card.setUuid(jcard.getString("uuid"));
            }
            if (!jcard.isNull("lastupdate")) {
                card.setLastupdate(jcard.getInt("lastupdate"));
            } else {
                // Current time in whole seconds; for example, 1,500,000,000,500 ms becomes
                // 1,500,000,000.
                card.setLastupdate((new Date().getTime()) / 1000);
            }
            if (!jcard.isNull("version")) {
                card.setVersion(jcard.getInt("version"));
            } else {
                card.setVersion(1);
            }
            if (!jcard.isNull("headimgurl")) {
                card.setHeadimgurl(jcard.getString("headimgurl"));
            } else {
                card.setHeadimgurl("");
            }
            if (!jcard.isNull("backgroundurl")) {
                card.setBackgroundurl(jcard.getString("backgroundurl"));
            } else {
                card.setBackgroundurl("");
            }
            if (!jcard.isNull("yzxurl")) {
                card.setYzxurl(jcard.getString("yzxurl"));
            }
            if (!jcard.isNull("cardstyleid")) {
                card.setCardstyleid(jcard.getString("cardstyleid"));
            }
            if (!jcard.isNull("reserve1")) {
                card.setReserve1(jcard.getString("reserve1"));
            }
            if (!jcard.isNull("reserve2")) {
                card.setReserve2(jcard.getString("reserve2"));
            }
            if (!jcard.isNull("reserve3")) {
                card.setReserve3(jcard.getString("reserve3"));
            }
            if (!jcard.isNull("reserve4")) {
                card.setReserve4(jcard.getString("reserve4"));
            }
            if (!jcard.isNull("carditem")) {
                ArrayList<MyCardItem> items = new ArrayList<MyCardItem>();
                JSONArray array = jcard.getJSONArray("carditem");
                JSONObject jitem;
                MyCardItem item;
                for (int i = 0; i < array.length(); i++) {
                    jitem = (JSONObject) array.get(i);
                    item = parseCardItemJsonToMyCardItem(jitem);
                    items.add(item);
                }
                card.setCarditem(items);
            }
            // 短字段名格式
            if (!jcard.isNull("o")) {
                // A present but empty o gets the same account fallback as the long-key owner
                // above.
                if (!TextUtils.isEmpty(jcard.getString("o"))) {
                    card.setOwner(jcard.getString("o"));
                } else {
                    String phone = getAccount(context, "account") != null && !getAccount(context, "account").isEmpty()
                            ? getAccount(context, "account") : getAccount(context, "tempAccount");
                    card.setOwner(phone);
                }
            }
            if (!jcard.isNull("u")) {
                // An empty u is replaced by a newly generated CommonUtil.uuid(), whereas an empty
                // long-key uuid above is kept as it is.
                if (TextUtils.isEmpty(jcard.getString("u"))) {
                    card.setUuid(CommonUtil.uuid());
                } else {
                    card.setUuid(jcard.getString("u"));
                }
            }
            if (!jcard.isNull("l")) {
                // An l of 0 is treated as unknown and replaced by the current time in seconds; any
                // other value is stored as given.
                if (jcard.getInt("l") == 0) {
                    card.setLastupdate((new Date().getTime()) / 1000);
                } else {
                    card.setLastupdate(jcard.getInt("l"));
                }

            } else if (jcard.isNull("lastupdate")) {
                // Reached only when neither l nor lastupdate is present, and it repeats the
                // current-time default already set in the long-key block.
                card.setLastupdate((new Date().getTime()) / 1000);
            }
            if (!jcard.isNull("v")) {
                // A version from v wins. Only when neither v nor version exists is the default of
                // 1 applied again.
                card.setVersion(jcard.getInt("v"));
            } else if (jcard.isNull("version")) {
                card.setVersion(1);
            }
            if (!jcard.isNull("h")) {
                // h and b override the long-key URLs; when neither form is present, the field
                // stays "".
                card.setHeadimgurl(jcard.getString("h"));
            } else if (jcard.isNull("headimgurl")) {
                card.setHeadimgurl("");
            }
            if (!jcard.isNull("b")) {
                card.setBackgroundurl(jcard.getString("b"));
            } else if (jcard.isNull("backgroundurl")) {
                card.setBackgroundurl("");
            }
            if (!jcard.isNull("y")) {
                card.setYzxurl(jcard.getString("y"));
            }
            if (!jcard.isNull("c")) {
                card.setCardstyleid(jcard.getString("c"));
            }
            if (!jcard.isNull("t")) {
                ArrayList<MyCardItem> items = new ArrayList<MyCardItem>();
                JSONArray array = jcard.getJSONArray("t");
                JSONObject jitem;
                MyCardItem item;
                for (int i = 0; i < array.length(); i++) {
                    jitem = (JSONObject) array.get(i);
                    item = parseCardItemJsonToMyCardItem2(jitem);
                    items.add(item);
                }
                // As in the CardHolder reader, a t array replaces any list already set from
                // carditem.
                card.setCarditem(items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            card = null;
        }
        return card;
    }

    /**
     * 解析json数据
     */
    public static CardHolder parseExchangeGson(String exchangeJson) {
        // Maps the JSON onto CardHolder by Gson reflection, so keys must match CardHolder's
        // serialized field names; the single-letter keys and the defaults of the org.json readers
        // do not apply here. Malformed input surfaces as a Gson runtime exception, not as null.
        CardHolder vo = new CardHolder();
        Gson gson = new Gson();
        String saveJson = exchangeJson.toString();
        // The raw input text is logged at info level before parsing.
        LogUtil.i("saveJson = " + saveJson);
        vo = gson.fromJson(exchangeJson, new TypeToken<CardHolder>() {
        }.getType());
        return vo;
    }


    /**
     * 把以定位的方式获取的用户列表json字符串转换成 用户列表对象
     */
    public static PeopleNearby parsePeopleNearbyJson(String peopleNearbyJson) {
        // Expects status as an int and user as an array of user objects. A missing status or user
        // key makes getInt or getString throw, so the result is null.
        PeopleNearby people = new PeopleNearby();
        JSONObject jcard;
        try {
            jcard = new JSONObject(peopleNearbyJson);
            people.setStatus(jcard.getInt("status"));
            Gson gson = new Gson();
            // getString returns the array's JSON text, which Gson then parses as List<UserInfo>;
            // Gson errors are not caught here.
            List<UserInfo> uis = gson.fromJson(jcard.getString("user"), new TypeToken<List<UserInfo>>() {
            }.getType());
            people.setUsers(uis);
        } catch (JSONException e) {
            e.printStackTrace();
            people = null;
        }
        return people;
    }

    /**
     * 生成上传用户经纬度信息的json字符串
     */
    public static String appearLongitudeAndLatitudeRequestInfoJson(double longitude, double latitude,
                                                                   int direct, String nickname, String headurl, int isrecv, String uuid) {
        // Builds the request that starts location-based discovery. put with a double rejects NaN
        // or infinite coordinates with a JSONException; it is printed, and every key after the
        // failing one is left out.
        JSONObject json = new JSONObject();
        try {
            json.put("longitude", longitude);
            json.put("latitude", latitude);
            json.put("direct", direct);
            json.put("nickname", nickname);
            json.put("headurl", headurl);
            json.put("isrecv", isrecv);
            json.put("uuid", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 生成停止上传用户经纬度信息的json字符串
     */
    public static String appearStopLongitudeAndLatitudeRequestInfoJson(double longitude, double latitude, int isrecv, String uuid, String nickname, String headurl, int direct) {
        // Carries the same seven keys as appearLongitudeAndLatitudeRequestInfoJson, in a different
        // insertion order, so the content alone does not tell a start request from a stop request.
        JSONObject json = new JSONObject();
        try {
            json.put("longitude", longitude);
            json.put("latitude", latitude);
            json.put("isrecv", isrecv);
            json.put("uuid", uuid);
            json.put("nickname", nickname);
            json.put("headurl", headurl);
            json.put("direct", direct);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 创建以暗号方式获取用户列表的请求json数据信息
     */
    public static String appearPasswordExchangeRequestInfoJson(String password, String nickname, String headurl, int isrecv, String uuid) {
        // Passphrase form of the discovery request: password takes the place of the coordinates
        // and direct, and a null password drops that key.
        JSONObject json = new JSONObject();
        try {
            json.put("password", password);
            json.put("nickname", nickname);
            json.put("headurl", headurl);
            json.put("isrecv", isrecv);
            json.put("uuid", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 创建停止以暗号方式获取用户列表的请求json数据信息
     */
    public static String appearStopPasswordExchangeRequestInfoJson(String password, int isrecv, String uuid, String nickname, String headurl) {
        // Carries the same five keys as appearPasswordExchangeRequestInfoJson, only in a different
        // order, with the same print-and-continue handling of errors.
        JSONObject json = new JSONObject();
        try {
            json.put("password", password);
            json.put("isrecv", isrecv);
            json.put("uuid", uuid);
            json.put("nickname", nickname);
            json.put("headurl", headurl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
