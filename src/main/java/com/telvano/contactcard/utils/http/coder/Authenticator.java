package com.telvano.contactcard.utils.http.coder;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Computes the X-KEY header of a JSON request: the HMAC-SHA256 of the request body, keyed with
 * the key string, in Base64. The body is the Gson JSON of the same request object, taken as the
 * ISO-8859-1 bytes the one-argument StringEntity sends, so the server can recompute the value
 * over the raw body it receives.
 */
public class Authenticator {

    private static final String ALGORITHM = "HmacSHA256";

    public static String getAuthenticator(Object request, String key) {
        try {
            byte[] body = new Gson().toJson(request).getBytes("ISO-8859-1");
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
            return SecurityCoder.base64Encoder(mac.doFinal(body));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }
}
