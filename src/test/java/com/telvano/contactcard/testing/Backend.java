package com.telvano.contactcard.testing;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The tests' line to the backend replacement (stubs/backend): its /__stub/ hooks, which stand where a
 * person would read an SMS or an operator would act. The app never calls them.
 */
public final class Backend {
    private Backend() {
    }

    /** GETs https://cards.example/__stub/&lt;hook&gt; and returns its JSON answer. */
    public static JSONObject hook(String hookAndQuery) {
        try {
            return new JSONObject(new String(get("/__stub/" + hookAndQuery), "UTF-8"));
        } catch (Exception e) {
            throw new AssertionError("backend hook " + hookAndQuery + " failed", e);
        }
    }

    /** GETs a path of the backend (e.g. a picture it stored) and returns its bytes. */
    public static byte[] get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://cards.example" + path).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (Exception e) {
            throw new AssertionError("backend GET " + path + " failed", e);
        }
    }

    public static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The last SMS code the backend sent to this mobile (11 digits or with 86). */
    public static String smsCode(String mobile) {
        return hook("sms?mobile=" + mobile).optString("code", null);
    }
}
