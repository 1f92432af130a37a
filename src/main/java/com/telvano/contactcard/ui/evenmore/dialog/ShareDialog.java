/*
 * Dialog with two icons that shares a web page through the WeChat open SDK. onCreate inflates the
 * layout, wires both icons and registers an API handle. A click on either icon builds a page
 * message from the title, URL and thumbnail given to the constructor, sends it and dismisses the
 * dialog. The first icon targets a chat session and the second the timeline.
 */
package com.telvano.contactcard.ui.evenmore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.telvano.contactcard.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URI;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private String mTitle;
    private String mUrl;
    private Bitmap mBitmap;

    private IWXAPI wxApi;


    public ShareDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * share reads the title, URL and bitmap stored by this constructor.
     */
    public ShareDialog(Context context, int theme,String title, String url, Bitmap bitmap) {
        super(context, theme);
        this.mContext = context;
        this.mTitle = title;
        this.mUrl = url;
        this.mBitmap = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.share_dialog, null);
        setContentView(layout);

        ImageView iv1 = (ImageView) layout.findViewById(R.id.iv1);
        ImageView iv2 = (ImageView) layout.findViewById(R.id.iv2);
        iv1.setOnClickListener(this);
        iv2.setOnClickListener(this);

        wxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv1:
                // 发送给朋友
                share(0);
                dismiss();
                break;
            case R.id.iv2:
                // 发送到朋友圈
                share(1);
                dismiss();
                break;
        }
    }

    private void share(int flag) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mTitle;
        // The description is the page host built by getHost, not the full URL.
        msg.description = getHost(mUrl);
        msg.setThumbImage(mBitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // flag 0 selects a chat session, and any other value selects the timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        // The boolean from sendReq is only logged; onClick dismisses the dialog whatever it
        // returns.
        boolean fla = wxApi.sendReq(req);
        Log.i("fla=", fla + "");

    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, so "webpage" becomes "webpage"
        // followed by the millisecond count and each request gets its own transaction id; a null
        // type gives the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()):
                type + System.currentTimeMillis();
    }

    private String getHost(String url) {
        // The scheme check ignores case and leading or trailing spaces, but the prefix is added to
        // the untrimmed url.
        boolean prefix = !(url.trim().regionMatches(true, 0, "http://", 0, 7)
                || url.trim().regionMatches(true, 0, "https://", 0, 8));
        if(prefix) {
            url = "http://" + url;
        }

        URI u;
        String returnVal = "";
        try {
            u = new URI(url);
            returnVal = u.getHost();
        } catch (Exception e) {
            Log.w("ShareDialog", "Cannot parse url", e);
        }
        if (returnVal == null || returnVal.isEmpty()) {
            return url;
        }
        return "http://" + returnVal;
    }
}
