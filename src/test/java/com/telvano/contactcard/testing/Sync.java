package com.telvano.contactcard.testing;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.bean_v2.req.GetLoginSmsV2;
import com.telvano.contactcard.bean.bean_v2.req.GetSyncDataV2;
import com.telvano.contactcard.bean.bean_v2.req.LoginSmsV2;
import com.telvano.contactcard.bean.bean_v2.req.SetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.req.UserinfoRefreshV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;
import com.telvano.contactcard.global.UrlConstants;
import com.telvano.contactcard.ui.card.CardInfoEditNewActivity;
import com.telvano.contactcard.ui.cardholder.AddCardHolderInfoNewActivity;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoEditNewActivity;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.evenmore.backuprecovery.BackUpActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.UpdateVersionUtils;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.view.badgeview.BGABadgeImageView;
import com.telvano.contactcard.view.badgeview.BGABadgeViewHelper;
import com.telvano.contactcard.view.dialog.SweetAlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;


/**
 * Steps of the sync, backup and restore tests: card changes made through the app's screens, what the
 * device and the backend hold, and a second device of the same user.
 */
public final class Sync {
    /** The tables that hold cards and synced remarks. */
    static final String[] CARD_TABLES = {"mycards", "mycarditem", "CardHolder", "CardHolderItem", "RemarkEx"};

    private Sync() {
    }

    // ------------------------------------------------------------------ views

    /** Types into the value field of the row-th row of a card form section. */
    static void typeRow(LinearLayout section, int row, String value) {
        ((EditText) section.getChildAt(row).findViewById(R.id.et_add)).setText(value);
    }

    // ------------------------------------------------------------------ card changes through the screens

    /** 名片夹 → ＋ → 手动添加: a held card with this name, saved with 添加. */
    public static void addHeldCard(MainActivity main, String name) {
        AppHost.click(main, R.id.rb_name_card_holder);
        AppHost.click(main, R.id.tv_add_card);
        AppHost.click(AppHost.latestDialog(), R.id.camera_camera);
        AddCardHolderInfoNewActivity add = AppHost.next(main, AddCardHolderInfoNewActivity.class);
        typeRow((LinearLayout) add.findViewById(R.id.ll_add_card_basic_info), 0, name);
        AppHost.click(add, R.id.btn_add);
        AppHost.waitFor("the held card " + name + " saved", add::isFinishing);
    }

    /** 名片夹 → the card → 编辑: types the position (职位) and saves with 保存. */
    public static void editHeldCard(MainActivity main, String name, String post) {
        CardHolderInfoNewActivity info = Holder.open(main, name);
        Screen.tapText(info.getWindow().getDecorView(), "编辑");
        CardHolderInfoEditNewActivity edit = AppHost.next(info, CardHolderInfoEditNewActivity.class);
        typeRow((LinearLayout) edit.findViewById(R.id.ll_add_card_basic_info), 1, post);
        AppHost.click(edit, R.id.btn_add);
        AppHost.waitFor("the held card " + name + " edited", edit::isFinishing);
        info.finish();
        AppHost.idle();
    }

    /** 名片夹 → the card → 编辑 → 删除 → 确定. */
    public static void deleteHeldCardFromEdit(MainActivity main, String name) {
        CardHolderInfoNewActivity info = Holder.open(main, name);
        Screen.tapText(info.getWindow().getDecorView(), "编辑");
        CardHolderInfoEditNewActivity edit = AppHost.next(info, CardHolderInfoEditNewActivity.class);
        AppHost.click(edit, R.id.btn_delete);
        AppHost.click(AppHost.latestDialog(), R.id.btn_ok);
        AppHost.waitFor("the held card " + name + " deleted", () -> edit.isFinishing() && info.isFinishing());
    }

    /** 名片夹 → long press on the card → 删除 → 确定. */
    public static void deleteHeldCard(MainActivity main, String name) {
        AppHost.click(main, R.id.rb_name_card_holder);
        Holder.longPress(main, name);
        AppHost.click(AppHost.latestDialog(), R.id.tv_tip2);
        AppHost.click(AppHost.latestDialog(), R.id.btn_ok);
    }

    /** 我的 → the card's edit button → 编辑: types the position (职位) and saves with 完成. */
    public static void editMyCard(MainActivity main, String name, String post) {
        changeMyCard(main, name, post);
    }

    /** 我的 → the card's edit button → 编辑 → 删除 → 确定. */
    public static void deleteMyCard(MainActivity main, String name) {
        changeMyCard(main, name, null);
    }

