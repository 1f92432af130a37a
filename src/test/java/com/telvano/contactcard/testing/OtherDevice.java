package com.telvano.contactcard.testing;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The same user's other phone, speaking the app's v2 protocol to the backend (JSON bodies signed
 * with X-KEY as the app signs them): it logs in by SMS and puts cards into the user's sync log.
 */
public final class OtherDevice {
    private OtherDevice() {
    }

    /** POSTs a v2 request to https://cards.example/mobile/&lt;op&gt; and returns the answer. */
    public static JSONObject post(String op, JSONObject body) {
        try {
            byte[] bytes = body.toString().getBytes("ISO-8859-1");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("YOUR_AUTH_KEY".getBytes("UTF-8"), "HmacSHA256"));
            HttpURLConnection c = (HttpURLConnection) new URL("https://cards.example/mobile/" + op).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("X-KEY", Base64.encodeToString(mac.doFinal(bytes), Base64.NO_WRAP));
            OutputStream out = c.getOutputStream();
            out.write(bytes);
            out.close();
            InputStream in = c.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return new JSONObject(new String(buf.toByteArray(), "UTF-8"));
        } catch (Exception e) {
            throw new AssertionError("POST " + op + " failed", e);
        }
    }

    /** Logs in by SMS with the code the backend sent; returns the uid. */
    public static String loginBySms(String mobile) throws Exception {
        post("user/getLoginSms", new JSONObject().put("mobile", mobile));
        JSONObject r = post("user/loginSms", new JSONObject().put("mobile", mobile).put("smscode", Backend.smsCode(mobile)));
        if (r.getInt("errorcode") != 1) {
            throw new AssertionError("login of " + mobile + " refused: " + r);
        }
        return r.getString("uid");
    }

    /** The anchor of the user's sync log on the backend ("0" while it is empty). */
    public static String anchor(String uid) {
        try {
            JSONObject sync = Backend.hook("state?uid=" + uid).getJSONObject("sync");
            return sync.has(uid.toLowerCase()) ? sync.getJSONObject(uid.toLowerCase()).getString("anchor") : "0";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Puts another person's card into the user's card holder through the sync log, after the log's last entry. */
    public static void addHeldCard(String uid, String uuid, String owner, String yzxurl, String name, String company) throws Exception {
        JSONArray items = new JSONArray()
                .put(new JSONObject().put("type", 1).put("typedescription", "姓名").put("value", name))
                .put(new JSONObject().put("type", 7).put("typedescription", "单位").put("value", company));
        JSONObject card = new JSONObject().put("owner", owner).put("uuid", uuid).put("version", 1).put("yzxurl", yzxurl)
                .put("headimgurl", "").put("backgroundurl", "").put("carditem", items);
        String data = Base64.encodeToString(card.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        JSONObject r = post("card/setSyncLogExv2", new JSONObject().put("appid", "10000").put("uid", uid).put("lastanchor", anchor(uid))
                .put("synclog", uuid + ",0,1," + data).put("systime", String.valueOf(System.currentTimeMillis() / 1000)));
        if (r.getInt("errorcode") != 1) {
            throw new AssertionError("sync log refused: " + r);
        }
    }
}
