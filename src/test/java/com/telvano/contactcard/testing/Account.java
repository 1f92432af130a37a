package com.telvano.contactcard.testing;

import android.widget.ListView;

import android.app.Dialog;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.AccountInfo;
import com.telvano.contactcard.bean.MResponseInfo;
import com.telvano.contactcard.bean.RegistUserInfo;
import com.telvano.contactcard.ui.information.PersonalInformationActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.http.AuthHttpUtil;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;

import org.json.JSONArray;
import org.json.JSONObject;


/** The account's screens as a person reaches them, and the picture apps' part (camera, gallery, crop). */
public final class Account {
    private Account() {
    }

    /** 更多 → 我的帐号 while logged in: the profile. */
    public static PersonalInformationActivity openProfile(MainActivity main) {
        AppHost.click(main, R.id.rb_even_more);
        ListView more = (ListView) main.findViewById(R.id.lv_more);
        more.performItemClick(more.getChildAt(0), 0, 0);
        AppHost.idle();
        return AppHost.next(main, PersonalInformationActivity.class);
    }

    /**
     * MainActivity's login-or-register prompt (login_dialog), which LoginDialogService asks for when a
     * visitor with cards (no account yet, not even the temporary one) has had the app open for 10 s.
     */
    public static Dialog loginPrompt() {
        AppHost.waitFor("the login prompt", () -> AppHost.latestDialog() != null && AppHost.latestDialog().isShowing()
                && AppHost.latestDialog().findViewById(R.id.tv_register) != null, 30000);
        return AppHost.latestDialog();
    }

    /** The backend's user with this mobile (11 digits), or null. */
    public static JSONObject backendUser(String mobile) {
        JSONArray users = Backend.hook("state").optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            if (mobile.equals(users.optJSONObject(i).optString("mobile"))) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The person registered this mobile with this password on another phone: the requests the app's
     * registration sends (registSmsCode, then registUser with the code the backend sent).
     */
    public static void registeredElsewhere(String mobile, String password) {
        long now = System.currentTimeMillis() / 1000;
        post("https://service.example/mobile/user/registSmsCode", new AccountInfo("10000", "86" + mobile, "" + now));
        String code = Backend.smsCode(mobile);
        MResponseInfo done = post("https://service.example/mobile/user/registUser", new RegistUserInfo("10000", "86" + mobile, code,
                SecurityCoder.base64Encoder(mobile.substring(7).getBytes()), password, "" + now));
        if (done == null || done.getErrorcode() != 1) {
            throw new AssertionError("the registration elsewhere failed");
        }
    }

    private static MResponseInfo post(String url, Object request) {
        final MResponseInfo[] answer = new MResponseInfo[1];
        final boolean[] done = new boolean[1];
        AuthHttpUtil.getInstance().sendByPOST(AppHost.app(), url, request, new AuthHttpUtil.AuthHttpCallBack() {
            @Override
            public void onSuccess(MResponseInfo response) {
                answer[0] = response;
                done[0] = true;
            }

            @Override
            public void onFailure(int statusCode) {
                done[0] = true;
            }
        });
        AppHost.waitFor(url, () -> done[0]);
        return answer[0];
    }
}
