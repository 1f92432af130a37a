/*
 * Receives callbacks from the WeChat SDK. onCreate creates the API object and gives the launch
 * intent to handleIntent, which dispatches to onReq or onResp. onReq takes the request's
 * transaction as a card code and posts it to the card-share endpoint. It then base64-decodes the
 * returned card data into JSON and opens CardHolderInfoNewActivity with it. onResp shows a toast
 * for the share result and closes this activity.
 */
package com.telvano.contactcard.ui.evenmore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.telvano.contactcard.bean.bean_v2.req.GetWxCardShareV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * The api object is created on each onCreate and is used only there to dispatch the launch
     * intent.
     */
    private IWXAPI api;//第三方app和微信通信的openapi接口

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        //交由微信SDK处理启动Intent，结果回调到onReq()/onResp()
        api.handleIntent(getIntent(), this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        //获取到请求传过来的transaction,并查询数据
        String cardcode = req.transaction;
        // The request carries the transaction as the card code, plus the current time from
        // CommonUtil.systemTime.
        GetWxCardShareV2 getWxCardShareV2 = new GetWxCardShareV2("10000", "10000", cardcode, CommonUtil.systemTime());
        HttpUtilsV2.getInstance().yzcApiReq(this, "https://share.example/mobile/card/getWxCardSharev2", getWxCardShareV2, new HttpUtilsV2.HttpCallBack() {
            @Override
            public void onSuccess(ResponseInfoV2 mPostBasic) {
                // Only error code 1 leads to decoding and navigation. Any other code ends here
                // with no message.
                if (mPostBasic.getErrorcode() == 1) {
                    String carddata = mPostBasic.getCarddata();
                    byte[] decode = SecurityCoder.base64Decoder(carddata);
                    // The decoded bytes become a String with the platform default charset, which
                    // is UTF-8 on Android.
                    String json = new String(decode);
                    String chuuid = mPostBasic.getUuid();
                    jumpPage(json, chuuid);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                // On failure the user sees a toast, and this activity stays open.
                ToastUtils.show("服务器错误或网络不给力");
            }
        });
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        // Each of the three listed codes shows a toast and finishes. Any other code leaves the
        // activity open with no message.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(getApplicationContext(), "分享取消", Toast.LENGTH_LONG).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(getApplicationContext(), "授权被拒绝", Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }

    /**
     * The bundle keys must match what CardHolderInfoNewActivity reads. WXEntryActivity is not
     * finished after this start.
     */
    private void jumpPage(String json, String chuuid) {
        Intent intent = new Intent(WXEntryActivity.this, CardHolderInfoNewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("jumpType", 9);
        bundle.putString("key_jsoncard", json);
        bundle.putString("key_uuid", chuuid);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
