/*
 * Shows a bottom sheet that shares a card link through WeChat. The first option asks the hosting
 * context, through ShareCrop, to build a SendMessageToWX request for the url and sends it with the
 * IWXAPI handle made in the constructor. The second option opens a dialog with a QR code of the
 * same url at qrdimen pixels. A separate share method builds a web-page message with title,
 * description and thumbnail for chat or timeline. Any failed send shows a toast.
 */
package com.telvano.contactcard.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvano.contactcard.R;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.qrcode.QrcodeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * des: 分享弹出层
 */

public class ShareAlertDialog2 implements View.OnClickListener {
    private Context context;
    private AlertDialog alertDialog;
    private IWXAPI wxApi;
    private ShareCrop shareCrop;

    private String headurl;
    private String name;
    private String post;
    private String company;
    private String url;
    /**
     * Side length passed to QrcodeUtils when the QR image is encoded.
     */
    private int qrdimen;

    /**
     * Registers the app id with the WeChat API before any request is sent. shareCrop is set only
     * if the context implements ShareCrop; otherwise it stays null.
     */
    public ShareAlertDialog2(Context context, String headurl, String name, String post, String company, String url, int qrdimen) {
        this.context = context;
        this.headurl = headurl;
        this.name = name;
        this.post = post;
        this.company = company;
        this.url = url;
        this.qrdimen = qrdimen;
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
        if (context instanceof ShareCrop) {
            shareCrop = (ShareCrop) context;
        }
    }

    /**
     * Styling follows the same pattern as the other bottom dialogs. show runs before
     * setContentView so the custom layout replaces the one AlertDialog installs.
     */
    public void showCustomAlertDialog() {
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        //设置对话框的界面
        Window win = alertDialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        /** 放置dialog的位置 */
        win.setGravity(Gravity.BOTTOM);
        /** 设置dialog出现和消失的动画 */
        win.setWindowAnimations(R.style.dialog_anim);
        /** 设置dialog的透明度,1完全不透明 */
        lp.alpha = 1f;
        /** 得到窗口管理器 */
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        /** 得到屏幕的宽度 */
        @SuppressWarnings("deprecation")
        int width = wm.getDefaultDisplay().getWidth();
        /** 设置dialog的宽度和屏幕的一样 */
        Window window = alertDialog.getWindow();
        lp.width = width;
        window.setAttributes(lp);
        /** 将自定义的布局显示给这个dialog */
        win.setContentView(R.layout.dialog_share3);
        Button btn_cancle = (Button) win.findViewById(R.id.btn_cancle);
        LinearLayout ll_one = (LinearLayout) win.findViewById(R.id.ll_one);
        LinearLayout ll_two = (LinearLayout) win.findViewById(R.id.ll_two);

        // This object handles all three clicks; onClick tells them apart by view id.
        btn_cancle.setOnClickListener(this);
        ll_one.setOnClickListener(this);
        ll_two.setOnClickListener(this);
    }

    /**
     * flag 0 shares to a chat session, and any other value shares to the timeline. Without a post,
     * the description is the company alone; otherwise it is post, CRLF, then company.
     */
    private void share(int flag) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = name + " 的名片";

        if (TextUtils.isEmpty(post)) {
            msg.description = company;
        } else {
            msg.description = post + "\r\n" + company;
        }
        Bitmap thumb;
        if (!TextUtils.isEmpty(headurl)) {
            // loadImageSync blocks the calling thread until the image is fetched. The result is
            // then cropped and scaled to 160 by 160 pixels for the thumbnail.
            Bitmap tempBit = ImageLoader.getInstance().loadImageSync(headurl);
            thumb = ThumbnailUtils.extractThumbnail(tempBit, 160, 160);
        } else {
            thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.bc_logo_min);
        }

        // A thumbnail is attached only when one was produced; the message is still sent without
        // it.
        if (thumb != null) {
            msg.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        boolean fla = wxApi.sendReq(req);
        if (!fla) {
            ToastUtils.show("分享失败");
        }
    }

    private String buildTransaction(final String type) {
        // Joins the type and the current time in milliseconds, for example "webpage" followed by
        // the millisecond digits, so that each request gets a distinct transaction string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancle:
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                break;
            case R.id.ll_one:
                shareXcx(url);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                break;
            case R.id.ll_two:

                // The QR dialog is a separate dialog, so it stays open after the share sheet is
                // dismissed.
                qrcodeDialog();

                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Encodes url into a qrdimen-sized QR image and shows it in a plain dialog with no buttons.
     */
    public void qrcodeDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.create();
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_wx_qrcode, null);
        ImageView iv_qrcode = (ImageView) v.findViewById(R.id.iv_qrcode);
        QrcodeUtils.getInstance().encodeAnddisplay(url, iv_qrcode, qrdimen);
        dialogBuilder.setView(v);
        dialogBuilder.show();
    }

    //通过url分享到小程序
    private void shareXcx(String url) {
        // Requires the constructor's context to implement ShareCrop, since the whole request,
        // including scene and message, is built there.
        SendMessageToWX.Req req = shareCrop.onCrop(url);
        boolean isSuccess = wxApi.sendReq(req);
        if (!isSuccess) {
            ToastUtils.show("分享失败");
        }
    }

    /**
     * Implemented by the hosting context to turn a card url into a ready-to-send WeChat request.
     */
    public interface ShareCrop {
        SendMessageToWX.Req onCrop(String url);
    }
}
