/*
 * Obtains the own-cards and card-holder DAOs and, when no "account" value is stored, queries both
 * card counts. It runs without a foreground notification and sends no broadcast.
 */
package com.telvano.contactcard.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.utils.AccountUtil;

public class RegisterDialogService extends IntentService {

    public RegisterDialogService() {
        super("RegisterDialogService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MyCardsDao myCardsDao= DaoFactory.createDao(MyCardsDao.class);
        CardHolderDao cardHolderDao=DaoFactory.createDao(CardHolderDao.class);
        // An empty "account" value is treated as a visitor.
        String account= AccountUtil.getAccount(this,"account");
        if(TextUtils.isEmpty(account)){
            //游客
            myCardsDao.getCountByMyCard();
            cardHolderDao.getCountByCardHolder();
        }

    }
}
