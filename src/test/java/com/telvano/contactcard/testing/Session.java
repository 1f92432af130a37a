package com.telvano.contactcard.testing;

import android.widget.EditText;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.ui.login.LoginV2Activity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;

import java.util.concurrent.atomic.AtomicInteger;

/** Signing in as a person does it, through the app's own screens. */
public final class Session {
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 90000000));

    private Session() {
    }

    /** A mobile number no other test has used in this run of the backend. */
    public static String newMobile() {
        return "139" + String.format("%08d", Math.abs(NEXT.incrementAndGet()) % 100000000);
    }

    /** 更多 → 我的帐号 → LoginV2Activity: asks for the SMS code, types what the backend sent, logs in. */
    public static LoginV2Activity openLogin(MainActivity main) {
        AppHost.click(main, R.id.rb_even_more);
        ListView more = (ListView) main.findViewById(R.id.lv_more);
        more.performItemClick(more.getChildAt(0), 0, 0);
        AppHost.idle();
        return AppHost.next(main, LoginV2Activity.class);
    }

    /** Logs in with a new mobile and returns it once the uid is stored and XMPP is signed in as it. */
    public static String loginBySms(MainActivity main) {
        String mobile = newMobile();
        loginBySms(main, mobile);
        return mobile;
    }

    public static void loginBySms(MainActivity main, String mobile) {
        LoginV2Activity login = openLogin(main);
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        // a code sent to this mobile before (e.g. for its registration) is not the one asked for now
        final String before = Backend.smsCode(mobile);
        AppHost.click(login, R.id.btn_rwcode);
        final String[] code = new String[1];
        AppHost.waitFor("the SMS code for " + mobile, () -> (code[0] = Backend.smsCode(mobile)) != null && !code[0].equals(before));
        ((EditText) login.findViewById(R.id.et_rwcode)).setText(code[0]);
        AppHost.click(login, R.id.btn_login);
        AppHost.waitFor("the login", () -> "0".equals(CommonUtil.checkUserIsRegist(main)) && login.isFinishing());
        final String uid = CommonUtil.getUserUid(main);
        AppHost.waitFor("XMPP signed in as " + uid, () -> {
            String user = XMPPHelper.getInstance().getUsername();
            return user != null && user.toLowerCase().startsWith(uid.toLowerCase() + "@");
        });
    }
}
