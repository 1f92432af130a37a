package com.telvano.contactcard.utils.xmpp;

import android.text.TextUtils;
import android.util.Log;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 * 会话监听: listens on every chat, whether opened by a peer or by this app, and hands each
 * incoming message to the observer registered for its subject (100 card request, 101 response,
 * ... 113 meeting message).
 */
public class BaseChatHandler implements ChatManagerListener {

    private String TAG = this.getClass().getSimpleName();
    private MessageObservable messageObservable;

    private ChatMessageListener messageListener = new ChatMessageListener() {
        @Override
        public void processMessage(Chat chat, Message message) {
            dispatch(message);
        }
    };

    public BaseChatHandler(MessageObservable messageObservable) {
        this.messageObservable = messageObservable;
    }

    @Override
    public void chatCreated(Chat chat, boolean createdLocally) {
        // A chat opened by sendMessage gets the peer's replies too, so both kinds are listened on.
        chat.addMessageListener(messageListener);
    }

    private void dispatch(Message message) {
        String subject = message.getSubject();
        Log.d(TAG, "message from " + message.getFrom() + ", subject " + subject);
        if (TextUtils.isEmpty(subject)) {
            return;
        }
        int thread;
        try {
            thread = Integer.parseInt(subject.trim());
        } catch (NumberFormatException e) {
            Log.e(TAG, "message subject is not a number: " + subject);
            return;
        }
        messageObservable.notifySpecific(message, thread);
    }

    /** Called when a message could not be sent because the connection is gone. */
    public void connectionError(SmackException.NotConnectedException e) {
        Log.e(TAG, "connectionError : " + e.getMessage());
    }
}
