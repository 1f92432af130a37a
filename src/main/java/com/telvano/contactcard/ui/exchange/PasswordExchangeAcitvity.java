/*
 * Lets the user exchange a contact card protected by a four-digit password.
 * onCreateFrameLayoutView checks that the XMPP connection is authenticated and builds the card
 * pager, and onInited wires the four digit fields. A tap on the begin button checks the digits and
 * rejects trivial ones on a background pool. It then opens ExchangeCardActivity with the selected
 * card's share info, the login user's nickname and avatar URL, and the joined password. setView
 * reads from the inflated view, so onCreateFrameLayoutView must have run before onInited.
 */
package com.telvano.contactcard.ui.exchange;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.bean_v2.UserInfo;
import com.telvano.contactcard.dao.MyCardItemDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.holder.MyCardsHolder;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.exchange.base.ExchangeCardBaseActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.PasswordTextWatcher;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.generator.NumberGenerator;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;
import com.telvano.contactcard.view.CircleIndicator;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class PasswordExchangeAcitvity extends ExchangeCardBaseActivity implements MyCardsHolder.MyCardChangeListener {
    private EditText et1,et2,et3,et4;
    private Button begin;
    private UserInfo userInfo;
    private AlertDialog alertDialog;
    private MyCardsHolder myCardsHolder;
    /**
     * Holds the inflated exchange layout so setView can find the fields later; the local view in
     * the dialog branch below shadows it.
     */
    private View view;
    @Override
    public String setTitle() {
        return "密码交换";
    }

    @Override
    public View onCreateFrameLayoutView() {
        // When not authenticated, a dialog is shown whose positive button closes the dialog and
        // finishes the activity; the layout is still inflated below, so the method always returns
        // a view.
        if (XMPPHelper.getInstance().getConnectionStatus() != XMPPHelper.ConnectionStatus.AUTHENTICATED) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.create();
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_neterror, null);
            RelativeLayout bt_positive = (RelativeLayout) view.findViewById(R.id.bt_positive);
            bt_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (alertDialog != null)
                        alertDialog.dismiss();
                    finish();

                }
            });
            dialogBuilder.setView(view);
            alertDialog = dialogBuilder.show();
        }
        view = View.inflate(this, R.layout.activity_exchange_password, null);
        CircleIndicator circleIndicator = (CircleIndicator) view.findViewById(R.id.ci);
        FrameLayout fl_mycards = (FrameLayout) view.findViewById(R.id.fl_mycards);
        MyCardsDao myCardsDao = DaoFactory.createDao(MyCardsDao.class);
        // Turns the card count into the highest valid page index: with 3 cards this is 2, so a
        // requested currentItem of 3 falls back to page 0.
        int myCardsCount = myCardsDao.getCountByMyCard()-1;
        int currentItem = getIntent().getIntExtra("currentItem", 0);
        if (currentItem>myCardsCount) {
            currentItem = 0;
            myCardsHolder = new MyCardsHolder(this, this, false, circleIndicator, currentItem);
        }else{
            myCardsHolder = new MyCardsHolder(this, this, false, circleIndicator, currentItem);
        }
        fl_mycards.addView(myCardsHolder.getConvertView());
        return view;
    }

    @Override
    public void onInited() {
        // The extra may be absent, in which case userInfo stays null and the nickname and avatar
        // URL sent on are empty strings.
        userInfo = (UserInfo) getIntent().getSerializableExtra("loginUser");
        setView();
        setLisenter();
    }

    private void setView() {
        et1 = (EditText)view.findViewById(R.id.et1);
        et2 = (EditText)view.findViewById(R.id.et2);
        et3 = (EditText)view.findViewById(R.id.et3);
        et4 = (EditText)view.findViewById(R.id.et4);
        begin = (Button)view.findViewById(R.id.begin);
    }

    private void setLisenter() {
        // Each watcher receives the previous, current and next field; null marks that et1 has no
        // previous field and et4 has no next one.
        et1.addTextChangedListener(new PasswordTextWatcher(null,et1,et2,1));
        et2.addTextChangedListener(new PasswordTextWatcher(et1,et2,et3,1));
        et3.addTextChangedListener(new PasswordTextWatcher(et2,et3,et4,1));
        et4.addTextChangedListener(new PasswordTextWatcher(et3,et4,null,1));
        // The begin button is routed to this activity's onClick, which also passes every click to
        // the base class first.
        begin.setOnClickListener(this);
    }

    @Override
    public void onMyCardsChanged(MyCard currentMyCard, int position) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.begin:
                // The fields are checked in order, and the first empty one shows the same toast
                // and stops the exchange.
                if (TextUtils.isEmpty(et1.getText().toString())){
                    ToastUtils.showToast(this, "密码不能有空", Toast.LENGTH_SHORT);
                }else if (TextUtils.isEmpty(et2.getText().toString())){
                    ToastUtils.showToast(this, "密码不能有空", Toast.LENGTH_SHORT);
                }else if (TextUtils.isEmpty(et3.getText().toString())){
                    ToastUtils.showToast(this, "密码不能有空", Toast.LENGTH_SHORT);
                }else if (TextUtils.isEmpty(et4.getText().toString())){
                    ToastUtils.showToast(this, "密码不能有空", Toast.LENGTH_SHORT);
                }else{
                    final String a1 = et1.getText().toString();
                    final String a2 = et2.getText().toString();
                    final String a3 = et3.getText().toString();
                    final String a4 = et4.getText().toString();
                    // Read on the UI thread before the task starts, because it depends on the
                    // ViewPager's current page; direction 2 is stored in the UserInfo passed on.
                    final com.telvano.contactcard.bean.UserInfo userinfo = getCardPageInfo(myCardsHolder.getViewpager(),myCardsHolder.getData(), 2);
                    // The check and the activity launch run on a pooled thread; only the rejection
                    // toast is posted back to the UI thread, and startActivity is called from the
                    // pool thread.
                    ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append(a1);
                            buffer.append(a2);
                            buffer.append(a3);
                            buffer.append(a4);
                            // The digits are joined in field order, so "1","2","3","4" gives
                            // "1234" and is rejected, and "7","7","7","7" is rejected because all
                            // four are equal.
                            if (isSimpleNum(a1,a2,a3,a4,buffer.toString())) {
                                CommonUtil.runOnUiThead(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(PasswordExchangeAcitvity.this, "密码过于简单", Toast.LENGTH_SHORT);
                                    }
                                });
                            }else{
                                String nickname ="";
                                String headimgurl ="";
                                if (userInfo!=null) {
                                    try {
                                        // The nickname is URL-decoded as UTF-8; if decoding
                                        // throws, the nickname stays empty.
                                        nickname = URLDecoder.decode(userInfo.getNickname(), "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                    }
                                    headimgurl = userInfo.getHeadimgurl();
                                }
                                Intent intent = new Intent(PasswordExchangeAcitvity.this, ExchangeCardActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("userinfo", userinfo);
                                bundle.putString("nickname",nickname);
                                bundle.putString("headimgurl",headimgurl);
                                intent.putExtras(bundle);
                                // The password is the four field values joined in order, sent as a
                                // separate extra beside the bundle.
                                intent.putExtra("password",buffer.toString());
                                startActivity(intent);
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Returns true when all four parts are equal or when the joined string is exactly "1234"; any
     * other combination, such as "4321", passes.
     */
    private boolean isSimpleNum(String a1, String a2, String a3, String a4, String s) {
        if ((TextUtils.equals(a1,a2)&&
                TextUtils.equals(a1,a3)&&
                TextUtils.equals(a1,a4)&&
                TextUtils.equals(a2,a3)&&
                TextUtils.equals(a2,a4)&&
                TextUtils.equals(a3,a4))||
                TextUtils.equals(s,"1234")){
            return true;
        }else {
        return false;
        }
    }

    @Override
    public void onGoBack() {
        // Toolbar back and the system back key both just finish the activity.
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    //返回分享用户信息(默认显示信息)
    public com.telvano.contactcard.bean.UserInfo getCardPageInfo(ViewPager vp,List<MyCard> listCards,int direct){
        // The pager's current index picks the card from listCards, so the list must have at least
        // current_page + 1 entries.
        int current_page = vp.getCurrentItem();
        Log.i("TAG", "page = "+current_page);
        Log.i("TAG", "listCards.size()=" + listCards.size());
        /*******当前页***********/
        MyCard myCard = listCards.get(current_page);
        MyCardItemDao myCardItemDao = DaoFactory.createDao(MyCardItemDao.class);
        // Builds a temporary card id from the card's phone number: "13800138000" (length 11) keeps
        // substring(7) = "8000" and gives "temp_8000". A shorter number such as "123" is used
        // whole, giving "temp_123".
        String phone = myCardItemDao.getPhoneByCardId(myCard.getId());

        String cardId = null;
        if (!TextUtils.isEmpty(phone)) {
            int length = phone.length();
            if (length<4){
                cardId = "temp_" + phone.substring(0);
            }else if (length>=4){
                cardId = "temp_" +phone.substring(length - 4);
            }
        }else {
            // With a null or empty phone, the suffix comes from NumberGenerator instead of the
            // phone number.
            cardId = "temp_" + NumberGenerator.LastFourNumberGenerator();
        }
        /*************当页用户信息**********/
        com.telvano.contactcard.bean.UserInfo userinfo = new com.telvano.contactcard.bean.UserInfo(
                direct,
                cardId,
                "",
                XMPPHelper.getInstance().getUsername(),
                myCard.getUuid());
        // The returned UserInfo carries the direction, the temporary card id, an empty third
        // field, the current XMPP username and the selected card's uuid.
        return userinfo;
    }
}
