/*
 * Keeps the process-wide XMPP session: one lazily built connection, its chat manager, and the
 * connection and chat handlers wired to it. connect builds and wires the connection on first use,
 * then connects and logs in; disconnect unhooks the handlers and drops the connection, so the next
 * connect starts fresh. getConnectionStatus reads the status last set by the connection handler,
 * and sendMessage only sends while it is AUTHENTICATED. Message observers live in one
 * MessageObservable that is also handed to the chat handler.
 */
package com.telvano.contactcard.utils.xmpp;

import android.util.Log;

import com.telvano.contactcard.service.XMPPService;
import com.telvano.contactcard.utils.LogUtil;

import java.io.IOException;

import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * xmpp连接帮助类
 * 
 */
public class XMPPHelper {

    private static String serviceName = "ubuntu";
    private static String host = "cardserver.example";
    private String TAG = getClass().getSimpleName();

    private XMPPTCPConnection connection;
    private ChatManager chatManager;
    private XMPPService.XMPPBinder xmppBinder;

    private MessageObservable mMessageObservable;
    private BaseChatHandler chatHandler;
    private BaseConnectionHandler connectionHandler;

    /**
     * The handlers are created once with the singleton and reused; connect attaches them to each
     * new connection.
     */
    private XMPPHelper() {
        mMessageObservable = new MessageObservable();
        chatHandler = new BaseChatHandler(mMessageObservable);
        connectionHandler = new BaseConnectionHandler();
    }

    /**
     * The holder class creates the instance on the first call, and class initialization makes that
     * creation happen once even with concurrent callers.
     */
    public static XMPPHelper getInstance() {
        return XMPPHelper.Singleton.instance;
    }
    private static class Singleton {
        private static XMPPHelper instance = new XMPPHelper();
    }


    public synchronized void connect(String userName, String passwd) {
        // A connection signed in as another user (the temporary account before a login) is closed, so that this user signs in.
        if (connection != null && connection.isAuthenticated() && !userName.equalsIgnoreCase(org.jxmpp.util.XmppStringUtils.parseLocalpart(connection.getUser()))) disconnect();
        // Either no connection has been built yet or disconnect dropped the last one; listeners
        // are added before connect, so the connected event already updates the status.
        if (connection == null) {
            LogUtil.i("---xmppBinder connection == null");
            connection = ConnectionFactory.create(serviceName, host);
            connection.addConnectionListener(connectionHandler);
            chatManager = ChatManager.getInstanceFor(connection);
            chatManager.addChatListener(chatHandler);
        }else{
            LogUtil.i("---xmppBinder connection != null");
        }
        // Already signed in as this same user, because a different user was disconnected above.
        if (connection.isConnected() && connection.isAuthenticated()) {
            LogUtil.i("---xmppBinder connection.isConnected() == true");
            return;
        }else{
            LogUtil.i("---xmppBinder connection.isConnected() == false");
        }
        try {
            // An open socket, such as one left after a failed login, is reused and only the login
            // is retried.
            if (!connection.isConnected()) connection.connect();
            connection.login(userName, passwd);
        }catch (SmackException.AlreadyLoggedInException e){
            // The automatic reconnection logged in first.
            LogUtil.i("---xmppBinder catch AlreadyLoggedInException");
        }catch (SmackException e){
            // Clearing the connection makes the next connect call build a new one.
            disconnect();  // close the old connection
            LogUtil.i("---xmppBinder catch SmackException");
            connectionHandler.networkError(connection ,e);
        }catch (IOException e){
            LogUtil.i("---xmppBinder catch IOException");
        }catch (XMPPException e){
            // Reported as an account error: the status becomes ACCOUNTERROR and the listener hears
            // of it if the status changed.
            LogUtil.i("---xmppBinder catch XMPPException");
            connectionHandler.accountError(e);
        }catch (Exception e){
            LogUtil.i("---xmppBinder catch Exception");
            e.printStackTrace();
        }
    }

    /**
     * Unlike disconnect, this leaves the chat listener on the chat manager and the connection
     * listener on the closed connection; only the field is cleared.
     */
    public synchronized void disconnectEx() {
        LogUtil.i("xmppBinder disconnectEx()");
        if (connection != null) {
            connection.disconnect();
            ReconnectionManager.getInstanceFor(connection).disableAutomaticReconnection();
            connection = null;
        }
    }

