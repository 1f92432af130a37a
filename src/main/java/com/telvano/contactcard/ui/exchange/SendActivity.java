/*
 * Screen that announces the user's presence for a one-way card exchange and lists nearby people
 * returned over XMPP. On setup it zeroes the shared coordinates in MApplication and starts
 * location; when the XMPP session is authenticated, a pool thread waits for a non-zero coordinate,
 * then on the UI thread sends the location report and registers two message observers under keys
 * 104 and 101. Observer 104 turns each message body into a PeopleNearby list and passes it to
 * dealSingleTrackExchangeList, which adds or removes adapter rows and starts or cancels the
 * adapter's countdown; observer 101 sets a sender's row to state 3. The adapter calls back through
 * OnCountDownLisenter to show the remaining seconds and, when time runs out, to leave. Leaving
 * through the back key, onGoBack, countdown expiry or destruction sends the stop report, stops
 * location, clears the coordinates and unregisters both observers, and isStopReport keeps this to
 * one pass.
 */
package com.telvano.contactcard.ui.exchange;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.adapter.SingleTrackExchangeAdapter;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.PeopleNearby;
import com.telvano.contactcard.bean.UserInfo;
import com.telvano.contactcard.bean.UserInfoStatus;
import com.telvano.contactcard.global.UrlConstants;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.exchange.base.ExchangeCardBaseActivity;
import com.telvano.contactcard.ui.main.MApplication;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.GetXmppJidUtils;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.XmppRequestUtils;
import com.telvano.contactcard.utils.location.AMapLocationUtil;
import com.telvano.contactcard.utils.permission.RxPermissionUtil;
import com.telvano.contactcard.utils.xmpp.MessageObservable;
import com.telvano.contactcard.utils.xmpp.MessageObserver;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

/**
 * 发送名片界面
 */
public class SendActivity extends ExchangeCardBaseActivity implements SingleTrackExchangeAdapter.OnCountDownLisenter {
    /**
     * Backing list handed to the adapter in onInited; dealSingleTrackExchangeList clears it on a
     * full update (status 0).
     */
    private ArrayList<UserInfoStatus> userinfoStatusList;
    private ListView exchangeContactListView;
    private SingleTrackExchangeAdapter adapter;
    private ImageView my_photo;
    private TextView tv_nickname;
    /**
     * Own profile taken from the "userinfo" intent extra; its nickname, head URL and uuid go into
     * both the start report and the stop report.
     */
    private UserInfo userinfo;
    private TextView tv_countdown;
    /**
     * Set once the stop report has been sent, so onFinishToBack and onDestroy between them send it
     * at most once.
     */
    private boolean isStopReport = false;
    /**
     * Ends the pool thread's wait loop. It is volatile because the UI thread writes it and the
     * pool thread polls it; it is set either when a coordinate arrives or on exit, so the loop
     * cannot outlive the screen.
     */
    private volatile boolean isGetLocation = false;
    /**
     * Network-error dialog; it is shown only while this is still null, and its button dismisses it
     * before finishing.
     */
    private AlertDialog alertDialog;
    private AMapLocationUtil aMapLocationUtil;
    /**
     * Held while the GPS dialog is showing and set back to null when either of its buttons
     * dismisses it.
     */
    private AlertDialog gpsAlertDialog;
    /**
     * Held while the permission dialog is showing and set back to null when either of its buttons
     * dismisses it.
     */
    private AlertDialog locationAlertDialog;
    /**
     * Checked by the pool thread before it posts to the UI thread and checked again inside the
     * posted runnable, because the screen can exit between those two points.
     */
    private volatile boolean isExit = false;

    @Override
    public String setTitle() {
        return "发送名片";
    }

    /**
     * Registers for EventBus, which onDestroy undoes, and zeroes the shared coordinates first, so
     * the wait loop in onInited ends only on a fresh fix and not on one left over from an earlier
     * screen. Location is started only when no location util is held yet.
     */
    @Override
    public View onCreateFrameLayoutView() {
        EventBus.getDefault().register(this);
        MApplication.latitude = 0;
        MApplication.longitude = 0;
        if (aMapLocationUtil == null) {
            aMapLocationUtil = MApplication.aMapLocationUtil;
            aMapLocationUtil.startLocation();
        }
        View view = View.inflate(this, R.layout.activity_exchange_new_card, null);
        return view;
    }

