/*
 * Takes a business card received by exchange, as a JSON object or a JSON string, and stores it
 * with its items in the local database. On the UI thread it then posts a sync log entry for the
 * card, but only when the device is online and the registration check returns "0". If that post
 * fails with error code -1, it falls back to a combined sync call. Both fallback outcomes, and a
 * successful post, end in saveRex. saveRex records a remark through RemarkUtil and adds a second
 * remark when the auto-save preference is on. After scheduling the sync work, run hands the card's
 * items to autoSaveContact, which copies them into the system contacts under the same preference.
 */
package com.telvano.contactcard.service.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.ContactCardInfo;
import com.telvano.contactcard.bean.RemarkEx;
import com.telvano.contactcard.bean.bean_v2.req.GetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.req.SetSynclogV2;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.RemarkUtil;
import com.telvano.contactcard.utils.SaveContactInfoUtil;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class RemoteExchangeUpdateTask implements Runnable {

    /**
     * Only the two-argument constructor sets this, and the network check, preferences, sync and
     * remark calls all read it.
     */
    private Context context;
    private String cardjson;
    /**
     * When both card and cardjson are set, run parses card and ignores cardjson.
     */
    private JSONObject card;
    private RemarkUtil remarkUtil = RemarkUtil.getInstance();

    public RemoteExchangeUpdateTask(Context context, String cardjson) {
        this.context = context;
        this.cardjson = cardjson;
    }

    public RemoteExchangeUpdateTask(String cardjson) {
        this.cardjson = cardjson;
    }

    public RemoteExchangeUpdateTask(JSONObject card) {
        this.card = card;
    }

    @Override
    public void run() {
        // Stays null when neither source is set, the string is empty or parsing fails; then run
        // does nothing at all.
        CardHolder newHolder = null;
        if (card != null) {
            newHolder = JsonUtils.parseExchangeJsonToCardHolder(card.toString());
        } else if (!TextUtils.isEmpty(cardjson))
            newHolder = JsonUtils.parseExchangeJsonToCardHolder(cardjson);

        if (newHolder != null) {
            CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
            CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
            // The DAO returns a long row id, which is narrowed to int, stored back on the holder
            // and used as the foreign key for the items.
            long cardIdLong = cardHolderDao.addCardHolder(newHolder);
            int cardId = (int) cardIdLong;
            newHolder.setId(cardId);
            final String carduuid = newHolder.getUuid();
            final List<CardHolderItem> cardholders = newHolder.getCarditems();
            cardHolderItemDao.addCardHolderItems(cardId, newHolder.getCarditems());

            // The sync work is only scheduled here; autoSaveContact below is called from the outer
            // run, not from inside this Runnable.
            CommonUtil.runOnUiThead(new Runnable() {
                @Override
                public void run() {
                    boolean isNet = CommonUtil.isNetConnected(context);
                    if (isNet) {
                        final SyncUtils syncUtils = new SyncUtils(context);
                        String check = CommonUtil.checkUserIsRegist(context);
                        // An empty check result means no logged-in user, so nothing is reported; a
                        // non-empty value other than "0" also ends without any sync.
                        if (!TextUtils.isEmpty(check)) {
                            if (TextUtils.equals(check, "0")) {
                                final String uid = CommonUtil.getUserUid(context);
                                // The anchor is kept per user in the "filename_sync" preference
                                // file and defaults to "0" before the first sync.
                                final String lastanchor = ConfigPreUtil.getStringForFile(context, "filename_sync", "lastanchor_" + uid, "0");
                                final String data = getCardHoldersJsons(carduuid);
                                // Comma-joined entry of uuid, 0, 1 and the Base64 card, e.g.
                                // "u1,0,1,<data>" for uuid u1.
                                final String synclog = carduuid + "," + 0 + "," + 1 + "," + data;
                                SetSynclogV2 setSynclogV2 = new SetSynclogV2("10000", uid, lastanchor, CommonUtil.systemTime(), synclog, CommonUtil.systemTime());
                                syncUtils.setSyncLog(setSynclogV2, new SyncUtils.EndSyncRun() {
                                    @Override
                                    public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
                                        saveRex(carduuid);
                                    }

                                    @Override
                                    public void fialSyncRun(int errorcode, String errormessage) {
                                        // Only error code -1 triggers the fallback; any other
                                        // failure code ends without recording a remark.
                                        if (errorcode == -1) {
                                            GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000", uid, lastanchor, CommonUtil.systemTime());
                                            // The fallback passes the same "0", "1", uuid and
                                            // Base64 data as separate arguments instead of one
                                            // joined entry.
                                            syncUtils.getSynclogByEditcardAll("0", "1", carduuid, data, getSynclogV2, new SyncUtils.EndSyncRun() {
                                                @Override
                                                public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
                                                    saveRex(carduuid);
                                                }

                                                @Override
                                                public void fialSyncRun(int errorcode, String errormessage) {
                                                    Log.i("TAG", "同步失败 errorcode = " + errorcode + ",errormessage = " + errormessage);
                                                    // The remark is recorded even when the fallback sync
                                                    // fails, so a received card always gets its remark
                                                    // once this branch is reached.
                                                    saveRex(carduuid);
                                                }
                                            });
                                        }

                                    }
                                });
                            }
                        } else {
                            Log.i("TAG", "还没登录，不做async上报");
                        }
                    }
                }
            });
            autoSaveContact(cardholders);
        }
    }


    /**
     * Rebuilds the card from the database rather than from the parsed holder, so the result
     * reflects what was stored. Precondition: a card with this uuid must exist, because its id is
     * read directly.
     */
    public String getCardHoldersJsons(String uuid) {
        CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
        CardHolder card = cardHolderDao.getCardHolderByUuid(uuid);
        List<CardHolderItem> mycarditems = cardHolderItemDao.getAllCardHolderItem(card.getId());
        List<JSONObject> carditem = new ArrayList<>();
        for (CardHolderItem mycarditem : mycarditems) {
            int type = mycarditem.getType();
            String field = mycarditem.getTypedescription();
            String field_value = mycarditem.getValue();
            // Each item becomes a JSON object holding its type code, description and value.
            JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
            carditem.add(json);
        }
        String json = JsonUtils.createExchangeCardHolderGson(card, carditem);
        // getBytes() with no charset uses the platform default encoding before Base64 encoding.
        String base64Json = SecurityCoder.base64Encoder(json.getBytes());
        return base64Json;
    }

    private void autoSaveContact(List<CardHolderItem> items) {
        //自动保存到系统联系人
        boolean isAutosave = ConfigPreUtil.getBoolean(context, "is_autosave_contectcard", false);
        if (isAutosave) {
            ContactCardInfo cci = new ContactCardInfo();
            List<String> phones = new ArrayList<>();
            List<String> dianhuas = new ArrayList<>();
            List<String> companys = new ArrayList<>();
            List<String> posts = new ArrayList<>();
            List<String> addresses = new ArrayList<>();
            List<String> emails = new ArrayList<>();
            List<String> faxs = new ArrayList<>();
            List<String> websites = new ArrayList<>();
            List<String> bumens = new ArrayList<>();
            // Type codes are routed as follows: 1 sets the name, and 3, 4, 7, 13, 9, 6, 5, 11 and
            // 8 append to their own lists. Any other code is dropped. Repeated type-1 items
            // overwrite each other, so items "A" then "B" leave the name "B".
            for (CardHolderItem item : items) {
                int type = item.getType();
                String value = item.getValue();
                if(cci != null){
                    if(type == 1){
                        cci.setName(value);
                    }else if(type == 3){
                        phones.add(value);
                    }else if(type == 4){
                        dianhuas.add(value);
                    }else if(type == 7){
                        companys.add(value);
                    }else if(type == 13){
                        posts.add(value);
                    }else if(type == 9){
                        addresses.add(value);
                    }else if(type == 6){
                        emails.add(value);
                    }else if(type == 5){
                        faxs.add(value);
                    }else if(type == 11){
                        websites.add(value);
                    }else if(type == 8){
                        bumens.add(value);
                    }
                }
            }
            // Lists may be empty, and the name stays unset when no type-1 item exists; both are
            // passed through unchanged.
            saveContactInfo(cci, phones, dianhuas, companys, posts, addresses, emails, faxs, websites, bumens);
        }
    }

    private void saveContactInfo(ContactCardInfo cci, List<String> phones, List<String> dianhuas, List<String> companys,
                                 List<String> posts, List<String> addresses, List<String> emails, List<String> faxs,
                                 List<String> websites, List<String> bumens) {
        SaveContactInfoUtil.saveContact3(context, cci.getName(), phones, dianhuas, companys, posts, addresses, emails, faxs, websites, bumens);
    }

    public void uploadRex(String carduuid, String data, final RemarkUtil.RemarkExCallback callback) {
        // The timestamp is whole seconds as a string: 12345678 ms becomes "12345".
        RemarkEx rex = new RemarkEx(CommonUtil.uuid(), carduuid, "" + new Date().getTime() / 1000, data);
        remarkUtil.setContext(context);
        // The caller's callback may be null; each outcome is forwarded only when it is not.
        remarkUtil.addRemarkEx(rex, new RemarkUtil.RemarkExCallback() {
            @Override
            public void success() {
                if (callback != null)
                    callback.success();
            }

            @Override
            public void fail() {
                if (callback != null)
                    callback.fail();
            }

            @Override
            public void error() {
                if (callback != null)
                    callback.error();
            }
        });
    }


    public void saveRex(final String carduuid) {
        // The auto-save preference is read when the first remark finishes, whatever the outcome.
        // When it is on, the second remark is added with no callback, so its result is not
        // observed.
        uploadRex(carduuid, "接收名片", new RemarkUtil.RemarkExCallback() {
            @Override
            public void success() {
                boolean isAutosave = ConfigPreUtil.getBoolean(context, "is_autosave_contectcard", false);
                if (isAutosave)
                    uploadRex(carduuid, "名片已自动保存到系统联系人", null);
            }

            @Override
            public void fail() {
                boolean isAutosave = ConfigPreUtil.getBoolean(context, "is_autosave_contectcard", false);
                if (isAutosave)
                    uploadRex(carduuid, "名片已自动保存到系统联系人", null);
            }

            @Override
            public void error() {
                boolean isAutosave = ConfigPreUtil.getBoolean(context, "is_autosave_contectcard", false);
                if (isAutosave)
                    uploadRex(carduuid, "名片已自动保存到系统联系人", null);
            }
        });
    }
}
