/*
 * Deletes card holders in the background. As an IntentService, it handles intents one at a time
 * off the main thread and receives a parcelable list under the key cardholder2s. For each entry it
 * deletes the holder and its items by id, then broadcasts a progress intent so a listener can
 * follow along.
 */
package com.telvano.contactcard.ui.cardholder.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.telvano.contactcard.bean.CardHolderDelete;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.manager.DaoFactory;

import java.util.ArrayList;

/**
 *描述：异步删除
 */
public class CardHolderDeleteService extends IntentService {


    public CardHolderDeleteService() {
        super("CardHolderDeleteService");
    }



    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent!=null){
            Bundle bundle=intent.getExtras();
            if(bundle!=null){
                ArrayList<CardHolderDelete> cardholder2s =bundle.getParcelableArrayList("cardholder2s");
                if(cardholder2s!=null){
                    CardHolderDao cardholderDao= DaoFactory.createDao(CardHolderDao.class);

                    // One intent object is reused, and its index extra is overwritten before each
                    // send. Three entries produce broadcasts with index 0, 1 and 2.
                    Intent intent1 = new Intent("com.telvano.contactcard.ui.cardholder.dialog.cardHolderdeletesdialognewfragment.cardholderdeletereceiver");
                    //循环开始删除
                    for(int index=0;index<cardholder2s.size();index++){
                        int cardid=cardholder2s.get(index).get_id();
                        cardholderDao.deleteCardHolderAndCardHolderItemByCardid(cardid);
                        // Adds 20 ms per entry, so 50 entries take at least one second on top of
                        // the deletes themselves.
                        SystemClock.sleep(20);
                        intent1.putExtra("index", index);
                        sendBroadcast(intent1);
                    }
                }
            }
        }
    }
}
