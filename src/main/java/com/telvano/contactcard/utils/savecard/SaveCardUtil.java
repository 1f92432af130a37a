/*
 * Resends card create, update and delete requests that were stored locally, and clears each stored
 * item once the server accepts it. Each public method reads a comma-separated uuid list from the
 * "filename_card_uuid" store under its own key. It then posts the JSON body stored for each uuid
 * in a separate store, after refreshing the account and time fields. A body is deleted only in the
 * success callback when errorcode is 1, so failed or rejected requests stay stored for the next
 * call. hasPendingEntries decides when the list key itself can go.
 */
package com.telvano.contactcard.utils.savecard;

import android.content.Context;
import android.text.TextUtils;

import com.telvano.contactcard.bean.MResponseInfo;
import com.telvano.contactcard.bean.bean_v2.req.CreateCardV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.bean.card.CreateCard;
import com.telvano.contactcard.bean.card.DeleteCard;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.http.AuthHttpUtil;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;

public class SaveCardUtil {

    /**
     * Works on the "createcardv2" list and the "filename_createcard_v2" bodies, each a
     * CreateCardV2 JSON. A missing or empty list only writes a log line.
     */
    public static void saveCreateCardV2(Context context) {
        Gson gson = new Gson();
        // The empty-string default makes a missing key take the same path as an empty list.
        String createStr = ConfigPreUtil.getStringForFile(context, "filename_card_uuid", "createcardv2", "");
        if (!TextUtils.isEmpty(createStr)) {
            // String.split drops trailing empty pieces, so "a,b," gives [a, b], and "," gives an
            // empty array that the size check below turns into a no-op.
            String[] strs = createStr.split(",");
            final List<String> list = Arrays.asList(strs);
            if (list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    String uuid = list.get(i);
                    // A uuid whose body lookup returns the empty default has nothing left to send.
                    String createCardStr = ConfigPreUtil.getStringForFile(context, "filename_createcard_v2", uuid, "");
                    // A listed uuid without a body is stale: its key is cleared and the loop moves
                    // to the next uuid without posting anything.
                    if (TextUtils.isEmpty(createCardStr)) {
                        ConfigPreUtil.deleteStringForFile(context, "filename_createcard_v2", uuid);
                        // The uuid list key is removed once no entry of the list is left in the
                        // card file.
                        if (!hasPendingEntries(context, "filename_createcard_v2", list)) {
                            ConfigPreUtil.deleteStringForFile(context, "filename_card_uuid", "createcardv2");
                        }
                        continue;
                    }
                    // A parse error from Gson is not caught here, so a malformed body stops the
                    // loop for every later uuid.
                    CreateCardV2 createcard = gson.fromJson(createCardStr, new TypeToken<CreateCardV2>() {}.getType());
                    if (createcard != null) {
                        // The current user's uid replaces the stored one only when it is
                        // non-empty; otherwise the uid saved with the body is sent unchanged.
                        String uid = CommonUtil.getUserUid(context);
                        if (!TextUtils.isEmpty(uid)) {
                            createcard.setUid(uid);
                        }
                        // The time field is refreshed on every resend instead of keeping the value
                        // stored with the body.
                        createcard.setSystime(CommonUtil.systemTime());
                        // All requests of the loop are started without waiting for earlier
                        // replies, so the callbacks below can each clear their own body.
                        HttpUtilsV2.getInstance().yzcApiReq(context, "https://cards.example/mobile/card/createCardv2",
                                createcard, new HttpUtilsV2.HttpCallBack() {
                                    @Override
                                    public void onSuccess(ResponseInfoV2 mPostBasic) {
                                        // Errorcode 1 is the only reply that deletes the stored
                                        // body; any other code only logs, which leaves the body
                                        // and its uuid for the next call.
                                        if (mPostBasic.getErrorcode() == 1) {
                                            // Deletes by the uuid captured for this iteration, so
                                            // each callback clears only its own body even though
                                            // all callbacks share one list.
                                            ConfigPreUtil.deleteStringForFile(context, "filename_createcard_v2", uuid);
                                            // The uuid list key is removed only once no entry of
                                            // the list is left in the card file.
                                            if (!hasPendingEntries(context, "filename_createcard_v2", list)) {
                                                ConfigPreUtil.deleteStringForFile(context, "filename_card_uuid", "createcardv2");
                                            }
                                        } else {
                                            LogUtil.i("---createcard缓存数据：mPostBasic.getErrorcode() = " + mPostBasic.getErrormessage() + "---");
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode) {
                                        // A transport failure only logs; the stored body and the
                                        // list stay as they are.
                                        LogUtil.i("---createcard缓存数据：statusCode=" + statusCode + "---");
                                    }
                                });
                    }
                }
            }
        } else {
            // Reached when the "createcardv2" key is absent or empty.
            LogUtil.i("---createcard没有缓存数据---");
        }
    }

