/*
 * Holds one private static Smack XMPPConnection reference and declares no methods.
 */
package com.telvano.contactcard.utils;

import org.jivesoftware.smack.XMPPConnection;

public class XMPPConnectionUtil {

    private static XMPPConnection connection;
}