    @Override
    public void onInited() {
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_countdown = (TextView) findViewById(R.id.tv_countdown);
        tv_countdown.setText("");
        my_photo = (ImageView) findViewById(R.id.my_photo);
        my_photo.setImageResource(R.drawable.icon_send_cloud);
        // Requires the launching intent to carry a serializable "userinfo" extra; when the intent
        // has no extras, getExtras() returns null and this line throws.
        userinfo = (UserInfo) getIntent().getExtras().getSerializable("userinfo");
        userinfoStatusList = new ArrayList<>();
        exchangeContactListView = (ListView) findViewById(R.id.lv_exchange_contact);
        // If decoding fails, the exception is only printed and the nickname label keeps whatever
        // text the layout gave it.
        try {
            //昵称是URL编码的，显示前要解码
            tv_nickname.setText("我的帐号: " + URLDecoder.decode(userinfo.getNickname(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        adapter = new SingleTrackExchangeAdapter(SendActivity.this, R.layout.item_exchange_contact_new, userinfoStatusList, userinfo);
        exchangeContactListView.setAdapter(adapter);
        // Without an authenticated XMPP session nothing is reported and no observers are
        // registered; the user only sees a dialog whose button finishes the screen.
        if (XMPPHelper.getInstance().getConnectionStatus() != XMPPHelper.ConnectionStatus.AUTHENTICATED) {
            LogUtil.i("---XMPPHelper.getInstance().getConnectionStatus() != ConnectionStatus.AUTHENTICATED");
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.create();
            View v = LayoutInflater.from(this).inflate(R.layout.dialog_neterror, null);

            RelativeLayout bt_positive = (RelativeLayout) v.findViewById(R.id.bt_positive);

            bt_positive.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    finish();
                }
            });

            dialogBuilder.setView(v);

            if (alertDialog == null) {
                alertDialog = dialogBuilder.show();
            }
        } else {
            LogUtil.i("---XMPPHelper.getInstance().getConnectionStatus() == ConnectionStatus.AUTHENTICATED");

            // The wait runs off the UI thread because the loop sleeps in 20 ms steps until a fix
            // arrives or the screen exits.
            ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                @Override
                public void run() {// 等待定位结果后再上报
                    while (!isGetLocation) {
                        SystemClock.sleep(20);
                        LogUtil.i("---wait---");
                        // Either coordinate being non-zero counts as a fix. A reading of exactly
                        // 0,0 looks the same as no fix, so in that case the loop keeps waiting
                        // until the exit path sets isGetLocation.
                        if (MApplication.latitude != 0 || MApplication.longitude != 0) {
                            isGetLocation = true;
                        }
                    }
                    // Both exit paths force isGetLocation to true, which also ends the loop; this
                    // check then skips the report.
                    if (!isExit) {
                        LogUtil.i("---send:上报附近的人---");
                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                if (isExit) {
                                    return;
                                }
                                // The report and the observer registration happen together on the
                                // UI thread, and only on this authenticated path.
                                XmppRequestUtils.appearLongitudeAndLatitudeRequest(SendActivity.this, UrlConstants.JID_MYPLUGIN_EXCHANGE,
                                        1, userinfo.getNickname(), userinfo.getHeadurl(), userinfo.getUuid(), 2);
                                dealXmppReceiver();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The keys 104 and 101 used here are the same keys that onFinishToBack and onDestroy
     * unregister, so the two places must change together.
     */
    private void dealXmppReceiver() {
        // 上报，获取附近的人信息
        XMPPHelper.getInstance().registMessageObserver(new MessageObserver() {

            @Override
            public void update(MessageObservable messageObservable, Message message) {
                final String text = message.getBody();
                // Messages with an empty body are ignored. Parsing and every adapter change run on
                // the UI thread because the adapter backs the ListView.
                if (!TextUtils.isEmpty(text)) {
                    SendActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PeopleNearby peopleNearby = JsonUtils.parsePeopleNearbyJson(text.trim()
                                    .toString());
                            int status = peopleNearby.getStatus();
                            List<UserInfo> users = peopleNearby.getUsers();
                            ArrayList<UserInfoStatus> userinfoStatusList_input = new ArrayList<UserInfoStatus>();
                            for (UserInfo userinfo : users) {
                                // Each user is wrapped with 0 as the second constructor argument,
                                // and direction 1 is both set on the adapter and passed on.
                                // dealSingleTrackExchangeList then keeps only entries whose
                                // getDirect() returns 1.
                                UserInfoStatus userinfostatus = new UserInfoStatus(userinfo, 0);
                                userinfoStatusList_input.add(userinfostatus);
                            }
                            adapter.setDirect(1);
                            dealSingleTrackExchangeList(status, userinfoStatusList_input, 1);
                        }
                    });
                }
            }
        }, 104);

        // 修改对方已经接收名片的状态
        XMPPHelper.getInstance().registMessageObserver(new MessageObserver() {

            @Override
            public void update(MessageObservable messageObservable, Message message) {
                SendActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("TAG", "body=" + message.getBody());
                        Log.i("TAG", "from=" + message.getFrom());
                        // The sender address is first reduced with GetXmppJidUtils.getJid, and the
                        // row matching that id is given state 3.
                        adapter.refreshView(GetXmppJidUtils.getJid(message.getFrom()), 3);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }, 101);
    }

    /**
     * 处理单向交换名片信息 status=0 更新；status=1 表示上线；status=2 表示下线
     */
    public void dealSingleTrackExchangeList(int status, List<UserInfoStatus> userinfoStatusList_input, int direct) {
        // Status values other than 0, 1 and 2 leave the list untouched.
        if (status == 0) {// 更新
            // A full update replaces every row: the list is cleared, then each entry with the
            // matching direction is added through addFirst. For example, three entries with
            // directions 1, 2, 1 and direct 1 leave two rows.
            userinfoStatusList.clear();
            for (UserInfoStatus user_input : userinfoStatusList_input) {
                if (user_input.getDirect() == direct) {
                    adapter.addFirst(user_input);
                }
            }
            adapter.notifyDataSetChanged();
            // If at least one row remains, the countdown is cancelled and its label blanked. An
            // empty update leaves the countdown as it was.
            if (adapter.getCount() != 0) {
                adapter.cancelCountDown();
                tv_countdown.setText("");
            }
        } else if (status == 1) {// 上线
            // Only the first entry is used, and an empty list throws here. The user's old row is
            // removed before the direction check, so a repeated online message replaces that row
            // instead of adding a second one.
            UserInfoStatus user_input = userinfoStatusList_input.get(0);
            adapter.removedItem(GetXmppJidUtils.getJid(user_input.getUser()));
            if (user_input.getDirect() == direct) {
                adapter.addFirst(user_input);
            }
            adapter.notifyDataSetChanged();
            if (adapter.getCount() != 0) {
                adapter.cancelCountDown();
                tv_countdown.setText("");
            }
        } else if (status == 2) {// 下线
            // As with status 1, only the first entry is read. Its row is removed only when the
            // direction matches.
            UserInfoStatus user_input = userinfoStatusList_input.get(0);
            if (user_input.getDirect() == direct) {// 方向相同
                adapter.removedItem(GetXmppJidUtils.getJid(user_input.getUser()));
            }
            adapter.notifyDataSetChanged();
            // The countdown starts or resets only when the list is now empty and the direction
            // matched; for example, the last matching user going offline restarts it.
            if (adapter.getCount() == 0) {
                if (user_input.getDirect() == direct) {// 方向相同
                    adapter.StartOrResetCountDown();
                }

            }
        }
    }

    /**
     * EventBus delivers every posted MessageEvent here on the main thread. Only code 10 is
     * handled, choosing type 0 when the GPS provider is off and type 1 when it is on.
     */
    public void onEventMainThread(MessageEvent event) {
        LogUtil.i("---event.code = " + event.code);
        if (event.code == 10) {
            if (!isOpenGps()) {//GPS是否开启
                requestPermission(0);
            } else {
                requestPermission(1);
            }
        }

    }


    /**
     * Cancels adapter.cdu when it is set, then runs the shared exit path instead of the default
     * back handling.
     */
    @Override
    public void onBackPressed() {
        {
            if (adapter.cdu != null) {
                adapter.cdu.cancel();
            }
            onFinishToBack();
        }

    }

    /**
     * Follows the same exit path as the back key.
     */
    @Override
    public void onGoBack() {
        if (adapter.cdu != null) {
            adapter.cdu.cancel();
        }
        onFinishToBack();
    }

    @Override
    protected void onDestroy() {
        try {
            // closeBeepManager can throw IOException; the exception is only printed, so the rest
            // of teardown still runs.
            adapter.closeBeepManager();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (adapter.cdu != null) {
            adapter.cdu.cancel();
        }
        EventBus.getDefault().unregister(this);
        // Forces the wait loop to end even when no fix ever arrived.
        isGetLocation = true;
        // This repeats the exit cleanup for the case where onFinishToBack has not run; when it
        // has, isStopReport skips the whole block.
        if (!isStopReport) {
            isStopReport = true;
            isExit = true;
            XmppRequestUtils.appearStopLongitudeAndLatitudeRequest(SendActivity.this, UrlConstants.JID_MYPLUGIN_EXCHANGE, 0, userinfo.getUuid(), userinfo.getNickname(), userinfo.getHeadurl(), 2);
            LogUtil.i("@@@ ---onDestroy停止了上报---");
            if (aMapLocationUtil != null) {
                aMapLocationUtil.stopLocation();
            }
            MApplication.latitude = 0.0;
            MApplication.longitude = 0.0;
            XMPPHelper.getInstance().unregistMessageObserver(104);
            XMPPHelper.getInstance().unregistMessageObserver(101);
            LogUtil.i("@@@ ---onDestroy---");
        }
        super.onDestroy();
    }

    /**
     * Shared exit path: ends the wait loop, dismisses the network dialog, and on the first call
     * only sends the stop report, stops location, zeroes the shared coordinates and unregisters
     * observers 104 and 101. It then finishes the activity.
     */
    public void onFinishToBack() {
        LogUtil.i("@@@ ---onFinishToBack---");
        isGetLocation = true;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (!isStopReport) {
            isStopReport = true;
            // isExit is set before the stop report, so a UI post still pending from the wait
            // thread returns without sending a start report.
            isExit = true;
            XmppRequestUtils.appearStopLongitudeAndLatitudeRequest(SendActivity.this, UrlConstants.JID_MYPLUGIN_EXCHANGE, 0, userinfo.getUuid(), userinfo.getNickname(), userinfo.getHeadurl(), 2);
            LogUtil.i("@@@ ---onFinishToBack停止了上报---");
            if (aMapLocationUtil != null) {
                aMapLocationUtil.stopLocation();
            }
            MApplication.latitude = 0.0;
            MApplication.longitude = 0.0;
            XMPPHelper.getInstance().unregistMessageObserver(104);
            XMPPHelper.getInstance().unregistMessageObserver(101);
        }
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onTickNotZero(long millisUntilFinished) {
        LogUtil.i("onTickNotZero()");
        // Shows whole seconds through integer division; for example, 9,800 ms is shown as "9s".
        tv_countdown.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onTickZero() {
        LogUtil.i("onTickZero()");
        tv_countdown.setText("0s");
    }

    /**
     * Shows the auto-exit text, then after 1,500 ms posts MessageEvent 13 if Wi-Fi is disabled,
     * and leaves through onFinishToBack, which also sends the stop report.
     */
    @Override
    public void onFinish() {
        LogUtil.i("onFinish()");
        tv_countdown.setText("自动退出");
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                int mWifiState = mWifiManager.getWifiState();
                LogUtil.i("mWifiState ==" + mWifiState);
                // Only WIFI_STATE_DISABLED posts the event; enabling, disabling, enabled and
                // unknown states post nothing.
                if (mWifiState == WifiManager.WIFI_STATE_DISABLED) {
                    EventBus.getDefault().post(new MessageEvent(13));
                }
                onFinishToBack();
            }
        }, 1500);
    }

    /**
     * 判断GPS是否开启
     *
     * @return true 表示开启
     */
    public boolean isOpenGps() {
        // Checks only the GPS provider, so network-based location being on does not count as
        // enabled.
        LocationManager locationManager = ((LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE));
        // 获取GPS信息
        boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gpsEnable;

    }

    /**
     * 跳转GPS设置
     */
    public void interGps() {
        // Tries the location-source settings screen first and falls back to the general settings
        // screen when no activity handles that action. If the fallback also fails, the screen
        // finishes.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) { //如果跳转失败，用另一个代码跳转
            // The location settings activity may not be found.
            // In that case show the general settings.
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                startActivity(intent);
            } catch (Exception e) {
                finish();
            }
        }
    }

    private void requestPermission(int type) {
        // On Android 6.0 (API 23) and above, only the runtime request for coarse and fine location
        // runs and type is not read: a denial finishes the screen and a grant does nothing further
        // here. Below that level, type 0 shows the GPS dialog, type 1 shows the permission dialog,
        // and any other value does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// android6.0以上需要去判断权限
            RxPermissionUtil.getInstance().setActivity(this).requestPermission(new RxPermissionUtil.PermissionEnd() {
                @Override
                public void reqSuccess() {
                }

                @Override
                public void reqFail() {
                    finish();
                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            switch (type) {
                case 0:
                    getLocationFail();
                    break;
                case 1:
                    setLocation();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * GPS定位开启
     */
    private void getLocationFail() {

        // Reuses the dialog_neterror layout, relabels its buttons and makes the divider and second
        // button visible. Both buttons dismiss the dialog and finish the screen, and 开启 then opens
        // the location settings through interGps.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.create();
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_neterror, null);
        TextView id_name = (TextView) v.findViewById(R.id.id_name);
        ((TextView) v.findViewById(R.id.tv_positive)).setText("开启");
        ((TextView) v.findViewById(R.id.tv_nevetive)).setText("取消");
        View view = (View) v.findViewById(R.id.view);
        view.setVisibility(View.VISIBLE);
        id_name.setText("定位失败，请开启gps进行定位");
        RelativeLayout bt_nevetive = (RelativeLayout) v.findViewById(R.id.bt_nevetive);
        bt_nevetive.setVisibility(View.VISIBLE);
        bt_nevetive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (gpsAlertDialog != null) {
                    gpsAlertDialog.dismiss();
                    gpsAlertDialog = null;
                }
                finish();
            }
        });
        RelativeLayout bt_positive = (RelativeLayout) v.findViewById(R.id.bt_positive);
        bt_positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (gpsAlertDialog != null) {
                    gpsAlertDialog.dismiss();
                    gpsAlertDialog = null;
                }
                finish();
                interGps();
            }
        });

