/*
 * Callback receiving each message that a MessageObservable routes to it.
 */
package com.telvano.contactcard.utils.xmpp;

import org.jivesoftware.smack.packet.Message;

public interface MessageObserver {
    void update(   MessageObservable observable,  Message message);
}