    public synchronized void disconnect() {
        LogUtil.i("xmppBinder disconnect()");
        if (chatManager == null){
            LogUtil.i("xmppBinder disconnect() chatManager == null");
        }else {
            chatManager.removeChatListener(chatHandler);
        }
        if (connection == null){
            LogUtil.i("xmppBinder disconnect() connection == null");
        }else {
            LogUtil.i("xmppBinder disconnect() (正在执行)");
            connection.disconnect();
            // Detaching the handler keeps later events from this discarded connection from
            // changing the shared status.
            connection.removeConnectionListener(connectionHandler);
            // Turns off the automatic reconnection that ConnectionFactory enabled for this
            // connection.
            ReconnectionManager.getInstanceFor(connection).disableAutomaticReconnection();
            connection = null;
        }
    }

    public void registMessageObserver(MessageObserver messageObserver,int thread) {
        mMessageObservable.registChatObserver(messageObserver ,thread);
    }

    public void unregistMessageObserver(int thread){
        mMessageObservable.unregistChatObserver(thread);
    }

    /**
     * Unless the status is AUTHENTICATED, the message is dropped with only a log line; otherwise a
     * new Chat to the recipient is created for each send.
     */
    public void sendMessage(String user, Message message) {
        if (getConnectionStatus() != ConnectionStatus.AUTHENTICATED) {
            LogUtil.i("---xmpp:getConnectionStatus() ="+getConnectionStatus());
            LogUtil.i("---xmpp:ConnectionStatus() != ConnectionStatus.AUTHENTICATED ");
        } else {
            Chat mChat = chatManager.createChat(user);
            try {
                mChat.sendMessage(message);
                Log.d(TAG, "---xmpp:message:" + message.getBody());
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                chatHandler.connectionError(e);
            }
        }

    }

    /**
     * The value stays as the last event left it; for example, after connect caught an
     * XMPPException it stays ACCOUNTERROR until another event arrives.
     */
    public ConnectionStatus getConnectionStatus (){
        ConnectionStatus status =  connectionHandler.getCurrentStatus();
        LogUtil.i("xmppBinder connectionHandler.getCurrentStatus() = " + status);
        return  status;
    }

    public void setConnectionStatusListener(ConnectionStatusListener connectionStatusListener) {
        connectionHandler.setConnectionStatusListener(connectionStatusListener);
    }

    public void  setXMPPBinder(XMPPService.XMPPBinder xmppBinder) {
        this.xmppBinder = xmppBinder;
    }

    public XMPPService.XMPPBinder  getXMPPBinder(){
        return xmppBinder;
    }

    /**
     * Returns an empty string when there is no connection, which callers test with
     * TextUtils.isEmpty.
     */
    public String getUsername() {
        String usernane;
        if (connection == null){
            Log.d(TAG, "connection == null");
            usernane = "";
        }else
        usernane = connection.getUser();
        return usernane;
    }

    public XMPPTCPConnection getConnection() {
        return connection;
    }


    /**
     * Set by BaseConnectionHandler from Smack connection events and from connect's error handling;
     * the listener hears only actual changes.
     */
    public enum ConnectionStatus {
        /**未连接*/
        UNCONNECTED,
        /**Network 网络错误*/
        NETWORKERROR,
        /**账户错误*/
        ACCOUNTERROR,
        /**已连接*/
        CONNECTED,
        /**已验证*/
        AUTHENTICATED,
        /**连接关闭*/
        CONNECTIONCLOSED,
        /**连接关闭但异常*/
        CONNECTIONCLOSEDONERROR,
        /**正在重连*/
        RECONNECTING,
        /**重连成功*/
        RECONNECTIONSUCCESSFUL,
        /**重连失败*/
        RECONNECTIONFAILED
    }

    /**
     * Called on whatever thread reported the event, a Smack thread or the caller of connect, so UI
     * work must be posted elsewhere.
     */
    public interface ConnectionStatusListener {
        void onConnectionStatusChanged(ConnectionStatus currentStatus);
    }

}
