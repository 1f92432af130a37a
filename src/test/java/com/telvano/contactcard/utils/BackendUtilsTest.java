package com.telvano.contactcard.utils;

import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.telvano.contactcard.bean.bean_v2.UserInfo;
import com.telvano.contactcard.bean.bean_v2.req.GetLoginSmsV2;
import com.telvano.contactcard.bean.bean_v2.req.LoginSmsV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.Parts;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.utils.http.HttpUtils;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.telvano.contactcard.utils.http.coder.Authenticator;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's own request plumbing against the backend (stubs/start-servers.sh): the X-KEY that
 * Authenticator makes over a request's body is accepted and a changed body is refused; and the
 * login gate CommonUtil.checkUserIsRegist moves through its three states as AppUtilsV2 registers
 * the temporary account and refreshes a login.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendUtilsTest {

    @Before
    public void freshDatabase() {
        Parts.freshDatabase();
    }

    /** Posts through HttpUtilsV2.yzcApiReq (X-KEY over the bean) and waits for the answer. */
    private static ResponseInfoV2 post(String path, Object bean) {
        final ResponseInfoV2[] answer = new ResponseInfoV2[1];
        final boolean[] done = new boolean[1];
        HttpUtilsV2.getInstance().yzcApiReq(AppHost.app(), "https://service.example/mobile/" + path, bean,
                new HttpUtilsV2.HttpCallBack() {
                    @Override
                    public void onSuccess(ResponseInfoV2 info) {
                        answer[0] = info;
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        done[0] = true;
                    }
                });
        AppHost.waitFor("the answer to " + path, () -> done[0]);
        return answer[0];
    }

    @Test
    public void theXKeyOfABodyIsAcceptedAndAChangedBodyRefused() throws Exception {
        String mobile = "86" + Session.newMobile();
        GetLoginSmsV2 request = new GetLoginSmsV2("10000", mobile, CommonUtil.systemTime());
        ResponseInfoV2 accepted = post("user/getLoginSms", request);
        assertEquals(accepted.getErrormessage(), 1, accepted.getErrorcode());

        // the same header over another body, through the app's HttpUtils as HttpUtilsV2 sends it
        String key = Authenticator.getAuthenticator(request, "YOUR_AUTH_KEY");
        String changed = new Gson().toJson(new GetLoginSmsV2("10000", "86" + Session.newMobile(), CommonUtil.systemTime()));
        final String[] body = new String[1];
        HttpUtils.post(AppHost.app(), "https://service.example/mobile/user/getLoginSms",
                new Header[]{new BasicHeader("X-KEY", key)}, new StringEntity(changed), "application/json",
                new BaseJsonHttpResponseHandler<String>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, String response) {
                        body[0] = rawJsonResponse;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, String errorResponse) {
                        body[0] = "failed " + statusCode;
                    }

                    @Override
                    protected String parseResponse(String rawJsonData, boolean isFailure) {
                        return rawJsonData;
                    }
                });
        AppHost.waitFor("the answer to the changed body", () -> body[0] != null);
        ResponseInfoV2 refused = new Gson().fromJson(body[0], ResponseInfoV2.class);
        assertNotEquals(1, refused.getErrorcode());
        assertEquals("X-KEY mismatch", refused.getErrormessage());
    }

    @Test
    public void theLoginGateGoesFromNoAccountToTemporaryToLoggedIn() {
        // a new install: no account yet
        assertEquals("", CommonUtil.checkUserIsRegist(AppHost.app()));

        // the start asks for the user: a temporary account is registered at the backend
        final int[] called = new int[1];
        AppUtilsV2.getInstance(AppHost.app()).getUserInfo(() -> called[0]++);
        AppHost.waitFor("the temporary account", () -> called[0] == 1);
        assertEquals("1", CommonUtil.checkUserIsRegist(AppHost.app()));
        final String temp = CommonUtil.getUserUid(AppHost.app());
        // the backend's uid, not the fallback the app uses when the backend is not reached
        assertTrue(temp.length() > 0);
        assertNotEquals("--1Pk1IrTx6p6h84d_NXuQ", temp);

        // a temporary user is kept on the next start, no new account
        AppUtilsV2.getInstance(AppHost.app()).getUserInfo(() -> called[0]++);
        AppHost.waitFor("the user again", () -> called[0] == 2);
        assertEquals("1", CommonUtil.checkUserIsRegist(AppHost.app()));
        assertEquals(temp, CommonUtil.getUserUid(AppHost.app()));

        // a login refreshed with a user's token: logged in as that user
        String mobile = "86" + Session.newMobile();
        post("user/getLoginSms", new GetLoginSmsV2("10000", mobile, CommonUtil.systemTime()));
        ResponseInfoV2 login = post("user/loginSms", new LoginSmsV2("10000", mobile, Backend.smsCode(mobile),
                "android", "1.0", CommonUtil.systemTime()));
        final String uid = login.getUserinfo().getUid();
        final int[] code = {-1};
        AppUtilsV2.getInstance(AppHost.app()).refreshLogin(uid, "not-the-token", (c, user) -> code[0] = c);
        AppHost.waitFor("the refused refresh", () -> code[0] != -1);
        assertEquals(0, code[0]);
        assertEquals("1", CommonUtil.checkUserIsRegist(AppHost.app()));

        final UserInfo[] user = new UserInfo[1];
        code[0] = -1;
        AppUtilsV2.getInstance(AppHost.app()).refreshLogin(uid, login.getToken(), (c, u) -> {
            code[0] = c;
            user[0] = u;
        });
        AppHost.waitFor("the refreshed login", () -> code[0] != -1);
        assertEquals(1, code[0]);
        assertEquals("0", CommonUtil.checkUserIsRegist(AppHost.app()));
        assertEquals(uid, CommonUtil.getUserUid(AppHost.app()));
        assertEquals(mobile, CommonUtil.getUserMob(AppHost.app()));
    }
}