    private static void changeMyCard(MainActivity main, String name, String post) {
        AppHost.click(main, R.id.rb_me);
        View view = Screen.find(main.findViewById(R.id.fl_fragment), name);
        while (view != null && view.findViewById(R.id.iv_edit) == null) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new AssertionError("my card " + name + " is not shown");
        }
        AppHost.tapGuarded(view.findViewById(R.id.iv_edit));
        CardHolderInfoNewActivity info = AppHost.next(main, CardHolderInfoNewActivity.class);
        Screen.tapText(info.getWindow().getDecorView(), "编辑");
        CardInfoEditNewActivity edit = AppHost.next(info, CardInfoEditNewActivity.class);
        if (post == null) {
            AppHost.click(edit, R.id.btn_delete);
            AppHost.click(AppHost.latestDialog(), R.id.btn_ok);
        } else {
            typeRow((LinearLayout) edit.findViewById(R.id.ll_add_card_basic_info), 1, post);
            AppHost.click(edit, R.id.btn_add);
        }
        AppHost.waitFor("my card " + name + (post == null ? " deleted" : " edited"), edit::isFinishing);
        AppHost.returnResult(edit, info);
        if (post != null) {
            info.onBackPressed();
        }
        AppHost.returnResult(info, main);
    }

    // ------------------------------------------------------------------ backup

    /** The badge over 本机名片 (the local changes not in the cloud), once it is shown. */
    public static String badge(BackUpActivity backUp) {
        final BGABadgeViewHelper badge = ((BGABadgeImageView) backUp.findViewById(R.id.iv_phone)).getBadgeViewHelper();
        AppHost.waitFor("the backup badge", badge::isShowBadge);
        return badge.getBadgeText();
    }

    /** 立即备份 → 确定; waits until the backend holds one more backup and the progress is over. */
    public static void backUp(final BackUpActivity backUp, final String uid) {
        final int before = serverBackups(uid).length();
        // until the local cards and the cloud list are loaded the button answers "正在初始化本地数据"
        AppHost.waitFor("the backup offered", () -> {
            AppHost.click(backUp, R.id.btn_backup);
            Dialog offer = AppHost.latestDialog();
            return offer != null && offer.isShowing() && Screen.find(offer.getWindow().getDecorView(), "备份到网络") != null;
        });
        AppHost.click(AppHost.latestDialog(), R.id.btn_ok);
        final Dialog progress = AppHost.latestDialog();
        AppHost.waitFor("the backup on the backend", () -> serverBackups(uid).length() == before + 1);
        AppHost.waitFor("the backup's end", () -> !progress.isShowing());
    }

    /** The backups the backend holds for the user, oldest first. */
    public static JSONArray serverBackups(String uid) {
        try {
            JSONArray list = Backend.hook("state?uid=" + uid.toLowerCase()).getJSONObject("backups").optJSONArray(uid.toLowerCase());
            return list == null ? new JSONArray() : list;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** uuid → name of the cards in a backup the backend holds. */
    public static Map<String, String> backupCards(JSONObject backup) {
        Map<String, String> out = new TreeMap<String, String>();
        JSONObject content = backup.optJSONObject("content");
        Iterator<String> keys = content.keys();
        while (keys.hasNext()) {
            String uuid = keys.next();
            out.put(uuid, nameIn(decode(content.optJSONObject(uuid).optString("data"))));
        }
        return out;
    }

    /**
     * What MainActivity starts when it comes up (CardHoldersHolder calls MainActivity.initedUpgrade):
     * the session refresh and the sync; waits until its loading dialog is gone.
     */
    public static void launchSync(MainActivity main) {
        main.initedUpgrade();
        AppHost.passTime(300);
        final Dialog loading = AppHost.latestDialog();
        if (!(loading instanceof SweetAlertDialog)) {
            throw new AssertionError("the card holder did not start loading");
        }
        AppHost.waitFor("the sync at start", () -> !loading.isShowing());
    }

    // ------------------------------------------------------------------ what the device holds

    public static SQLiteDatabase db() {
        return ContactCartDBOpenHelper.getInstance(AppHost.app()).getWritableDatabase();
    }

    /** The sync anchor the app keeps for the logged-in user. */
    public static String anchor() {
        Context c = AppHost.app();
        return ConfigPreUtil.getStringForFile(c, "filename_sync", "lastanchor_" + CommonUtil.getUserUid(c), "0");
    }

    /** uuid → name (item type 1) of the cards in a table pair (mycards/mycarditem or CardHolder/CardHolderItem). */
    public static Map<String, String> names(String cards, String items) {
        Map<String, String> out = new TreeMap<String, String>();
        Cursor c = db().rawQuery("select c.uuid, i.value from " + cards + " c left join " + items
                + " i on i.cardid = c.id and i.type = '1'", null);
        while (c.moveToNext()) {
            out.put(c.getString(0), c.getString(1));
        }
        c.close();
        return out;
    }

    public static Map<String, String> heldCards() {
        return names("CardHolder", "CardHolderItem");
    }

    public static Map<String, String> myCards() {
        return names("mycards", "mycarditem");
    }

    /** The value of a held card's item of this type, or null. */
    public static String heldItem(String uuid, int type) {
        return item("CardHolder", "CardHolderItem", uuid, type);
    }

    /** The value of my card's item of this type, or null. */
    public static String myItem(String uuid, int type) {
        return item("mycards", "mycarditem", uuid, type);
    }

    static String item(String cards, String items, String uuid, int type) {
        Cursor c = db().rawQuery("select i.value from " + cards + " c join " + items + " i on i.cardid = c.id"
                + " where c.uuid = ? and i.type = ?", new String[]{uuid, String.valueOf(type)});
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    /** carduuid → texts of the synced remarks (RemarkEx). */
    public static Map<String, List<String>> remarks() {
        Map<String, List<String>> out = new TreeMap<String, List<String>>();
        Cursor c = db().rawQuery("select carduuid, data from RemarkEx", null);
        while (c.moveToNext()) {
            if (!out.containsKey(c.getString(0))) {
                out.put(c.getString(0), new ArrayList<String>());
            }
            out.get(c.getString(0)).add(c.getString(1));
        }
        c.close();
        return out;
    }

    public static String uuidOf(Map<String, String> cards, String name) {
        for (Map.Entry<String, String> e : cards.entrySet()) {
            if (name.equals(e.getValue())) {
                return e.getKey();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ what the backend holds

    /** The backend's sync state of a user: {anchor, records, groups}. */
    public static JSONObject serverSync(String uid) {
        try {
            JSONObject all = Backend.hook("state?uid=" + uid.toLowerCase()).getJSONObject("sync");
            return all.optJSONObject(uid.toLowerCase());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** "ismycard:carduuid" → decoded JSON of each card or remark the backend holds for the user. */
    public static Map<String, JSONObject> serverRecords(String uid) {
        Map<String, JSONObject> out = new TreeMap<String, JSONObject>();
        JSONObject st = serverSync(uid);
        if (st == null) {
            return out;
        }
        JSONObject records = st.optJSONObject("records");
        Iterator<String> keys = records.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            out.put(key, decode(records.optJSONObject(key).optString("card")));
        }
        return out;
    }

    /** The backend's log of the user: one "ismycard,opttype,carduuid" line per entry, oldest first. */
    public static List<String> serverLog(String uid) {
        List<String> out = new ArrayList<String>();
        JSONArray groups = serverSync(uid).optJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray log = groups.optJSONObject(i).optJSONArray("synclog");
            for (int j = 0; j < log.length(); j++) {
                JSONObject e = log.optJSONObject(j);
                out.add(e.optString("ismycard") + "," + e.optString("opttype") + "," + e.optString("carduuid"));
            }
        }
        return out;
    }

    public static JSONObject decode(String base64) {
        try {
            return new JSONObject(new String(Base64.getDecoder().decode(base64.replaceAll("\\s", "")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError("not base64 card JSON: " + base64, e);
        }
    }

    /** The name (item type 1) in a card's JSON. */
    public static String nameIn(JSONObject card) {
        return itemIn(card, 1);
    }

    public static String itemIn(JSONObject card, int type) {
        JSONArray items = card.optJSONArray("carditem");
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.optJSONObject(i).optInt("type") == type) {
                return items.optJSONObject(i).optString("value");
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ a second device of the same user

    /**
     * The local data of a device: the rows of the card tables and its sync anchor. Taking it from the
     * app and putting it back later plays a second phone of the same user that synced at that moment:
     * the app then runs with that phone's data.
     */
    public static final class Device {
        private final Map<String, List<ContentValues>> rows = new LinkedHashMap<String, List<ContentValues>>();
        private String anchor;

        public static Device save() {
            Device d = new Device();
            for (String table : CARD_TABLES) {
                List<ContentValues> list = new ArrayList<ContentValues>();
                Cursor c = db().rawQuery("select * from " + table, null);
                while (c.moveToNext()) {
                    ContentValues v = new ContentValues();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        v.put(c.getColumnName(i), c.getString(i));
                    }
                    list.add(v);
                }
                c.close();
                d.rows.put(table, list);
            }
            d.anchor = anchor();
            return d;
        }

        /** Puts this device's cards and anchor in place of the app's. */
        public void restore() {
            restore(anchor);
        }

        /** The same with another anchor (e.g. one the backend no longer knows). */
        public void restore(String withAnchor) {
            SQLiteDatabase db = db();
            for (Map.Entry<String, List<ContentValues>> e : rows.entrySet()) {
                db.delete(e.getKey(), null, null);
                for (ContentValues v : e.getValue()) {
                    db.insertOrThrow(e.getKey(), null, v);
                }
            }
            Context c = AppHost.app();
            ConfigPreUtil.setStringForFile(c, "filename_sync", "lastanchor_" + CommonUtil.getUserUid(c), withAnchor);
        }
    }

    /**
     * Another phone of the same user, as the app on it talks to the backend: its calls go through the
     * app's own HTTP client (HttpUtilsV2) and request beans, and it keeps its own sync anchor.
     */
    public static final class OtherPhone {
        public final String uid;
        public final String token;
        private String anchor;

        private OtherPhone(String uid, String token) {
            this.uid = uid;
            this.token = token;
        }

        /** Logs in with the SMS code the backend sends, then pulls the user's data (its anchor). */
        public static OtherPhone login(final String mobile) {
            Context c = AppHost.app();
            call(false, "https://service.example/mobile/user/getLoginSms",
                    new GetLoginSmsV2("10000", "86" + mobile, CommonUtil.systemTime()));
            final String[] code = new String[1];
            AppHost.waitFor("the SMS code for " + mobile, () -> (code[0] = Backend.smsCode(mobile)) != null);
            ResponseInfoV2 login = call(false, "https://service.example/mobile/user/loginSms", new LoginSmsV2("10000",
                    "86" + mobile, code[0], UrlConstants.DEVICEVERSION, UpdateVersionUtils.getVerName(c), CommonUtil.systemTime()));
            OtherPhone phone = new OtherPhone(login.getUserInfo().getUid(), login.getToken());
            phone.anchor = call(true, "https://sync-server.example/mobile/card/getSyncDataExv2",
                    new GetSyncDataV2("10000", phone.uid, CommonUtil.systemTime())).getLastanchor();
            return phone;
        }

        /** Renames the user as the profile's rename screen does (userinfoRefreshv2). */
        public void rename(String nickname) {
            call(false, "https://service.example/mobile/user/userinfoRefreshv2", new UserinfoRefreshV2("10000", uid,
                    SecurityCoder.base64Encoder(nickname.getBytes(StandardCharsets.UTF_8)), "", CommonUtil.systemTime()));
        }

        /** Adds a held card by hand and logs it ("uuid,0,1,card"); returns its uuid. */
        public String addHeldCard(String name) {
            String uuid = CommonUtil.uuid();
            addHeldCard(uuid, "#", null, name, null);
            return uuid;
        }

        /**
         * Logs another person's card (its owner, the business show it links (yzxurl), a name and, when
         * given, a company) as added to the user's held cards.
         */
        public void addHeldCard(String uuid, String owner, String yzxurl, String name, String company) {
            CardHolder card = new CardHolder(owner, uuid, System.currentTimeMillis() / 1000, 1, "", "m14", yzxurl, "", 0,
                    "2", null, null, null, null);
            List<JSONObject> items = new ArrayList<JSONObject>();
            items.add(JsonUtils.createCardItemGson(1, "姓名", name));
            if (company != null) {
                items.add(JsonUtils.createCardItemGson(7, "单位", company));
            }
            String data = SecurityCoder.base64Encoder(JsonUtils.createExchangeCardHolderGson(card, items)
                    .getBytes(StandardCharsets.UTF_8));
            anchor = call(true, "https://sync-server.example/mobile/card/setSyncLogExv2", new SetSynclogV2("10000", uid,
                    anchor, CommonUtil.systemTime(), uuid + ",0,1," + data, CommonUtil.systemTime())).getLastanchor();
        }

        /** One call as the app makes it (yzcApiReqEx for the sync calls); fails unless errorcode is 1. */
        static ResponseInfoV2 call(boolean sync, String url, Object bean) {
            final ResponseInfoV2[] answer = new ResponseInfoV2[1];
            final boolean[] done = new boolean[1];
            HttpUtilsV2.HttpCallBack back = new HttpUtilsV2.HttpCallBack() {
                @Override
                public void onSuccess(ResponseInfoV2 resp) {
                    answer[0] = resp;
                    done[0] = true;
                }

                @Override
                public void onFailure(int statusCode) {
                    done[0] = true;
                }
            };
            if (sync) {
                HttpUtilsV2.getInstance().yzcApiReqEx(AppHost.app(), url, bean, back);
            } else {
                HttpUtilsV2.getInstance().yzcApiReq(AppHost.app(), url, bean, back);
            }
            AppHost.waitFor(url, () -> done[0]);
            if (answer[0] == null || answer[0].getErrorcode() != 1) {
                throw new AssertionError(url + " failed: " + (answer[0] == null ? "no answer" : answer[0].getErrormessage()));
            }
            return answer[0];
        }
    }
}