    /**
     * Same flow as saveCreateCardV2, but for the "updatecardv2" list and the
     * "filename_updatecard_v2" bodies, posted to the update endpoint; the bodies are still parsed
     * as CreateCardV2.
     */
    public static void saveUpdateCardV2(Context context) {
        Gson gson = new Gson();
        String createStr = ConfigPreUtil.getStringForFile(context, "filename_card_uuid", "updatecardv2", "");
        if (!TextUtils.isEmpty(createStr)) {
            String[] strs = createStr.split(",");
            final List<String> list = Arrays.asList(strs);
            if (list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    String uuid = list.get(i);
                    String createCardStr = ConfigPreUtil.getStringForFile(context, "filename_updatecard_v2", uuid, "");
                    if (TextUtils.isEmpty(createCardStr)) {
                        ConfigPreUtil.deleteStringForFile(context, "filename_updatecard_v2", uuid);
                        // Example: for the list [a, b] where a has no body and b still has one,
                        // a's key is deleted, hasPendingEntries finds b and returns true, and the
                        // list key stays until b is cleared.
                        if (!hasPendingEntries(context, "filename_updatecard_v2", list)) {
                            ConfigPreUtil.deleteStringForFile(context, "filename_card_uuid", "updatecardv2");
                        }
                        continue;
                    }
                    CreateCardV2 createcard = gson.fromJson(createCardStr, new TypeToken<CreateCardV2>() {}.getType());
                    if (createcard != null) {
                        String uid = CommonUtil.getUserUid(context);
                        if (!TextUtils.isEmpty(uid)) {
                            createcard.setUid(uid);
                        }
                        createcard.setSystime(CommonUtil.systemTime());
                        HttpUtilsV2.getInstance().yzcApiReq(context, "https://cards.example/mobile/card/updateCardv2",
                                createcard, new HttpUtilsV2.HttpCallBack() {
                                    @Override
                                    public void onSuccess(ResponseInfoV2 mPostBasic) {
                                        // As in the create flow, only errorcode 1 removes this
                                        // uuid's body, and the list key goes once no listed body
                                        // remains.
                                        if (mPostBasic.getErrorcode() == 1) {
                                            ConfigPreUtil.deleteStringForFile(context, "filename_updatecard_v2", uuid);
                                            if (!hasPendingEntries(context, "filename_updatecard_v2", list)) {
                                                ConfigPreUtil.deleteStringForFile(context, "filename_card_uuid", "updatecardv2");
                                            }
                                        } else {
                                            LogUtil.i("---updatecard缓存数据：mPostBasic.getErrorcode() = " + mPostBasic.getErrormessage() + "---");
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode) {
                                        LogUtil.i("---updatecard缓存数据：statusCode=" + statusCode + "---");
                                    }
                                }
                        );
                    }
                }
            }
        } else {
            LogUtil.i("---updatecard没有缓存数据---");
        }
    }

