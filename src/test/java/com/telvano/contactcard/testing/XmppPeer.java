package com.telvano.contactcard.testing;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Another user's phone on the XMPP server (domain ubuntu, the app's fixed password), as a plain client. */
public final class XmppPeer implements AutoCloseable {
    private final XMPPTCPConnection connection;
    private final List<Message> received = new CopyOnWriteArrayList<Message>();

    public XmppPeer(String user) throws Exception {
        connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("ubuntu")
                .setHost("cardserver.example").setPort(5222).setResource("peer")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        connection.addAsyncStanzaListener((Stanza s) -> received.add((Message) s), s -> s instanceof Message);
        connection.connect();
        connection.login(user, "123");
    }

    /** The full JID the app addresses. */
    public String jid() {
        return connection.getUser();
    }

    /** The first message with this subject that reached the peer, or null. */
    public Message withSubject(String subject) {
        for (Message m : received) {
            if (subject.equals(m.getSubject())) {
                return m;
            }
        }
        return null;
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
