/*
 * Runs a template-customization screen with three tappable views: one copies the shown web address
 * to the clipboard after a confirmation dialog, one shares a mini-program card into a WeChat chat,
 * and one opens a web login page. Sharing checks that WeChat is installed, asks for storage
 * permissions on API 23 and above, loads a cover image as a bitmap with Glide, and hands it to
 * ShareCropUtil.shareXcx. This activity passes itself to ShareCropUtil, and its onCrop builds the
 * WeChat send request from a bitmap and URL. The click listeners use views found in
 * onCreateFrameLayoutView, so that method must run before onInited.
 */
package com.telvano.contactcard.ui.evenmore;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.telvano.contactcard.R;
import com.telvano.contactcard.ui.evenmore.base.EvenMoreBaseActivity;
import com.telvano.contactcard.utils.ShareCropUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.dialog.CommonDialogFragment;
import com.telvano.contactcard.utils.permission.RxPermissionUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import java.io.File;
import java.io.IOException;

/**
 * 模板定制页面
 */

public class TemplateCustomizationActivity extends EvenMoreBaseActivity implements View.OnClickListener,
        ShareCropUtil.ShareCrop {

    /**
     * These fields are set in onCreateFrameLayoutView and stay null until it has run.
     */
    private TextView tv_web, tv_share;
    private Button btn_make_in;

    @Override
    public String setTitle() {
        return "模板定制";
    }

    @Override
    public View onCreateFrameLayoutView() {
        View view = View.inflate(this, R.layout.activity_templatecustomization, null);
        tv_web = (TextView) view.findViewById(R.id.tv_web);
        btn_make_in = (Button) view.findViewById(R.id.btn_make_in);
        tv_share = (TextView) view.findViewById(R.id.tv_share);
        //下划线
        tv_share.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        return view;
    }

    @Override
    public void onInited() {
        setOnClickListener();
    }

    @Override
    public void onBack() {
        finish();
    }

    public void setOnClickListener() {
        tv_web.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        btn_make_in.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click goes to EvenMoreBaseActivity first, and any id not matched below gets no
        // further handling here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_web:
                copyUrl();
                break;
            case R.id.tv_share:
                wxminiShare();
                break;
            case R.id.btn_make_in:
                intentMakeIn();
                break;
        }
    }

    public void copyUrl() {
        // The text is read at tap time, so the copied value is whatever the view shows then. It is
        // final so the dialog callback can read it.
        final String weburl = tv_web.getText().toString();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final CommonDialogFragment dialog = CommonDialogFragment.newInstance(this, "复制链接", "确定要复制" + weburl + "？");
        // Back presses and outside taps cannot dismiss the dialog, so it closes only through its
        // own buttons.
        dialog.setCancelable(false);
        dialog.setCallBack(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The address goes to the clipboard as plain text, replacing whatever the
                // clipboard held.
                clipboard.setText(weburl);
                ToastUtils.show("链接已复制");
            }
        });
        dialog.show(ft, "copy");
    }

    public void wxminiShare() {
        // This image is the cover that gets loaded, and the same string is passed as the url
        // argument to shareXcx.
        final String url = "https://share.example/mobile/static/image3/wxmini_share.jpg";
        if (ShareCropUtil.isWebchatAvaliable(this)) {
            // Runtime permissions exist only from API 23. Older versions grant them at install, so
            // the else branch loads the image straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                RxPermissionUtil.getInstance().setActivity(TemplateCustomizationActivity.this).requestPermission(new RxPermissionUtil.PermissionEnd() {
                    @Override
                    public void reqSuccess() {
                        try {
                            // Glide loads asynchronously. Only a successful load reaches
                            // onResourceReady and goes on to sharing.
                            Glide.with(TemplateCustomizationActivity.this)
                                    .asBitmap()
                                    .load(url)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            ShareCropUtil shareCropUtil = new ShareCropUtil(TemplateCustomizationActivity.this);
                                            shareCropUtil.shareXcx(resource, "分享失败", url);
                                        }
                                    });
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void reqFail() {
                        // The user sees this when the storage permissions are refused, and nothing
                        // is shared.
                        ToastUtils.show("读写文件权限已被禁止");
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                // This branch is the same load-and-share as the permission-success branch, but it
                // runs without asking for permissions.
                try {
                    Glide.with(this)
                            .asBitmap()
                            .load(url)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    ShareCropUtil shareCropUtil = new ShareCropUtil(TemplateCustomizationActivity.this);
                                    shareCropUtil.shareXcx(resource, "分享失败", url);
                                }
                            });
                } catch (Exception e) {

                }
            }
        } else {
            // Reached when ShareCropUtil reports WeChat as unavailable, so no image is loaded.
            ToastUtils.show("你的手机还没安装微信!");
        }
    }

    /**
     * 点击立即制作
     */
    private void intentMakeIn() {
        // The extra keys loginUrl and data must match what WebViewLoginActivity reads from its
        // intent.
        Intent intent = new Intent(this, WebViewLoginActivity.class);
        intent.putExtra("loginUrl", "https://share.example/mobile/designApply");
        intent.putExtra("data", "yzxsel");
        startActivity(intent);
    }

    /**
     * Saves the bitmap as temp.jpg, passes that path to ShareCropUtil.getimage, saves the result
     * as temp2.jpg, and reads those bytes as the cover thumbnail. The fixed names mean each share
     * overwrites the previous files. If any save or read throws IOException, the method returns
     * null.
     */
    @Override
    public SendMessageToWX.Req onCrop(Bitmap bitmap, String url) {
        SendMessageToWX.Req req = null;
        try {
            File file = ShareCropUtil.saveBitmap("temp.jpg", bitmap);
            File file2 = ShareCropUtil.saveBitmap("temp2.jpg", ShareCropUtil.getimage(file.getAbsolutePath()));
            byte[] thumbData = ShareCropUtil.toByteArray(file2.getAbsolutePath());
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            miniProgram.webpageUrl = url;
            miniProgram.miniprogramType = 0;//正式版:0，测试版:1，体验版:2
            miniProgram.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id
            miniProgram.path = "/pages/templatecustomization/templatecustomization?isJumpCustom=1";  //小程序页面路径
            WXMediaMessage msg = new WXMediaMessage(miniProgram);
            msg.title = "单位名称模板定制";                    // 小程序消息title
            msg.description = "";               // 小程序消息desc
            msg.thumbData = thumbData; // 小程序消息封面图片
            req = new SendMessageToWX.Req();
            // The result is "webpage" followed by the current milliseconds, so two shares in
            // different milliseconds get different values.
            req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标示一个请求
            req.message = msg;
            req.scene = 0; // 发送到会话
        } catch (IOException e) {
            e.printStackTrace();
        }
        return req;
    }

    /**
     * A null type gives only the millisecond digits, and any other type is used as a prefix.
     */
    private String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
