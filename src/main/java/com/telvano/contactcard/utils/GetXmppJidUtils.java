package com.telvano.contactcard.utils;

import android.text.TextUtils;

import com.telvano.contactcard.global.UrlConstants;

/**
 * Gives the bare JID (user@domain) of an XMPP address, so the "user" of an exchange peer and the
 * "from" of its messages (user@domain/resource) compare equal. A plain user name gets the
 * app's XMPP domain.
 */
public class GetXmppJidUtils {

    public static String getJid(String user) {
        if (TextUtils.isEmpty(user)) {
            return "";
        }
        String jid = user;
        int slash = jid.indexOf('/');
        if (slash >= 0) {
            jid = jid.substring(0, slash);
        }
        if (jid.indexOf('@') < 0) {
            jid = jid + "@" + UrlConstants.HOST_NAME;
        }
        return jid;
    }
}
