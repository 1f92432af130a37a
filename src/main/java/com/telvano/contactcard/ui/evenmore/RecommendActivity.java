/*
 * Builds the share screen inside EvenMoreBaseActivity's frame. onCreateFrameLayoutView inflates
 * and binds the views, and onInited then fills the address text, draws the QR code and wires the
 * two buttons, so onInited relies on being called after the views are bound. The share button
 * opens ShareDialog only when ShareCropUtil.isWebchatAvaliable reports true, and otherwise shows a
 * toast. The copy button puts the address on the clipboard. shareUrl is the single value behind
 * the text, the code, the dialog and the clipboard.
 */
package com.telvano.contactcard.ui.evenmore;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.ui.evenmore.base.EvenMoreBaseActivity;
import com.telvano.contactcard.ui.evenmore.dialog.ShareDialog;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ShareCropUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.qrcode.QrcodeUtils;

/**
 * 分享推荐: shows the app's web address as a QR code, shares it to WeChat through ShareDialog and
 * copies it to the clipboard.
 */
public class RecommendActivity extends EvenMoreBaseActivity {

    /**
     * Passed to ShareDialog as the message title, next to shareUrl and the thumbnail.
     */
    private static final String SHARE_TITLE = "名片一指传";
    /**
     * The official site, the same address as the one AboutActivity opens.
     */
    private String shareUrl = "http://vendor.example/";

    private ImageView iv_recommend_qrcode;
    private TextView tv_recommend_url;
    private Button btn_recommend_wx;
    private Button btn_recommend_copy;

    @Override
    public String setTitle() {
        // Returned to EvenMoreBaseActivity as the title of this screen.
        return "分享推荐";
    }

    @Override
    public View onCreateFrameLayoutView() {
        // The base class calls this twice, so the views are bound to the last inflated copy, the
        // one it adds.
        View view = View.inflate(this, R.layout.activity_recommend, null);
        iv_recommend_qrcode = (ImageView) view.findViewById(R.id.iv_recommend_qrcode);
        tv_recommend_url = (TextView) view.findViewById(R.id.tv_recommend_url);
        btn_recommend_wx = (Button) view.findViewById(R.id.btn_recommend_wx);
        btn_recommend_copy = (Button) view.findViewById(R.id.btn_recommend_copy);
        return view;
    }

    @Override
    public void onInited() {
        tv_recommend_url.setText(shareUrl);
        // The QR code side is 200dp converted to pixels for the screen density; for example, a
        // density of 2 gives a 400-pixel square.
        QrcodeUtils.getInstance().encodeAnddisplay(shareUrl, iv_recommend_qrcode, CommonUtil.dip2px(this, 200));
        btn_recommend_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWx();
            }
        });
        btn_recommend_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClipboard();
            }
        });
    }

    private void shareToWx() {
        // When the check fails, no dialog or bitmap is made and only the toast appears.
        if (ShareCropUtil.isWebchatAvaliable(this)) {
            ShareDialog dialog = new ShareDialog(this, R.style.dialog, SHARE_TITLE, shareUrl, createThumb());
            dialog.show();
        } else {
            ToastUtils.show("你的手机还没安装微信!");
        }
    }

    /**
     * The app icon as the thumbnail of the WeChat message.
     */
    private Bitmap createThumb() {
        Drawable icon = getResources().getDrawable(R.drawable.ic_launcher);
        // The size is a fixed 120 pixels, not scaled by density; setBounds stretches the launcher
        // icon to fill the whole square.
        int size = 120;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, size, size);
        icon.draw(canvas);
        return bitmap;
    }

    private void setClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The ClipboardManager setText call replaces whatever plain text was on the clipboard with
        // the address.
        clipboard.setText(shareUrl);
        ToastUtils.show("链接已复制");
    }

    @Override
    public void onBack() {
        // Back only finishes this screen; there is no state to save.
        finish();
    }
}
