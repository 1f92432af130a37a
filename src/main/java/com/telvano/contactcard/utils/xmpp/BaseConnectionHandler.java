package com.telvano.contactcard.utils.xmpp;

import android.util.Log;

import com.telvano.contactcard.utils.xmpp.XMPPHelper.ConnectionStatus;
import com.telvano.contactcard.utils.xmpp.XMPPHelper.ConnectionStatusListener;

import javax.security.auth.callback.CallbackHandler;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.ByteUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 连接状态监听
 * 
 */
public class BaseConnectionHandler implements ConnectionListener {

    private String TAG = this.getClass().getSimpleName();
    //自定义PLAIN认证模式只注册一次
    private static final AtomicBoolean PLAIN_REGISTERED = new AtomicBoolean(false);
    //当前状态
    private ConnectionStatus currentStatus = ConnectionStatus.UNCONNECTED;;
    //状态监听器
    private ConnectionStatusListener connectionStatusListener;

    /**用于获取当前连接状态*/
    public ConnectionStatus getCurrentStatus() {
        return currentStatus;
    }

    public void setConnectionStatusListener(ConnectionStatusListener connectionStatusListener) {
        this.connectionStatusListener = connectionStatusListener;
    }

    @Override public void connected(XMPPConnection xmppConnection) {
        //连接成功:
        //注册一个自定义的PLAIN认证模式
        if (PLAIN_REGISTERED.compareAndSet(false, true)) try {
            SASLAuthentication.registerSASLMechanism(new SASLMechanism() {

                @Override protected void authenticateInternal(CallbackHandler callbackHandler) throws SmackException {

                }

                @Override public void checkIfSuccessfulOrThrow() throws SmackException {

                }

                @Override protected byte[] getAuthenticationText() throws SmackException {
                    byte[] authcid = toBytes('\u0000' + authenticationId);
                    byte[] passw = toBytes('\u0000' + password);
                    return ByteUtils.concact(authcid, passw);
                }

                @Override public String getName() {
                    return "PLAIN";
                }

                @Override public int getPriority() {
                    return 410;
                }

                @Override protected SASLMechanism newInstance() {
                    return this;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateStatus(ConnectionStatus.CONNECTED);
        Log.e(TAG, "connected : " + Thread.currentThread().getId());
    }

    @Override public void authenticated(XMPPConnection xmppConnection, boolean resumed) {
        //验证通过:
        updateStatus(ConnectionStatus.AUTHENTICATED);
        Log.e(TAG, "authenticated : " + Thread.currentThread().getId());
    }

    @Override public void connectionClosed() {
        //连接关闭:
        updateStatus(ConnectionStatus.CONNECTIONCLOSED);
        Log.e(TAG, "connectionClosed : " + Thread.currentThread().getId());
    }

    @Override public void connectionClosedOnError(Exception e) {
        //连接关闭但异常:
        updateStatus(ConnectionStatus.CONNECTIONCLOSEDONERROR);
        Log.e(TAG, "connectionClosedOnError : " + Thread.currentThread().getId());
    }

    @Override public void reconnectionSuccessful() {
        //重新连接成功:
        updateStatus(ConnectionStatus.AUTHENTICATED);
        Log.e(TAG, "reconnectionSuccessful : " + Thread.currentThread().getId());
    }

    @Override public void reconnectingIn(int seconds) {
        //正在重新连接:
        updateStatus(ConnectionStatus.RECONNECTING);
        Log.e(TAG, "reconnectingIn : " + Thread.currentThread().getId() + "----在" + seconds + "后重连");
    }

    @Override public void reconnectionFailed(Exception e) {
        //重新连接失败:
        updateStatus(ConnectionStatus.RECONNECTIONFAILED);
        Log.e(TAG, "connected : " + Thread.currentThread().getId());
    }

    //辅助方法
    public void networkError(XMPPTCPConnection xmppTCPConnection, Exception e) {
        updateStatus(ConnectionStatus.NETWORKERROR);
        Log.e(TAG, "networkError : " + Thread.currentThread().getId());
    }

    public void accountError(Exception e) {
        updateStatus(ConnectionStatus.ACCOUNTERROR);
        Log.e(TAG, "accountError : " + Thread.currentThread().getId());
    }

    private void updateStatus(ConnectionStatus connectionStatus) {
        ConnectionStatus preStatus = this.currentStatus;
        this.currentStatus = connectionStatus;
        if (connectionStatusListener != null && preStatus != currentStatus) {
            connectionStatusListener.onConnectionStatusChanged(currentStatus);
        }

    }

}
