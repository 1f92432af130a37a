package com.telvano.contactcard.testing;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import static org.robolectric.Shadows.shadowOf;

/**
 * The WeChat app's part (it is not on the device): its answer to the app's SendAuth request, handed to
 * the app's wxapi/WXEntryActivity through the WeChat SDK's own message channel, as WeChat sends it.
 */
public final class WeChat {
    private WeChat() {
    }

    /** The intent WeChat starts the app's WXEntryActivity with when the person grants the login. */
    public static Intent authorized(String code) {
        return answer(BaseResp.ErrCode.ERR_OK, code);
    }

    /** The intent WeChat starts the app's WXEntryActivity with for an answer with this error code. */
    public static Intent answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = AppHost.app().getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        Context wechat = new ContextWrapper(AppHost.app()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        if (!MMessageActV2.send(wechat, args)) {
            throw new AssertionError("the WeChat SDK did not send the answer");
        }
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }
}
