/*
 * Runs the sign-in screen: it reads the typed phone number and password, posts them with device
 * and app version data through AuthHttpUtil, and on success broadcasts the returned user, saves
 * the credentials to the "autologin" preferences, restarts the XMPP session and stores the user in
 * the local database before closing. Accounts saved in AccountDao feed a drop-down list whose rows
 * can fill the account field or delete that account. An "intent.login" broadcast can also fill
 * both fields and start a login. The static instance and the receiver are set up in onCreate and
 * released in onDestroy, and one loading dialog covers each request.
 */
package com.telvano.contactcard.ui.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Account;
import com.telvano.contactcard.bean.LoginBean;
import com.telvano.contactcard.bean.MResponseInfo;
import com.telvano.contactcard.bean.User;
import com.telvano.contactcard.dao.AccountDao;
import com.telvano.contactcard.dao.UserInfoDao;
import com.telvano.contactcard.global.UrlConstants;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.register.WritePhoneNumberActivity;
import com.telvano.contactcard.ui.resetpassword.ForgetThePasswordActivity;
import com.telvano.contactcard.utils.MTextWatcher;
import com.telvano.contactcard.utils.ShadowUtils;
import com.telvano.contactcard.utils.ToastControllableUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.UpdateVersionUtils;
import com.telvano.contactcard.utils.http.AuthHttpUtil;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;
import com.telvano.contactcard.view.dialog.PinWheelDialog;
import com.telvano.contactcard.view.dialog.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Points to the live screen so other code can reach it. It is set in onCreate and cleared in
     * onDestroy.
     */
    public static LoginActivity instance = null;
    private LoginReceiver loginReceiver;
    private Intent loginIntent;

    private PopupWindow popup;
    private boolean enabled = true;
    /**
     * Maximum height in pixels of the saved-account drop-down. Both the first popup size and each
     * resize after a delete are capped at this value.
     */
    private int popupWindowHeight = 400;

    private TextView tv_mutilplex_go_back, tv_multiplex_callback, tv_multiplex_title, tv_multiplex_text;
    private TextView tv_forget_password;
    private EditText et_account, et_password;
    private Button btn_login, btn_delete_password;
    private RelativeLayout rl_delete_password;
    private SweetAlertDialog sweetDialog;
    private PinWheelDialog pin;
    private Handler handler;

    /**
     * Accounts loaded from the database. listAccount holds just their account strings in the same
     * order and is the list the drop-down adapter reads and edits.
     */
    public List<Account> acclist;
    public List<String> listAccount;
    public LinearLayout ll_account;
    private ListView listview;
    private SelectAdapter selectAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        instance = LoginActivity.this;
        handler = new Handler();

        // setView must run before init, because init attaches listeners to the views that setView
        // looks up.
        setView();
        init();


        // listAccount stays null when the database returned no list, so the drop-down is only
        // built when saved accounts exist.
        if (listAccount != null) {
            initListView();
        }


        loginReceiver = new LoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent.login");
        // On API 33 and up a receiver flag is required. RECEIVER_NOT_EXPORTED keeps other apps
        // from sending "intent.login" here.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(loginReceiver, filter);
        }

    }

    private void setView() {
        tv_mutilplex_go_back = (TextView) findViewById(R.id.tv_multiplex_go_back);
        tv_multiplex_callback = (TextView) findViewById(R.id.tv_multiplex_callback);
        tv_multiplex_title = (TextView) findViewById(R.id.tv_multiplex_title);
        tv_multiplex_text = (TextView) findViewById(R.id.tv_multiplex_text);
        tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);

        et_account = (EditText) findViewById(R.id.et_account);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        rl_delete_password = (RelativeLayout) findViewById(R.id.rl_delete_password);
        btn_delete_password = (Button) findViewById(R.id.btn_delete_password);

        ll_account = (LinearLayout) findViewById(R.id.ll_account);
        View view_shadow = (View) this.findViewById(R.id.view_shadow);
        ShadowUtils.setShadowBottom(LoginActivity.this, view_shadow);
    }

    /**
     * Wires the header, login and clear-password clicks, and loads saved accounts into
     * listAccount. It then pre-fills the fields from the launching intent's "account" and
     * "password" extras.
     */
    private void init() {
        tv_multiplex_callback.setVisibility(View.GONE);
        tv_multiplex_title.setText("登录");
        tv_multiplex_text.setText("注册");
        tv_multiplex_text.setOnClickListener(this);
        tv_mutilplex_go_back.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        rl_delete_password.setOnClickListener(this);
        btn_delete_password.setOnClickListener(this);

        AccountDao account = new AccountDao(this);
        acclist = account.findAllAccount();

        if (acclist != null) {
            Log.i("TAG", "View.VISIBLE");
            Log.i("TAG", acclist.toString());
            listAccount = new ArrayList<>();
            for (Account ac : acclist) {
                listAccount.add(ac.getAccount());
                Log.i("TAG", ac.getAccount());
            }
        }

        // The password field's watcher is given the limit 20 and the clear-password layout.
        et_password.addTextChangedListener(new MTextWatcher(et_password, null, 20, rl_delete_password, null));
        Intent intent = getIntent();
        String account1 = intent.getStringExtra("account");
        String password = intent.getStringExtra("password");
        // When the launcher passes isRegister=true, the register screen opens at once on top of
        // this one. The fields are still pre-filled underneath.
        Boolean isRegister = intent.getBooleanExtra("isRegister", false);

        et_account.setText(account1);
        et_password.setText(password);
        if (isRegister) {
            startActivity(new Intent(LoginActivity.this, WritePhoneNumberActivity.class));
        }

    }

    /**
     * Builds the drop-down list without showing it. Tapping a row copies that account into the
     * account field and closes the popup.
     */
    private void initListView() {
        listview = new ListView(this);
        selectAdapter = new SelectAdapter();
        listview.setBackgroundColor(Color.WHITE);
        listview.setAdapter(selectAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                et_account.setText(listAccount.get(position));
                popup.dismiss();
            }
        });

    }

    /**
     * The popup is created once, sized to ll_account's current width and popupWindowHeight. Later
     * calls only show it again below ll_account. The background drawable together with
     * setOutsideTouchable lets a tap outside close it.
     */
    private void initPopupWindow() {
        if (popup == null) {
            popup = new PopupWindow(listview, ll_account.getWidth(), popupWindowHeight);
        }

        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(ll_account, 0, 0);
    }


    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Adapter over listAccount. Each row shows one saved account and has two delete targets that
     * both call remove.
     */
    class SelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listAccount.size();
        }

        @Override
        public Object getItem(int position) {
            return listAccount.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, final View view, final ViewGroup parent) {
            // A fresh row is inflated on every call instead of reusing the recycled view. Each
            // row's click handlers capture their own row and position.
            final View view1 = View.inflate(LoginActivity.this, R.layout.item_select, null);
            TextView tv_text = (TextView) view1.findViewById(R.id.tv_text);
            final RelativeLayout rl_delete = (RelativeLayout) view1.findViewById(R.id.rl_delete);
            ImageView iv_delete = (ImageView) view1.findViewById(R.id.iv_delete);
            View line = (View) view1.findViewById(R.id.rl_delete);
            tv_text.setText(listAccount.get(position));
            rl_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(view1, position);
                    Log.i("TAG", "item的高:" + listAccount.size() * view1.getHeight());
                }
            });
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(view1, position);
                    Log.i("TAG", "item的高:" + listAccount.size() * view1.getHeight());
                }
            });
            return view1;

        }

        /**
         * Removes the account at this position from listAccount and from the database. It
         * refreshes the list, then shrinks the popup to the remaining rows times this row's
         * height, capped at popupWindowHeight. With 120 px rows: 5 left gives 600, capped to 400;
         * 3 left gives 360. When no rows remain, the popup closes.
         */
        public void remove(View view, int position) {
            String toBeDelete = listAccount.remove(position);
            AccountDao account = new AccountDao(LoginActivity.this);
            // The database delete is keyed by a new Account built from the account string alone.
            Account account1 = new Account(toBeDelete);
            account.deleteAccount(account1);
            this.notifyDataSetChanged();
            popup.update(ll_account.getWidth(), listAccount.size() * view.getHeight() > popupWindowHeight ? popupWindowHeight : listAccount.size() * view.getHeight());
            if (listAccount.size() == 0) {
                popup.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_multiplex_go_back) {
            finish();
        } else if (v.getId() == R.id.tv_multiplex_text) {
            startActivity(new Intent(LoginActivity.this, WritePhoneNumberActivity.class));
        } else if (v.getId() == R.id.tv_forget_password) {
            startActivity(new Intent(LoginActivity.this, ForgetThePasswordActivity.class));
        } else if (v.getId() == R.id.btn_login) {
            // Both inputs are trimmed, so input made only of spaces counts as empty. An empty
            // account stops here with a toast. The password is checked in login.
            String account = et_account.getText().toString().trim();
            String password = et_password.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                ToastUtils.showToast(LoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT);
            } else {
                // The trimmed number is sent with "86" prepended. For example, input 13800000000
                // becomes 8613800000000.
                login("86" + account, password);
            }
        } else if (v.getId() == R.id.rl_delete_password || v.getId() == R.id.btn_delete_password) {
            // Both the clear-password layout and its button just empty the password field.
            et_password.setText("");
        }
    }

    /**
     * Shared by the login button and the broadcast receiver. An empty password only shows a toast,
     * and no request is sent.
     */
    private void login(String mobile, String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT);
        } else {
            loginPost(mobile, pwd);
        }

    }

    /**
     * Shows the loading dialog and signs out of XMPP before sending. The request carries the fixed
     * value "10000", the account, the password, the device version, the app version name and the
     * current time in whole seconds; for example, 12,345,678 ms gives "12345".
     */
    public void loginPost(final String account, final String password) {
        showXcxDialog();
        XMPPHelper.getInstance().getXMPPBinder().logout();
        LoginBean loginBean = new LoginBean("10000", account, password, UrlConstants.DEVICEVERSION,
                UpdateVersionUtils.getVerName(LoginActivity.this),
                System.currentTimeMillis()/1000 + "");

        AuthHttpUtil.getInstance().sendByPOST(instance, "https://cards.example/mobile/user/login", loginBean, new AuthHttpUtil.AuthHttpCallBack() {
            @Override
            public void onSuccess(MResponseInfo responseInfo) {
                if (responseInfo != null) {
                    // Error code 1 is treated as success. Any other code shows the server's
                    // message and hides the dialog.
                    if (responseInfo.getErrorcode() == 1) {
                        Intent closeLoginDialog = new Intent("intent.closelogindialog");
                        closeLoginDialog.setPackage(getPackageName());
                        LoginActivity.this.sendBroadcast(closeLoginDialog);
                        Log.i("TAG", "登录页面login...");
                        User responUserInfo = responseInfo.getUserinfo();

                        responUserInfo.setPwd(password);
                        // The returned head image path is made absolute by prefixing the server
                        // host. The same full URL is then broadcast, saved to preferences and
                        // stored in the database.
                        responUserInfo.setHeadimgurl("https://cards.example" + responUserInfo.getHeadimgurl());
                        Log.i("responUserInfo", responUserInfo + "");

                        //编辑显示用户信息广播
                        Intent user = new Intent("com.telvano.userinfo.change");
                        user.setPackage(getPackageName());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userinfo", responUserInfo);
                        user.putExtras(bundle);
                        LoginActivity.this.sendBroadcast(user);

                        //同步数据广播
                        Intent syncdata = new Intent("intent.syncdata");
                        syncdata.setPackage(getPackageName());
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("uid", responUserInfo.getUid());
                        syncdata.putExtras(bundle1);
                        LoginActivity.this.sendBroadcast(syncdata);

                        // commit writes synchronously, so the account and password are already
                        // saved before the XMPP login call below runs.
                        SharedPreferences sharedPreferences = getSharedPreferences("autologin", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putString("headimgurl", responUserInfo.getHeadimgurl());
                        edit.putString("nickname", responUserInfo.getNickname());
                        edit.putString("account", account);
                        edit.putString("password", password);
                        edit.commit();
                        // XMPP was signed out above; signing in again logs the saved account in (AppUtilsV2.getUserInfo)
                        XMPPHelper.getInstance().getXMPPBinder().login();
                        //数据库保存用户信息
                        final UserInfoDao userInfoDao = DaoFactory.createDao(UserInfoDao.class);
                        // Inserts the user on first login with this account and updates the stored
                        // row after that.
                        boolean existByAccount = userInfoDao.isExistByAccount(account);//判断本地数据库有没有存这条数据
                        if (!existByAccount) {
                            userInfoDao.addUserInfo(responUserInfo);
                        } else {
                            userInfoDao.updateUserInfo(responUserInfo);
                        }

                        hideXcxDialog();
                        ToastControllableUtils.getInstance().showToast(LoginActivity.this, responseInfo.getErrormessage(), Toast.LENGTH_LONG);
                        // The dialog is hidden and the server message is shown before the screen
                        // finishes. The toast uses a controllable helper so it can still show
                        // after finish.
                        LoginActivity.this.finish();

                    } else {
                        ToastUtils.showToast(LoginActivity.this, responseInfo.getErrormessage(), Toast.LENGTH_LONG);
                        Log.e("request", String.valueOf(responseInfo.getErrormessage()));
                        hideXcxDialog();
                    }
                }
            }

            @Override
            public void onFailure(int errorNo) {
                ToastUtils.show("服务器无响应或网络异常");
                hideXcxDialog();
            }
        });
    }


    /**
     * Handles "intent.login". It fills both fields from the "acc" and "pwd" extras and runs the
     * same login path as the button, including the "86" prefix. The account is not checked for
     * emptiness here.
     */
    class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context cont, Intent data) {
            String acc = data.getStringExtra("acc");
            String pwd = data.getStringExtra("pwd");
            et_account.setText(acc);
            et_password.setText(pwd);
            login("86" + acc, pwd);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered, so it is not leaked after the screen
        // is gone.
        unregisterReceiver(loginReceiver);
        // instance is cleared only if it still points here. A newer login screen created first
        // then keeps its own reference.
        if (instance == this) {
            instance = null;
        }
    }


    /**
     * The dialog is created only when none exists, so repeated calls during one request show a
     * single dialog.
     */
    public void showXcxDialog() {
        if (sweetDialog == null) {
            sweetDialog = new SweetAlertDialog(this);
            sweetDialog.setTitleText("加载中...");
            sweetDialog.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }
    }

    /**
     * Cancels the dialog and drops the reference, so the next showXcxDialog builds a new one.
     */
    public void hideXcxDialog() {
        if (sweetDialog != null) {
            sweetDialog.cancel();
            sweetDialog = null;
        }
    }

}