        dialogBuilder.setCancelable(false);
        // The search key is consumed so it cannot act on the dialog, and every other key passes
        // through. setCancelable(false) already blocks the back key and touches outside the
        // dialog.
        dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        dialogBuilder.setView(v);
        gpsAlertDialog = dialogBuilder.show();
    }


    /**
     * 位置定位权限
     */
    private void setLocation() {
        // Uses the same layout and key handling as getLocationFail, but shows a message about the
        // location permission. 取消 only finishes the screen.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.create();
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_neterror, null);
        TextView id_name = (TextView) v.findViewById(R.id.id_name);
        ((TextView) v.findViewById(R.id.tv_positive)).setText("去设置");
        ((TextView) v.findViewById(R.id.tv_nevetive)).setText("取消");
        View view = (View) v.findViewById(R.id.view);
        view.setVisibility(View.VISIBLE);
        id_name.setText("定位失败，请在\"设置-应用-名片一指传-权限管理\"中开启位置权限，以正常使用定位功能。");
        RelativeLayout bt_nevetive = (RelativeLayout) v.findViewById(R.id.bt_nevetive);
        bt_nevetive.setVisibility(View.VISIBLE);
        bt_nevetive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (locationAlertDialog != null) {
                    locationAlertDialog.dismiss();
                    locationAlertDialog = null;
                }
                finish();
            }
        });
        RelativeLayout bt_positive = (RelativeLayout) v.findViewById(R.id.bt_positive);
        bt_positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (locationAlertDialog != null) {
                    locationAlertDialog.dismiss();
                    locationAlertDialog = null;
                }
                // finish() only schedules the close, so the broadcast with action
                // "intent.permission.location." is still sent from this activity for any receiver
                // registered for that action.
                finish();
                sendBroadcast(new Intent("intent.permission.location."));
            }
        });

        dialogBuilder.setCancelable(false);
        dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        dialogBuilder.setView(v);
        locationAlertDialog = dialogBuilder.show();
    }

}
