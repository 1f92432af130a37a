/*
 * Applies an updated card pushed in a chat message body. It parses the JSON, finds the stored card
 * by uuid and compares versions. Only a strictly newer incoming version overwrites the stored card
 * row and its items, after which the fragment, if any, is refreshed on the UI thread.
 */
package com.telvano.contactcard.service.task;

import android.util.Log;

import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.fragment.NameCardHolderFragment;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.JsonUtils;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Message;

public class UpdateTask implements Runnable {

    private static final String TAG = UpdateTask.class.getSimpleName();
    /**
     * The body must hold exchange-format card JSON; when parsing yields null, run logs and
     * returns.
     */
    private Message message;
    private NameCardHolderFragment nameCardHolderFragment;

    public UpdateTask(Message message, NameCardHolderFragment nameCardHolderFragment) {
        this.message = message;
        this.nameCardHolderFragment = nameCardHolderFragment;
    }

    @Override
    public void run() {
        /**
         * 1. 把JSON变成CardHolder
         * 2. 通过唯一标识uuid查找到对应的CardHolder
         * 3. 比较CardHolder和JSON的version
         *    a. version >= Json ,drop this message
         *    b. version < Json ，update
         * 4. update this card
         */

        String json = message.getBody();
        final CardHolder lastCardHolder = JsonUtils.parseExchangeJsonToCardHolder(json);
        if (lastCardHolder == null) {
            Log.e(TAG, "unable to parse message body");
            return;
        }
        Log.e(TAG, lastCardHolder.toString());
        CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
        // The stored card is found by its id, looked up from the uuid; if none is found,
        // cardHolder is null and the message is dropped.
        int cardHolderId = cardHolderDao.getIdByUuid(lastCardHolder.getUuid());
        CardHolder cardHolder = cardHolderDao.getCardById(cardHolderId);

        // With stored version 3, an incoming 4 updates the card, while an incoming 3 or 2 is
        // ignored.
        if (cardHolder != null && cardHolder.getVersion() < lastCardHolder.getVersion()) {
            // Reusing the stored id makes the update target the existing row instead of a new one.
            lastCardHolder.setId(cardHolderId);
            cardHolderDao.updateCardHolder(lastCardHolder);
            ArrayList<CardHolderItem> carditem = lastCardHolder.getCarditems();
            // Name, company and phone are taken from the items after updateCardHolder has already
            // run, and they fill in the object handed to the fragment.
            for (CardHolderItem item : carditem) {
                item.setCardId(cardHolderId);
                String des = item.getTypedescription();
                String value = item.getValue();
                // equals is called on the description, so every item needs a non-null description.
                if (des.equals("姓名")) {
                    lastCardHolder.setName(value);
                } else if (des.equals("单位")) {
                    lastCardHolder.setCompany(value);
                } else if (des.equals("手机")) {
                    lastCardHolder.setPhone(value);
                }
            }
            cardHolderItemDao.updateCardHolderItems(carditem, cardHolderId);

            CommonUtil.runOnUiThead(new Runnable() {
                @Override
                public void run() {
                    // With no fragment, only the database changes.
                    if (nameCardHolderFragment != null) {
                        nameCardHolderFragment.updateCardHolder(lastCardHolder);
                    }
                }
            });
        }
    }
}
