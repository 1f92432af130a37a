/*
 * Builds an unencrypted, uncompressed TCP connection to the given XMPP service and host, with
 * fixed timeouts and automatic reconnection already set up. It neither connects nor logs in; the
 * caller does that next.
 */
package com.telvano.contactcard.utils.xmpp;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * 连接构造器
 * 
 */
public class ConnectionFactory {

    public static XMPPTCPConnection create(String serviceName, String ip) {
        // Port 5222 is the standard XMPP client port; the connect timeout is 60 s.
        XMPPTCPConnectionConfiguration connConfig =
                XMPPTCPConnectionConfiguration.builder().setServiceName(serviceName).setHost(ip).setPort(5222)
                        //不使用TLS加密
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                        // 是否压缩
                        .setCompressionEnabled(false)
                        // 连接超时时间
                        .setConnectTimeout(60 * 1000).build();

        XMPPTCPConnection conn = new XMPPTCPConnection(connConfig);
        // The 10 s reply timeout bounds each wait for a server answer after connecting.
        conn.setPacketReplyTimeout(10 * 1000);

        ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(conn);
        // The reconnection manager belongs to this connection, so closing code must disable
        // reconnection on this same instance.
        reconnectionManager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.RANDOM_INCREASING_DELAY);
        reconnectionManager.enableAutomaticReconnection();
        return conn;

    }

}
