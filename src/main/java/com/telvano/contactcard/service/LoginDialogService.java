/*
 * For a visitor (unregistered user) who already has cards stored, waits ten seconds. If the user
 * is still unregistered, it broadcasts "intent.logindialog" with isAdd false so a receiver can
 * show a login prompt.
 */
package com.telvano.contactcard.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.utils.CommonUtil;

public class LoginDialogService extends IntentService {

    public LoginDialogService() {
        super("LoginDialogService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service runs in the foreground under id 3, the same id used by AccountService and
        // MyMeetingService.
        startForeground(3, new Notification());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MyCardsDao myCardsDao= DaoFactory.createDao(MyCardsDao.class);
        CardHolderDao cardHolderDao=DaoFactory.createDao(CardHolderDao.class);
        // An empty result from checkUserIsRegist is treated as a visitor.
        String check= CommonUtil.checkUserIsRegist(this);
        if(TextUtils.isEmpty(check)){
            //游客
            int mCount=myCardsDao.getCountByMyCard();
            int chCount=cardHolderDao.getCountByCardHolder();
            // Own cards plus card holder entries: 0 + 2 = 2 leads on to the prompt, while 0 + 0
            // sends nothing.
            int cCount=mCount+chCount;
            if(cCount>0){
                // Sleeps on the IntentService worker thread, not the UI thread. The second check
                // drops the broadcast if the user registered during the wait.
                SystemClock.sleep(10*1000);
                String check2= CommonUtil.checkUserIsRegist(this);
                if(TextUtils.isEmpty(check2)){
                    //游客，可以弹性登录框
                    Intent intent2 = new Intent("intent.logindialog");
                    intent2.putExtra("isAdd",false);
                    sendBroadcast(intent2);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }
}
