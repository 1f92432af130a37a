package com.telvano.contactcard.utils.http.coder;

import android.util.Base64;

/**
 * Base64 with the standard alphabet and no line breaks, so encoded data never contains the
 * commas, tabs or newlines that separate the fields and records of the sync and backup data.
 */
public class SecurityCoder {

    public static String base64Encoder(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] base64Decoder(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