    /**
     * Resends older-style create requests from the "createcard" list and the "filename_createcard"
     * bodies through AuthHttpUtil. xmppUser must be non-null, since contains is called on it.
     */
    public static void saveCreateCard(final Context context, String xmppUser) {
        String accountStr;
        // Only the part before the first "@" is sent as the mobile, e.g. "alice@host" gives
        // "alice"; a value without "@" is used whole.
        if (xmppUser.contains("@")) {
            accountStr = xmppUser.substring(0, xmppUser.indexOf("@"));
        } else {
            accountStr = xmppUser;
        }
        Gson gson = new Gson();
        String createStr = ConfigPreUtil.getStringForFile(context, "filename_card_uuid", "createcard", "");
        if (!TextUtils.isEmpty(createStr)) {
            LogUtil.i("###createStr有数据");
            String[] strs = createStr.split(",");
            final List<String> list = Arrays.asList(strs);
            if (list.size() != 0) {
                LogUtil.i("###saveCreateCard:list.size() = " + list.size());
                for (int i = 0; i < list.size(); i++) {
                    final String uuid = list.get(i);
                    String createCardStr = ConfigPreUtil.getStringForFile(context, "filename_createcard", uuid, "");
                    if (TextUtils.isEmpty(createCardStr)) {
                        ConfigPreUtil.deleteStringForFile(context, "filename_createcard", uuid);
                        if (!hasPendingEntries(context, "filename_createcard", list)) {
                            ConfigPreUtil.deleteStringForFile(context, "filename_card_uuid", "createcard");
                        }
                        continue;
                    }
                    // The body is parsed as CreateCard rather than CreateCardV2, matching the
                    // older endpoint.
                    CreateCard createCard = gson.fromJson(createCardStr, new TypeToken<CreateCard>() {}.getType());
                    if (createCard != null) {
                        LogUtil.i("###createCard != null");
                        // The mobile from xmppUser always overwrites whatever was stored with the
                        // body.
                        createCard.setMobile(accountStr);
                        // Seconds since the epoch as a string, by integer division: 12345 ms gives
                        // "12".
                        createCard.setSystime("" + System.currentTimeMillis() / 1000);
                        LogUtil.i("###createCard.toString() = " + createCard.toString());
                        // The endpoint, body type and callback type differ from the V2 methods;
                        // the storage cleanup below follows the same rules.
                        AuthHttpUtil.getInstance().sendByPOST(context, "https://cards.example/mobile/card/createCard",
                                createCard, new AuthHttpUtil.AuthHttpCallBack() {
                                    @Override
                                    public void onSuccess(MResponseInfo mResponseInfo) {
                                        LogUtil.i("###saveCreateCard:onSuccess()");
                                        // A null reply is only logged, so the body stays stored
                                        // for a later call.
                                        if (mResponseInfo != null) {
                                            int errorcode = mResponseInfo.getErrorcode();
                                            String errormessage = mResponseInfo.getErrormessage();
                                            LogUtil.i("###saveCreateCard:errorcode = " + errorcode);
                                            LogUtil.i("###saveCreateCard:errormessage = " + errormessage);
                                            // Any errorcode other than 1 is logged above and
                                            // otherwise ignored, keeping the body.
                                            if (errorcode == 1) {
                                                ConfigPreUtil.deleteStringForFile(context, "filename_createcard", uuid);
                                                if (!hasPendingEntries(context, "filename_createcard", list)) {
                                                    ConfigPreUtil.deleteStringForFile(context, "filename_card_uuid", "createcard");
                                                }
                                            }
                                        } else {
                                            LogUtil.i("###saveCreateCard:mResponseInfo == null");
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode) {
                                        LogUtil.i("###saveCreateCard:onFailure()");
                                    }
                                }
                        );
                    }
                }
            }
        } else {
            LogUtil.i("###createStr没有数据");
        }
    }

    /**
     * Update version of saveCreateCard, using the "updatecard" list and the "filename_updatecard"
     * bodies. It has no size check, which changes nothing because an empty array skips the loop.
     */
    public static void saveUpdateCard(final Context context, String xmppUser) {
        String accountStr;
        // Same account extraction as saveCreateCard: the text before the first "@", or the whole
        // value.
        if (xmppUser.contains("@")) {
            accountStr = xmppUser.substring(0, xmppUser.indexOf("@"));
        } else {
            accountStr = xmppUser;
        }
        Gson gson = new Gson();
        String updateStr = ConfigPreUtil.getStringForFile(context, "filename_card_uuid", "updatecard", "");
        if (!TextUtils.isEmpty(updateStr)) {
            LogUtil.i("###updateStr有数据");
            String[] strs = updateStr.split(",");
            final List<String> list = Arrays.asList(strs);
            LogUtil.i("###saveUpdateCard:list.size() = " + list.size());
            for (int i = 0; i < list.size(); i++) {
                final String uuid = list.get(i);
                String updateCardStr = ConfigPreUtil.getStringForFile(context, "filename_updatecard", uuid, "");
                if (TextUtils.isEmpty(updateCardStr)) {
                    ConfigPreUtil.deleteStringForFile(context, "filename_updatecard", uuid);
                    if (!hasPendingEntries(context, "filename_updatecard", list)) {
                        ConfigPreUtil.deleteStringForFile(context, "filename_card_uuid", "updatecard");
                    }
                    continue;
                }
                // Update bodies share the CreateCard type with create bodies.
                CreateCard updateCard = gson.fromJson(updateCardStr, new TypeToken<CreateCard>() {}.getType());
                if (updateCard != null) {
                    LogUtil.i("###updateCard != null");
                    updateCard.setMobile(accountStr);
                    // Seconds since the epoch, computed fresh for each uuid.
                    updateCard.setSystime("" + System.currentTimeMillis() / 1000);
                    LogUtil.i("###updateCard.toString() = " + updateCard.toString());
                    AuthHttpUtil.getInstance().sendByPOST(context, "https://cards.example/mobile/card/updateCard",
                            updateCard, new AuthHttpUtil.AuthHttpCallBack() {
                                @Override
                                public void onSuccess(MResponseInfo mResponseInfo) {
                                    LogUtil.i("###saveUpdateCard:onSuccess()");
                                    if (mResponseInfo != null) {
                                        int errorcode = mResponseInfo.getErrorcode();
                                        String errormessage = mResponseInfo.getErrormessage();
                                        LogUtil.i("###saveUpdateCard:errorcode = " + errorcode);
                                        LogUtil.i("###saveUpdateCard:errormessage = " + errormessage);
                                        // Errorcode 1 deletes this uuid's update body; the
                                        // "updatecard" list key goes once hasPendingEntries finds
                                        // no body left.
                                        if (errorcode == 1) {
                                            ConfigPreUtil.deleteStringForFile(context, "filename_updatecard", uuid);
                                            if (!hasPendingEntries(context, "filename_updatecard", list)) {
                                                ConfigPreUtil.deleteStringForFile(context, "filename_card_uuid", "updatecard");
                                            }
                                        }
                                    } else {
                                        LogUtil.i("###saveUpdateCard:mResponseInfo == null");
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode) {
                                    LogUtil.i("###saveUpdateCard:onFailure()");
                                }
                            }
                    );
                }
            }
        } else {
            LogUtil.i("###updateStr没有数据");
        }
    }

    /**
     * Resends delete requests. The "deletecard" list holds only uuids and no bodies, so each uuid
     * itself becomes the request payload.
     */
    public static void saveDeleteCard(final Context context, String xmppUser) {
        String accountStr;
        if (xmppUser.contains("@")) {
            accountStr = xmppUser.substring(0, xmppUser.indexOf("@"));
        } else {
            accountStr = xmppUser;
        }
        // One DeleteCard instance is built before the loop; its uuid and time are set again for
        // each uuid before it is posted.
        DeleteCard deleteCard = new DeleteCard("10000", accountStr, "", "");
        // Unlike the other lists, this one is edited as a string on success instead of being
        // checked against a body store.
        String deleteStr = ConfigPreUtil.getStringForFile(context, "filename_card_uuid", "deletecard", "");
        if (!TextUtils.isEmpty(deleteStr)) {
            LogUtil.i("###deleteStr有数据");
            // Same split rule as elsewhere: trailing empty pieces are dropped, so a string of only
            // commas sends nothing.
            String[] strs = deleteStr.split(",");
            List<String> list = Arrays.asList(strs);
            LogUtil.i("###saveDeleteCard:list.size() = " + list.size());
            for (int i = 0; i < list.size(); i++) {
                final String deleteUuid = list.get(i);
                deleteCard.setUuid(deleteUuid);
                // Seconds since the epoch by integer division, e.g. 12345 ms gives "12".
                deleteCard.setSystime("" + System.currentTimeMillis() / 1000);
                LogUtil.i("###deleteCard.toString() = " + deleteCard.toString());
                AuthHttpUtil.getInstance().sendByPOST(context, "https://cards.example/mobile/card/deleteCard",
                        deleteCard, new AuthHttpUtil.AuthHttpCallBack() {
                            @Override
                            public void onSuccess(MResponseInfo mResponseInfo) {
                                LogUtil.i("###saveDeleteCard:onSuccess()");
                                // A null reply leaves the uuid in the list for a later call.
                                if (mResponseInfo != null) {
                                    int errorcode = mResponseInfo.getErrorcode();
                                    String erroemessage = mResponseInfo.getErrormessage();
                                    LogUtil.i("###saveDeleteCard:errorcode == " + errorcode);
                                    LogUtil.i("###saveDeleteCard:erroemessage == " + erroemessage);
                                    // On errorcode 1 only this uuid leaves the "deletecard" list;
                                    // the key is removed once the list is empty.
                                    if (mResponseInfo.getErrorcode() == 1) {
                                        // The list is read again from storage when the reply
                                        // arrives, not taken from the loop's copy, so removals
                                        // made by earlier replies are kept. Example: stored
                                        // "a,b,c" and a succeeds gives "b,c".
                                        String rest = ConfigPreUtil.getStringForFile(context, "filename_card_uuid", "deletecard", "")
                                                .replace(deleteUuid + ",", "");
                                        // An empty remainder deletes the key instead of storing an
                                        // empty string.
                                        if (TextUtils.isEmpty(rest)) {
                                            ConfigPreUtil.deleteStringForFile(context, "filename_card_uuid", "deletecard");
                                        } else {
                                            ConfigPreUtil.setStringForFile(context, "filename_card_uuid", "deletecard", rest);
                                        }
                                    }
                                } else {
                                    LogUtil.i("###saveDeleteCard:mResponseInfo == null");
                                }
                            }

                            @Override
                            public void onFailure(int statusCode) {
                                LogUtil.i("###saveDeleteCard:onFailure()");
                            }
                        }
                );
            }
        } else {
            LogUtil.i("###deleteStr没有数据");
        }
    }

    /**
     * Returns true as soon as any uuid has a non-empty value in fileName, and false for an empty
     * list or when every value is gone. It reads storage at call time, so each callback sees the
     * deletions made by earlier ones.
     */
    private static boolean hasPendingEntries(Context context, String fileName, List<String> uuids) {
        for (String u : uuids) {
            // The empty default treats a missing key like an empty value.
            if (!TextUtils.isEmpty(ConfigPreUtil.getStringForFile(context, fileName, u, ""))) {
                return true;
            }
        }
        return false;
    }
}
