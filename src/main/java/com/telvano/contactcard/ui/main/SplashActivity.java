/*
 * Launch screen that runs a fixed chain of steps. It shows a notice dialog, requests runtime
 * permissions, starts background setup, then plays a fade with the splash image. After that comes
 * an optional password dialog and a 750 ms pause, and finally either the guide pages or
 * MainActivity opens. Background setup runs on a pool thread and is not awaited; into() starts on
 * the UI thread as soon as the task is queued. Preference flags stop the notice and the permission
 * request from repeating once they have been handled, and they guard the one-off head-image
 * update.
 */
package com.telvano.contactcard.ui.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.evenmore.dialog.PassWorkLockInputDialogFragment;
import com.telvano.contactcard.utils.AppUtilsV2;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.UpdateVersionUtils;
import com.telvano.contactcard.utils.dialog.DialogUtils;
import com.telvano.contactcard.utils.permission.RxPermissionUtil;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;

@SuppressLint("InlinedApi")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SplashActivity extends FragmentActivity {
    private ImageView imageView1;
    private View view;
    /**
     * Delay in milliseconds between the end of the fade, or the password dialog's callback, and
     * navigation in onLogined.
     */
    private long TIME = 750;
    private Animation animation;

    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    private RxPermissions rxPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(this, R.layout.activity_splash, null);
        setContentView(view);


        // Once the notice is accepted, its callback sets 'tip_config', and later launches go
        // straight to initPermission.
        if(ConfigPreUtil.getBoolean(this, "tip_config", false)){
            initPermission();
        }else {
            DialogUtils.showTipComfigDialog(this, new DialogUtils.DialogInterfase() {
                @Override
                public void execute() {
                    ConfigPreUtil.setBoolean(SplashActivity.this, "tip_config", true);
                    initPermission();
                }
            });
        }
    }



    public void dealInit() {
        LogUtil.i("---执行dealInit()---");
        //进行初始化操作
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                //1、是否完成初始化
                isInitedCardInfo();

                //2、创建所有目录
                File dir = new File(DirectoryContances.SB_CARD_CONTACTCARD_PATH);
                // mkdirs also creates any missing parent directories; its result is not checked.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Clearing the crop, picture and temp folders needs write access, so it is skipped
                // when that permission is not granted.
                if (ContextCompat.checkSelfPermission(SplashActivity.this,
                        "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    //先删除所有裁剪的图片
                    CommonUtil.deleteFileByDir(new File(DirectoryContances.SD_CARD_CROP_PATH));
                    CommonUtil.deleteFileByDir(new File(DirectoryContances.SD_CARD_PICTRUE_PATH));
                    CommonUtil.deleteFileByDir(new File(DirectoryContances.SD_CARD_TEMP_PATH));
                }

            }
        });
        // into() is called right after the task is queued and does not wait for it, so the
        // animation and navigation can go ahead while card setup and folder cleanup are still
        // running.
        into();
    }

    /**
     * Runs on the pool thread. Until 'key_is_init_card_info' is set, it checks registration: an
     * empty result or "1" leads to initedCardInfo, and any other value does nothing on this
     * launch, so the check repeats on the next one.
     */
    private void isInitedCardInfo() {
        boolean isInit = ConfigPreUtil.getBoolean(this, "key_is_init_card_info", false);
        if (!isInit) {
            //判断是否注册绑定的情况
            String check = CommonUtil.checkUserIsRegist(this);
            if (TextUtils.isEmpty(check)) {
                initedCardInfo();
            } else if (TextUtils.equals(check, "1")) {
                initedCardInfo();
            }
        }
    }

    /**
     * With no card holders stored, it asks AppUtilsV2 to set up card info, and the callback sets
     * 'key_is_init_card_info' on the UI thread. With cards already present, that flag stays unset,
     * so the registration check and the count run again on every launch. The head image of one
     * fixed card id is updated only once, guarded by 'key_is_update_card_info'.
     */
    private void initedCardInfo() {
        CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        int count = cardHolderDao.getCountByCardHolder();
        if (count == 0) {
            AppUtilsV2.getInstance(this).initCardInfo(new AppUtilsV2.InitedCardInfoCallBack() {
                @Override
                public void callback() {
                    CommonUtil.runOnUiThead(new Runnable() {
                        @Override
                        public void run() {
                            //没有剔除web注册的用户，默认是已经初始化好的，注意
                            ConfigPreUtil.setBoolean(SplashActivity.this, "key_is_init_card_info", true);
                        }
                    });

                }
            });
        } else {
            //已为同一名片则不用导入，只要修改HeadUri即可
            boolean isUpdate = ConfigPreUtil.getBoolean(this, "key_is_update_card_info", false);
            if (!isUpdate) {
                //更新
                cardHolderDao.updateHeadUriByUuId("https://cards.example/mobile/user/image/N9EftCQiQw-VA1vdbPsdRw/F5m6wsA-Q2eqrPghDZmEwQ.png", "38dc1dd1531160dbf1b1e63dc8f5fe28");
                ConfigPreUtil.setBoolean(this, "key_is_update_card_info", true);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void into() {
        imageView1 = (ImageView) view.findViewById(R.id.imageView1);


        //存储读取权限
        if (ContextCompat.checkSelfPermission(this,
                "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {

            // A cached start-page image, cache.jpg in the start-page directory, replaces the
            // bundled splash only when storage can be read and the file exists.
            String dir = DirectoryContances.SD_CARD_START_PAGE_PATH;
            String path = dir + "cache.jpg";
            File file = new File(path);
            if (!file.exists()) {
                imageView1.setImageResource(R.drawable.splash);
                LogUtil.i("---file no exist");
            } else {
                imageView1.setImageURI(Uri.fromFile(file));
                LogUtil.i("---file exist");
            }
        } else {
            imageView1.setImageResource(R.drawable.splash);
            LogUtil.i("---no permiss");
        }
        LogUtil.i("---exque");

        // Read before the animation starts; an empty value means no lock is set, so the password
        // dialog is skipped.
        final String pw_lock = ConfigPreUtil.getString(this, "passwork_lock", "");

        // Both the delay and the password prompt start only in onAnimationEnd, so navigation
        // cannot happen before the fade ends.
        animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
        view.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                if (TextUtils.isEmpty(pw_lock)) {
                    postDelayed();
                } else {
                    onInputDialog();
                }
            }
        });
    }

    /**
     * The guide opens when no version name has been saved yet, or when the saved name differs from
     * the current one; only equal names go straight to MainActivity. Every branch finishes this
     * activity, so Back does not return to the splash.
     */
    private void onLogined() {


        String vername = UpdateVersionUtils.getVerName(this);
        String sp_vername = ConfigPreUtil.getStringForFile(this,
                "filename_simple_page",
                "key_simle_page_version", "");
        LogUtil.i("@@@@用户第一次进入");
        if (TextUtils.isEmpty(sp_vername)) {
            Intent intent = new Intent(SplashActivity.this, SimplePageActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            finish();
        } else if (!TextUtils.equals(vername, sp_vername)) {
            LogUtil.i("@@@@已更新了版本号");
            Intent intent = new Intent(SplashActivity.this, SimplePageActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            finish();
        } else {
            LogUtil.i("@@@@还没更新版本号");
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            finish();
        }
    }

    private void postDelayed() {
        // The Handler binds to the looper of the thread that calls postDelayed, and onLogined runs
        // on that looper after TIME ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onLogined();
            }
        }, TIME);
    }

    @Override
    public void onBackPressed() {
        // 启动页屏蔽返回键
    }

    private void onInputDialog() {
        // Made non-cancelable, so Back or an outside tap cannot dismiss it. The flow continues
        // only when the dialog runs its callback, which starts the usual delay.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        PassWorkLockInputDialogFragment dialogFragment = PassWorkLockInputDialogFragment.newInstance();
        dialogFragment.setCancelable(false);
        dialogFragment.setCallBack(new Runnable() {

            @Override
            public void run() {
                postDelayed();
            }
        });
        dialogFragment.show(ft, "logined");
    }

    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applied each time the window gains focus on KitKat and later, keeping the splash full
        // screen with the status and navigation bars hidden and the layout drawn under them.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    private void initPermission() {
    // From API 23 the permissions are requested at runtime, but only once. Success and failure
    // both set 'key_is_check_permission' and continue to dealInit, so a denial does not block
    // startup and later launches skip the request. Below API 23, or once the flag is set, it goes
    // straight to dealInit.
    if (Build.VERSION.SDK_INT >= 23) {
        if (!ConfigPreUtil.getBoolean(this, "key_is_check_permission", false)) {
            RxPermissionUtil.getInstance().setActivity(this).requestPermission(new RxPermissionUtil.PermissionEnd() {
                @Override
                public void reqSuccess() {
                    LogUtil.i("---reqSuccess");
                    ConfigPreUtil.setBoolean(SplashActivity.this, "key_is_check_permission", true);
                    dealInit();
                }

                @Override
                public void reqFail() {
                    LogUtil.i("---reqFail");
                    ConfigPreUtil.setBoolean(SplashActivity.this, "key_is_check_permission", true);
                    dealInit();
                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);

        } else {
            ConfigPreUtil.setBoolean(this, "key_is_check_permission", true);
            dealInit();
        }
    } else {
        ConfigPreUtil.setBoolean(this, "key_is_check_permission", true);
        dealInit();
    }
}

}
