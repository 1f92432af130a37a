/*
 * Syncs the user's meetings from the meeting server into MyMeetingDao. Meetings with a new mid are
 * inserted, and those whose name, address, start, end or cover URL changed are updated. It then
 * posts MessageEvent 19 with the server list and broadcasts "intent.htymsg". With no stored mobile
 * number, or on HTTP failure, it posts MessageEvent 19 without data. The lookup and request start
 * on the UI thread and the results arrive in callbacks.
 */
package com.telvano.contactcard.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.text.TextUtils;

import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.meeting.Meeting;
import com.telvano.contactcard.bean.meeting.QueryMeetingBean;
import com.telvano.contactcard.bean.meeting.QueryMeetingResult;
import com.telvano.contactcard.dao.MyMeetingDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.http.AuthHttpUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyMeetingService extends IntentService {
    public static final String ServiceName = MyMeetingService.class.getCanonicalName();
    public MyMeetingService() {
        super("MyMeetingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.i("执行MyMeetingService");
        onMyMeeting();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service runs in the foreground under id 3 until onDestroy removes it.
        startForeground(3, new Notification());
    }

    private void onMyMeeting(){
        // Posting to the UI thread makes onHandleIntent return before the response arrives, so the
        // callbacks can run after the service has been destroyed.
        CommonUtil.runOnUiThead(new Runnable() {
            @Override
            public void run() {
                String mob=CommonUtil.getUserMob(MyMeetingService.this);
                if(!TextUtils.isEmpty(mob)){
                    // A leading "86" is removed, so "8612345" is sent as "12345"; any other number
                    // is sent unchanged.
                    if(mob.startsWith("86")){
                        mob=mob.substring(2);
                    }
                    // The timestamp is whole seconds since the epoch.
                    QueryMeetingBean bean=new QueryMeetingBean(mob,""+System.currentTimeMillis()/1000);
                    AuthHttpUtil.getInstance().sendByPOSTMyMeeting(MyMeetingService.this, "https://meeting.cards.example/mobile/queryMeeting", bean, new AuthHttpUtil.AuthHttpCallMyMeetingResult() {
                        @Override
                        public void onSuccess(QueryMeetingResult result) {
                            MyMeetingDao myMeetingDao= DaoFactory.createDao(MyMeetingDao.class);
                            // Codes other than 1 post no event and send no broadcast, so listeners
                            // waiting for event 19 hear nothing in that case.
                            if (result.getCode() == 1) {
                                List<Meeting> meetingList=result.getMeetinglist();
                                // A null or empty list also ends with no event and no broadcast.
                                if(meetingList!=null&&meetingList.size()!=0){
                                    for(Meeting newMeeting:meetingList){
                                        // Existence is checked by mid alone; an existing row is
                                        // read back so its fields can be compared.
                                        boolean isExists=myMeetingDao.checkColumnExistsByMid(newMeeting.getMid());
                                        if(!isExists){
                                            myMeetingDao.addMyMeeting(newMeeting);
                                        }else{
                                            Meeting oldMeeting=myMeetingDao.getMyMeetingByMid(newMeeting.getMid());
                                            // TextUtils.equals treats two nulls as equal, so a
                                            // field missing on both sides counts as unchanged.
                                            // Only these five fields are compared, so a change
                                            // elsewhere is not written.
                                            if(TextUtils.equals(oldMeeting.getMeetingname(),newMeeting.getMeetingname())
                                                    &&TextUtils.equals(oldMeeting.getMeetingaddress(),newMeeting.getMeetingaddress())
                                                    &&TextUtils.equals(oldMeeting.getStarttime(),newMeeting.getStarttime())
                                                    &&TextUtils.equals(oldMeeting.getEndtime(),newMeeting.getEndtime())
                                                    &&TextUtils.equals(oldMeeting.getMeetingcoverurl(),newMeeting.getMeetingcoverurl())
                                                    ){
                                                //当前会议与数据库中相同，不需更新
                                            }else{
                                                myMeetingDao.updateMyMeeting(newMeeting);
                                            }
                                        }
                                    }
                                    // The event carries the whole server list, including meetings
                                    // that did not change.
                                    EventBus.getDefault().post(new MessageEvent(19,meetingList));
                                    sendBroadcast(new Intent("intent.htymsg"));
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode) {
                            // The same event id with no list tells listeners the fetch produced
                            // nothing.
                            EventBus.getDefault().post(new MessageEvent(19));
                        }
                    });
                }else{
                    EventBus.getDefault().post(new MessageEvent(19));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }
}
