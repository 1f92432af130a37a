/*
 * Shows the signed-in user's profile: avatar, URL-decoded nickname, masked phone number and WeChat
 * binding. The profile comes from the UserInfo in the launching intent's extras, and each row
 * opens an editing screen. Edits return through onActivityResult under request codes 121, 125 and
 * 126. Each one replaces the held UserInfo, broadcasts it inside the app package as
 * "com.telvano.userinfo.change" and refreshes its row; every other result goes to CardImageHelper,
 * which reports avatar uploads back through the ImageUploadListener callbacks. Logout and account
 * cancellation both clear the saved login in the "autologin" preferences, move the XMPP session to
 * a temporary account, post MessageEvent(0) and finish.
 */
package com.telvano.contactcard.ui.information;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.User;
import com.telvano.contactcard.bean.bean_v2.UserInfo;
import com.telvano.contactcard.ui.addcardinfo.CardImageHelper;
import com.telvano.contactcard.ui.main.MApplication;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.DialogUtils;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ShadowUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.permission.RxPermissionUtil;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;
import com.telvano.contactcard.view.dialog.PinWheelDialog;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 个人信息
 */
public class PersonalInformationActivity extends Activity implements View.OnClickListener, CardImageHelper.ImageUploadListener {
    /**
     * Static handle to the live activity, set in onCreate and cleared in onDestroy only while it
     * still points at this object, so destroying an older instance cannot wipe a newer one.
     */
    public static PersonalInformationActivity instance = null;
    /**
     * Drives avatar picking, capture and upload; it is built with this activity, which implements
     * its ImageUploadListener, and it receives every activity result not matched by the three edit
     * request codes.
     */
    private CardImageHelper cardImageHelper;
    private ImageView iv_person;
    private PinWheelDialog pin;
    private Uri uriImageData;
    private TextView tv_multiplex_go_back;
    private TextView tv_multiplex_text;
    private TextView tv_multiplex_title;
    private TextView tv_multiplex_callback;
    //退出登录
    private RelativeLayout rl_callback;
    private TextView tv_cancel_account;
    //修改个人头像
    private RelativeLayout rl_personal;
    //需要上传头像的链接
    private String iconimgurl = "";
    /**
     * Extras of the launching intent; callers must supply them with a UserInfo under "userinfo",
     * because onCreate and init read it without a null check.
     */
    private Bundle bundle;
    /**
     * Current profile shown on screen; replaced by each edit result and set to null by logout or
     * account cancellation just before the broadcast.
     */
    private UserInfo userinfo;
    private RelativeLayout rl_name;
    private TextView tv_name_info;
    private RelativeLayout rl_phone;
    private TextView tv_phone_info;
    private RelativeLayout rl_wx;
    private TextView tv_wx_info;
    /**
     * Most recent logout or cancel-account confirmation dialog, kept so the cancel button's
     * listener can dismiss the dialog that is actually shown.
     */
    private AlertDialog alertDialog;
    /**
     * The tip and line rows below are toggled in pairs: the tip is visible when the phone or
     * WeChat value is unset, the line when it is set.
     */
    private RelativeLayout rl_phone_tip;
    private RelativeLayout rl_wx_tip;
    private RelativeLayout rl_phone_line;
    private RelativeLayout rl_wx_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);
        // Registers with the application's activity list; onDestroy removes it again.
        MApplication.getInstance().addActivity(this);
        instance = this;
        bundle = getIntent().getExtras();
        cardImageHelper = new CardImageHelper(this);
        pin = new PinWheelDialog(this);
        // Cast to UserInfo; a missing or differently typed "userinfo" extra leaves nothing usable
        // for init.
        userinfo = (UserInfo) bundle.getSerializable("userinfo");
        // setView must run before init, since init calls methods on the view fields that setView
        // assigns.
        setView();
        init();
    }

    /**
     * Wires click listeners to every row and fills the rows from userinfo; the phone and WeChat
     * branches repeat in onActivityResult, so any change to how a row is shown belongs in both
     * places.
     */
    private void init() {

        //绑定微信
        rl_wx.setOnClickListener(this);
        findViewById(R.id.rl_change_password).setOnClickListener(this);

        tv_multiplex_callback.setVisibility(View.GONE);
        tv_multiplex_text.setVisibility(View.GONE);
        tv_multiplex_title.setText("个人信息");
        tv_multiplex_go_back.setOnClickListener(this);
        //名字
        rl_name.setOnClickListener(this);
        //手机
        rl_phone.setOnClickListener(this);

        //修改个人头像
        rl_personal.setOnClickListener(this);
        //退出登录
        rl_callback.setOnClickListener(this);
        //注销账号
        tv_cancel_account.setOnClickListener(this);

        // Without a URL, no image is loaded and the layout's default picture stays in place.
        if (!TextUtils.isEmpty(userinfo.getHeadimgurl())) ImageUtils.displayImage(userinfo.getHeadimgurl(), iv_person, ImageUtils.displayImageOptions());
        //设置昵称
        try {
            // The nickname is held URL-encoded and is decoded for display, e.g. "Tom%20Lee" and
            // "Tom+Lee" both show as "Tom Lee".
            tv_name_info.setText(URLDecoder.decode(userinfo.getNickname(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //设置手机号
        String phone = userinfo.getMobile();
        if (!TextUtils.isEmpty(phone)) {
            //替换手机号
            String phonehide = phone.replaceAll("(\\d{5})\\d{4}(\\d{4})", "$1****$2");
            tv_phone_info.setText(phonehide);

            rl_phone_tip.setVisibility(View.GONE);
            rl_phone_line.setVisibility(View.VISIBLE);
        } else {
            // With no phone on file, the row shows a prompt text instead and the tip row is made
            // visible.
            tv_phone_info.setText("去设置");

            rl_phone_tip.setVisibility(View.VISIBLE);
            rl_phone_line.setVisibility(View.GONE);
        }
        //设置微信信息    微信绑定标志：unionid
        String wxbind = userinfo.getUnionid();
        // A non-empty unionid is the only test for a bound WeChat account; the shown text is the
        // separate wxnickname field.
        if (!TextUtils.isEmpty(wxbind)) {
            tv_wx_info.setText(userinfo.getWxnickname());

            rl_wx_tip.setVisibility(View.GONE);
            rl_wx_line.setVisibility(View.VISIBLE);
        } else {
            tv_wx_info.setText("去设置");

            rl_wx_tip.setVisibility(View.VISIBLE);
            rl_wx_line.setVisibility(View.GONE);
        }
        View view_shadow = findViewById(R.id.view_shadow);
        // Draws the bottom shadow under the title bar view.
        ShadowUtils.setShadowBottom(this, view_shadow);
    }

    /**
     * Looks up every view used by init and onClick; it must run after setContentView, or the
     * lookups return null.
     */
    private void setView() {
        tv_multiplex_go_back = (TextView) findViewById(R.id.tv_multiplex_go_back);
        tv_multiplex_callback = (TextView) findViewById(R.id.tv_multiplex_callback);
        tv_multiplex_title = (TextView) findViewById(R.id.tv_multiplex_title);
        tv_multiplex_text = (TextView) findViewById(R.id.tv_multiplex_text);
        //退出登录
        rl_callback = (RelativeLayout) findViewById(R.id.rl_callback);

        iv_person = (ImageView) findViewById(R.id.iv_person);
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        tv_name_info = (TextView) findViewById(R.id.tv_name_info);

        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        tv_phone_info = (TextView) findViewById(R.id.tv_phone_info);

        rl_personal = (RelativeLayout) findViewById(R.id.rl_personal);
        rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);
        tv_wx_info = (TextView) findViewById(R.id.tv_wx_info);

        rl_phone_tip = (RelativeLayout) findViewById(R.id.rl_phone_tip);
        rl_wx_tip = (RelativeLayout) findViewById(R.id.rl_wx_tip);
        rl_phone_line = (RelativeLayout) findViewById(R.id.rl_phone_line);
        rl_wx_line = (RelativeLayout) findViewById(R.id.rl_wx_line);
        tv_cancel_account = (TextView) findViewById(R.id.tv_cancel_account);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each edit row passes the current userinfo under
        // "userinfo" and waits for a result with its own request code.
        if (v.getId() == R.id.tv_multiplex_go_back) {
            finish();
        } else if (v.getId() == R.id.rl_name) {
            Intent i = new Intent(this, RenameActivity.class);
            Bundle dunble = new Bundle();
            dunble.putSerializable("userinfo", userinfo);
            i.putExtras(dunble);
            // Request code 121 is matched in onActivityResult, which reads the new profile from
            // the "usery" extra.
            startActivityForResult(i, 121);
        } else if (v.getId() == R.id.rl_phone) {
            Intent i = new Intent(this, ModifyTheCellPhoneNumberActivity.class);
            Bundle dunble = new Bundle();

            // Only logs the profile being passed on; the launch below happens whether or not
            // userinfo is null.
            if (userinfo != null) {
                LogUtil.i("---点击绑定手机号，userinfo.toString() = " + userinfo.toString());
            } else {
                LogUtil.i("---点击绑定手机号，userinfo.toString() = null");
            }

            dunble.putSerializable("userinfo", userinfo);
            i.putExtras(dunble);
            // Request code 125 pairs with the "userx" extra in onActivityResult.
            startActivityForResult(i, 125);
        } else if (v.getId() == R.id.rl_personal) {
            // Opens the bottom sheet offering camera, gallery or cancel for a new avatar.
            PictureAlertDialog pic = new PictureAlertDialog(this);
            pic.showCustomAlertDialog();
        } else if (v.getId() == R.id.rl_wx) {
            // The WeChat binding screen opens only when a mobile number is saved in "autologin";
            // with none saved, the tap does nothing.
            String mobile = getSharedPreferences("autologin", 0).getString("mobile", null);
            if (!TextUtils.isEmpty(mobile)) {
                Intent i = new Intent(this, WxBindActivity.class);
                Bundle dunble = new Bundle();
                dunble.putSerializable("userinfo", userinfo);
                i.putExtras(dunble);
                // Request code 126 pairs with the "userz" extra in onActivityResult.
                startActivityForResult(i, 126);
            }
        } else if (v.getId() == R.id.rl_change_password) {
            Intent i = new Intent(this, ChangePasswordActivity.class);
            // Builds a User from the current profile fields, keeping the nickname in its encoded
            // form; the screen is started without waiting for a result.
            i.putExtra("userInfo", new User(userinfo.getMobile(), userinfo.getNickname(), userinfo.getPwd(), userinfo.getEmail(), userinfo.getHeadimgurl(), 0));
            startActivity(i);
        } else if (v.getId() == R.id.rl_callback) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.create();
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);
            // The confirm listener is attached before show and the cancel listener after; both
            // work because they sit on the already inflated view passed to setView.
            RelativeLayout bt_positive = (RelativeLayout) view.findViewById(R.id.bt_positive);
            RelativeLayout bt_cancel = (RelativeLayout) view.findViewById(R.id.bt_cancel);
            bt_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    SharedPreferences preferences = getSharedPreferences("autologin", Context.MODE_PRIVATE);

                    // Resets the sync anchor stored for this uid to "0"; it must run before
                    // userinfo is nulled below, since it reads the uid from it.
                    ConfigPreUtil.setStringForFile(PersonalInformationActivity.this, "filename_sync", "lastanchor_" + userinfo.getUid(), "0");

                    // Chooses the account to fall back to: the saved tempAccountV2 if non-empty,
                    // otherwise the fixed id in the else branch.
                    String uid = null;
                    if (!TextUtils.isEmpty(preferences.getString("tempAccountV2", null))) {
                        uid = preferences.getString("tempAccountV2", null);
                    } else {
                        uid = "--1Pk1IrTx6p6h84d_NXuQ";
                    }
                    // Nulling userinfo first makes the broadcast carry a null profile, so
                    // receivers see the signed-out state.
                    userinfo = null;
                    Intent i = new Intent("com.telvano.userinfo.change");
                    i.setPackage(getPackageName());
                    Bundle dunble = new Bundle();
                    dunble.putSerializable("userinfo", userinfo);
                    i.putExtras(dunble);
                    sendBroadcast(i);
                    // Clears the saved credentials and profile fields, marks the user as temporary
                    // and stores the chosen uid; commit writes synchronously before the XMPP
                    // switch below.
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("token", null);
                    edit.putString("isTempUser", "1");
                    edit.putString("uid", uid);
                    edit.putString("pwd", null);
                    edit.putString("mobile", null);
                    //微信相关
                    edit.putString("unionid", null);
                    edit.putString("wxnickname", null);

                    edit.putString("nickname", null);
                    edit.putString("email", null);
                    edit.putString("headimgurl", null);
                    edit.commit();
                    //判读是空
                    if (!TextUtils.isEmpty(preferences.getString("tempAccountV2", null))) {
                        XMPPHelper.getInstance().getXMPPBinder().logout();

                        XMPPHelper.getInstance().getXMPPBinder().login(preferences.getString("tempAccountV2", "--1Pk1IrTx6p6h84d_NXuQ"), "123");
                    } else {
                        XMPPHelper.getInstance().getXMPPBinder().logout();
                        XMPPHelper.getInstance().getXMPPBinder().login("--1Pk1IrTx6p6h84d_NXuQ", "123");
                    }
                    // Posts MessageEvent(0) on the default EventBus before finishing, so
                    // subscribers can react to the sign-out.
                    EventBus.getDefault().post(new MessageEvent(0));
                    finish();
                }
            });
            dialogBuilder.setView(view);
            // show builds and displays the dialog; keeping its return value is what lets the
            // cancel listener dismiss the right one.
            alertDialog = dialogBuilder.show();
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    alertDialog.dismiss();
                }
            });
        } else if (v.getId() == R.id.tv_cancel_account) {
            // Account cancellation runs the same local steps as logout; only the dialog's title
            // text differs.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.create();
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            // Reuses the logout dialog layout and replaces just its title line.
            tv_name.setText("确定要注销账号？");
            RelativeLayout bt_positive = (RelativeLayout) view.findViewById(R.id.bt_positive);
            RelativeLayout bt_cancel = (RelativeLayout) view.findViewById(R.id.bt_cancel);
            bt_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    SharedPreferences preferences = getSharedPreferences("autologin", Context.MODE_PRIVATE);
                    ConfigPreUtil.setStringForFile(PersonalInformationActivity.this, "filename_sync", "lastanchor_" + userinfo.getUid(), "0");
                    String uid = null;
                    if (!TextUtils.isEmpty(preferences.getString("tempAccountV2", null))) {
                        uid = preferences.getString("tempAccountV2", null);
                    } else {
                        uid = "--1Pk1IrTx6p6h84d_NXuQ";
                    }
                    userinfo = null;
                    Intent i = new Intent("com.telvano.userinfo.change");
                    i.setPackage(getPackageName());
                    Bundle dunble = new Bundle();
                    dunble.putSerializable("userinfo", userinfo);
                    i.putExtras(dunble);
                    sendBroadcast(i);
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("token", null);
                    edit.putString("isTempUser", "1");
                    edit.putString("uid", uid);
                    edit.putString("pwd", null);
                    edit.putString("mobile", null);
                    //微信相关
                    edit.putString("unionid", null);
                    edit.putString("wxnickname", null);

                    edit.putString("nickname", null);
                    edit.putString("email", null);
                    edit.putString("headimgurl", null);
                    edit.commit();
                    //判读是空
                    if (!TextUtils.isEmpty(preferences.getString("tempAccountV2", null))) {
                        XMPPHelper.getInstance().getXMPPBinder().logout();
                        XMPPHelper.getInstance().getXMPPBinder().login(preferences.getString("tempAccountV2", "--1Pk1IrTx6p6h84d_NXuQ"), "123");
                    } else {
                        XMPPHelper.getInstance().getXMPPBinder().logout();
                        XMPPHelper.getInstance().getXMPPBinder().login("--1Pk1IrTx6p6h84d_NXuQ", "123");
                    }
                    EventBus.getDefault().post(new MessageEvent(0));
                    finish();
                }
            });
            dialogBuilder.setView(view);
            alertDialog = dialogBuilder.show();
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    alertDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each edit branch requires RESULT_OK and non-null data; a cancelled 121, 125 or 126
        // result fails all three and falls through to cardImageHelper below.
        if (requestCode == 121 && resultCode == RESULT_OK && data != null) {
            //昵称修改
            userinfo = (UserInfo) data.getExtras().getSerializable("usery");
            Intent i = new Intent("com.telvano.userinfo.change");
            i.setPackage(getPackageName());
            Bundle dunble = new Bundle();
            dunble.putSerializable("userinfo", userinfo);
            i.putExtras(dunble);
            // Broadcasts the new profile before refreshing the row, so other screens update even
            // if decoding fails.
            sendBroadcast(i);
            //设置昵称
            try {
                tv_name_info.setText(URLDecoder.decode(userinfo.getNickname(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 125 && resultCode == RESULT_OK && data != null) {
            //手机号修改
            userinfo = (UserInfo) data.getExtras().getSerializable("userx");

            if (userinfo != null) {
                LogUtil.i("---个人信息处理返回onActivityResult()，userinfo.toString() = " + userinfo.toString());
            } else {
                LogUtil.i("---个人信息处理返回onActivityResult()，userinfo.toString() = null");
            }

            Intent i = new Intent("com.telvano.userinfo.change");
            i.setPackage(getPackageName());
            Bundle dunble = new Bundle();
            dunble.putSerializable("userinfo", userinfo);
            i.putExtras(dunble);
            sendBroadcast(i);
            //设置手机号
            String phone = userinfo.getMobile();
            if (!TextUtils.isEmpty(phone)) {
                //替换手机号
                String phonehide = phone.replaceAll("(\\d{5})\\d{4}(\\d{4})", "$1****$2");
                tv_phone_info.setText(phonehide);

                rl_phone_tip.setVisibility(View.GONE);
                rl_phone_line.setVisibility(View.VISIBLE);
            } else {
                tv_phone_info.setText("去设置");

                rl_phone_tip.setVisibility(View.VISIBLE);
                rl_phone_line.setVisibility(View.GONE);
            }
        } else if (requestCode == 126 && resultCode == RESULT_OK && data != null) {
            //微信绑定
            userinfo = (UserInfo) data.getExtras().getSerializable("userz");
            Intent i = new Intent("com.telvano.userinfo.change");
            i.setPackage(getPackageName());
            Bundle dunble = new Bundle();
            dunble.putSerializable("userinfo", userinfo);
            i.putExtras(dunble);
            sendBroadcast(i);
            //设置微信昵称
            String wxbind = userinfo.getUnionid();
            // Same bound test as init: a non-empty unionid shows wxnickname and hides the tip row.
            if (!TextUtils.isEmpty(wxbind)) {
                tv_wx_info.setText(userinfo.getWxnickname());

                rl_wx_tip.setVisibility(View.GONE);
                rl_wx_line.setVisibility(View.VISIBLE);
            } else {
                tv_wx_info.setText("去设置");

                rl_wx_tip.setVisibility(View.VISIBLE);
                rl_wx_line.setVisibility(View.GONE);
            }

        } else {
            // All other results, including camera and gallery returns, go to CardImageHelper,
            // which later calls onUploadBegin and onUploadEnd.
            cardImageHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onUploadBegin() {
        // Shows the shared loading dialog; onUploadEnd hides it on both success and failure.
        DialogUtils.getInstance().showLoadingDialog(this, 500);
    }

    @Override
    public void onUploadEnd(boolean isSuccess, String imageUrl) {
        Log.e("TAG", iconimgurl + "");
        if (isSuccess) {
            // The toast appears when the server returned an image path for this upload.
            if (!TextUtils.isEmpty(imageUrl)) {
                ToastUtils.show("上传成功");
            }
            // A returned relative path gets the fixed https host prefixed, e.g. "/a.jpg" becomes
            // that host followed by "/a.jpg"; an empty path leaves the stored avatar URL empty.
            iconimgurl = TextUtils.isEmpty(imageUrl) ? "" : "https://cards.example" + imageUrl;
            completeSuccess();
        } else {
            // On failure, iconimgurl, the preferences and userinfo stay unchanged; only the
            // loading dialog is closed.
            ToastUtils.show("上传失败，请联网并登录后重试");
            DialogUtils.getInstance().hideLoadingDialog();
        }
    }

    /**
     * 上传成功
     */
    private void completeSuccess() {
        // Persists the new avatar URL, updates userinfo, broadcasts it and only then hides the
        // loading dialog; an empty iconimgurl is saved as an empty string.
        SharedPreferences sp = getSharedPreferences("autologin", 0);
        sp.edit().putString("headimgurl", iconimgurl).commit();

        userinfo.setHeadimgurl(iconimgurl);
        Intent i = new Intent("com.telvano.userinfo.change");
        i.setPackage(getPackageName());
        Bundle dunble = new Bundle();
        dunble.putSerializable("userinfo", userinfo);
        i.putExtras(dunble);
        sendBroadcast(i);
        DialogUtils.getInstance().hideLoadingDialog();
    }

    /**
     * 更换头像
     *
     */
    class PictureAlertDialog {
        /**
         * Bottom sheet with camera, gallery and cancel buttons; each choice cancels the sheet
         * after starting its action.
         */
        private WindowManager wm;
        private Button camera_camera;
        private Button camera_phone;
        private Button camera_cancel;
        private Context context;

        public PictureAlertDialog(Context context) {
            this.context = context;
        }

        public void showCustomAlertDialog() {
            // The dialog is shown before its window is adjusted; gravity, animation, width and
            // content view are then applied to the live window.
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.show();
            Window win = alertDialog.getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();
            win.setGravity(Gravity.BOTTOM);//设置弹窗弹出位置
            win.setWindowAnimations(R.style.dialog_anim);
            lp.alpha = 1.0f;// 设置透明度
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Sets the width to the full display width in pixels, so the sheet spans the screen
            // bottom edge to edge.
            int width = wm.getDefaultDisplay().getWidth();
            lp.width = width;// 设置宽度
            win.setAttributes(lp);
            win.setContentView(R.layout.dialog_picture);

            camera_camera = (Button) win.findViewById(R.id.camera_camera);
            camera_phone = (Button) win.findViewById(R.id.camera_phone);
            camera_cancel = (Button) win.findViewById(R.id.camera_cancel);
            camera_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 拍照
                    cameraPhoto();
                    alertDialog.cancel();
                }
            });
            camera_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 相册
                    try {
                        systemPhoto();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    alertDialog.cancel();
                }
            });
            camera_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 取消
                    alertDialog.cancel();
                }
            });
        }

        /**
         * On API 23 and above, asks for READ_EXTERNAL_STORAGE at runtime before opening the
         * gallery; below 23 it opens the gallery directly.
         */
        public void systemPhoto() {
            if (Build.VERSION.SDK_INT >= 23) {
                RxPermissionUtil.getInstance().setActivity((Activity) context)
                        .requestPermission(new RxPermissionUtil.PermissionEnd() {
                            @Override
                            public void reqSuccess() {
                                // Passes the current avatar URL and the avatar view to the helper,
                                // whose upload result comes back through onUploadEnd.
                                cardImageHelper.pickPhotoFromGalleryEx(userinfo.getHeadimgurl(), iv_person);
                            }

                            @Override
                            public void reqFail() {
                                ToastUtils.show("读取SD卡权限已被禁止！");
                            }
                        }, Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                cardImageHelper.pickPhotoFromGalleryEx(userinfo.getHeadimgurl(), iv_person);
            }
        }

        /**
         * Taking a photo needs both WRITE_EXTERNAL_STORAGE and CAMERA on API 23 and above; below
         * 23 the camera opens directly.
         */
        private void cameraPhoto() {
            if (Build.VERSION.SDK_INT >= 23) {
                RxPermissionUtil.getInstance().setActivity((Activity) context)
                        .requestPermission(new RxPermissionUtil.PermissionEnd() {
                            @Override
                            public void reqSuccess() {
                                cardImageHelper.tackPhotoEx(userinfo.getHeadimgurl(), iv_person);
                            }

                            @Override
                            public void reqFail() {
                                ToastUtils.show("相机权限已被禁止！");
                            }
                        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            } else {
                cardImageHelper.tackPhotoEx(userinfo.getHeadimgurl(), iv_person);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static handle only when it still points here, then unregisters from the
        // application's activity list.
        if (instance == this) {
            instance = null;
        }
        MApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
