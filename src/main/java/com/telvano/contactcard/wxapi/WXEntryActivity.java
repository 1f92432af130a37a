/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent pass the intent to the IWXAPI, which
 * calls back onReq or onResp. For a shared-card message, onReq fetches the card by its code,
 * base64-decodes the card data and opens the card detail screen. On successful authorization,
 * onResp posts the login code through a sticky EventBus event, and every onResp branch finishes
 * the activity.
 */
package com.telvano.contactcard.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.bean_v2.req.GetWxCardShareV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 微信登录Activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	/**
	 * Created in onCreate; onNewIntent reuses it.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entry);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// handleIntent dispatches the intent's content to onReq or onResp on this handler.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Without setIntent, getIntent would still return the first launch intent, and the old
		// request would be handled again.
		setIntent(intent);
		api.handleIntent(getIntent(), this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req)
	{
		// Type 1 leaves the activity open, and any type other than 1 or 4 finishes it at once.
		switch (req.getType())
		{
			case 1:
				break;
			case 4:// 处理从微信发送过来的请求
				ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;  
	            WXMediaMessage wxMsg = showReq.message;        
	            // These casts assume a type 4 request carries a WXAppExtendObject; any other media
	            // object throws ClassCastException.
	            WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;  

	            String  cardcode= obj.extInfo;
	            // TextUtils.isEmpty also treats null as empty, so a missing code just finishes the
	            // activity.
	            if(!TextUtils.isEmpty(cardcode)){
	            	
	            	GetWxCardShareV2 getWxCardShareV2 = new GetWxCardShareV2("10000", "10000", cardcode, CommonUtil.systemTime());
	            	// The request is asynchronous, so the activity stays open until a callback
	            	// either finishes it or jumps to the detail page.
	            	HttpUtilsV2.getInstance().yzcApiReq(WXEntryActivity.this, "https://cards.example/mobile/card/getWxCardSharev2", getWxCardShareV2, new HttpUtilsV2.HttpCallBack() {

	            		@Override
	            		public void onSuccess(ResponseInfoV2 mPostBasic) {
	            			// Error code 1 is the only success branch; any other code is shown raw
	            			// in a toast before closing.
	            			if(mPostBasic.getErrorcode() == 1){
	            				//获取到名片，跳转到名片详情页面
	            				String carddata = mPostBasic.getCarddata();
	            				// The decoded bytes become a String in the platform default
	            				// charset.
	            				carddata = new String(SecurityCoder.base64Decoder(carddata));
								String uuid = mPostBasic.getUuid();
								jumpPage(carddata, uuid);

	            			}else{
	            				Toast.makeText(getApplicationContext(), String.valueOf(mPostBasic.getErrorcode()), Toast.LENGTH_LONG).show();
	            				finish();
	            			}

	            		}

	            		@Override
	            		public void onFailure(int code) {
	            			Toast.makeText(getApplicationContext(), "服务器错误或网络不给力", Toast.LENGTH_LONG).show();
	            			finish();
	            		}
	            	});

	            }else{
	            	finish();
	            }

				break;
			default:
				finish();
				break;
		}
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp)
	{
		switch (resp.errCode)
		{
			case BaseResp.ErrCode.ERR_AUTH_DENIED:// 用户拒绝授权
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户取消授权
				finish();
				break;
			case BaseResp.ErrCode.ERR_OK:// 用户同意了授权
				wxlogin(resp);
				// The event is sticky, so a subscriber that registers after this activity finishes
				// still receives the code.
				finish();// 授权完成后返回
				break;
			default:
				finish();
				break;
		}
	}
	// 微信登录
	public void wxlogin(BaseResp resp)
	{
		// Only SendAuth responses carry a code; other successful responses post nothing.
		if (resp instanceof SendAuth.Resp)
		{
			SendAuth.Resp auth_resp = (SendAuth.Resp) resp;
			String code = auth_resp.code;// 微信授权登录的回调code

			// 通过EventBus发送授权code
			EventBus.getDefault().postSticky(new MessageEvent(21, code));

		}
	}
	private void jumpPage(String carddata,String chuuid){
        Intent intent = new Intent(this, CardHolderInfoNewActivity.class);
        Bundle bundle = new Bundle();
        // These extras tell CardHolderInfoNewActivity how it was opened and which card and uuid to
        // show.
        bundle.putInt("jumpType", 9);
        bundle.putString("key_jsoncard", carddata);
        bundle.putString("key_uuid", chuuid);
        bundle.putBoolean("key_is_stop_app", true);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing keeps this entry activity off the back stack behind the detail page.
        finish();
	}
}
