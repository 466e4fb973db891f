/*
 * Keeps one process-wide connection to the broker service and routes cash drawer and serial number
 * calls through the session it yields. connect binds through PosIoBrokerClient and stores the
 * session handed to onConnected. The error and disconnect callbacks clear that session, and
 * disconnect unbinds. Every device call goes through requireSession, so a call made before
 * onConnected or after a disconnect fails with IllegalStateException instead of reaching the
 * broker.
 */
package com.telvolia.demo.cashier.utils;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.telvolia.posio.broker.sdk.BrokerSession;
import com.telvolia.posio.broker.sdk.PosIoBrokerClient;

public class BrokerHelper {
    private static final String TAG = "BrokerHelper";
    private static final String OPEN_TOKEN = "";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * threads that skip the synchronized block.
     */
    private static volatile BrokerHelper instance;

    private BrokerSession session;
    private ServiceConnection connection;

    private BrokerHelper() {}

    public static BrokerHelper getInstance() {
        if (instance == null) {
            synchronized (BrokerHelper.class) {
                if (instance == null) {
                    instance = new BrokerHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 建立與 Broker 服務的連接
     */
    public void connect(Context context, Callback callback) {
        // Any earlier binding is released first, so repeated connect calls hold at most one
        // ServiceConnection, and the session stays cleared until the new onConnected arrives.
        disconnect(context);
        // Runnable::run runs each callback directly on whichever thread the client delivers it, so
        // the Callback methods run on that same thread with no hop to another.
        connection = PosIoBrokerClient.connect(context, Runnable::run, new PosIoBrokerClient.ConnectCallback() {
            @Override
            public void onConnected(BrokerSession s) {
                session = s;
                if (callback != null) callback.onConnected();
            }

            @Override
            public void onConnectionError(String reason) {
                session = null;
                if (callback != null) callback.onError(reason);
            }

            @Override
            public void onDisconnected() {
                session = null;
                if (callback != null) callback.onDisconnected();
            }
        });
    }

    public interface Callback {
        void onConnected();

        void onDisconnected();

        void onError(String reason);
    }

    /**
     * The session is cleared here directly, so isConnected turns false at once rather than waiting
     * for a callback. With no stored connection this does nothing.
     */
    public void disconnect(Context context) {
        if (connection != null) {
            PosIoBrokerClient.disconnect(context, connection);
            connection = null;
            session = null;
        }
    }

    public boolean isConnected() {
        return session != null;
    }

    /**
     * 開啟錢箱
     *
     * @throws RemoteException
     */
    public void openCashDrawer(int drawerId, int pulseMs) throws RemoteException {
        requireSession().openCashDrawerById(OPEN_TOKEN, drawerId, pulseMs);
    }

    /**
     * 取得錢箱狀態
     */
    public int getCashDrawerState() throws RemoteException {
        return requireSession().getCashDrawerState(OPEN_TOKEN);
    }

    public String getDeviceSerial() throws RemoteException {
        return requireSession().getDeviceSerial(OPEN_TOKEN);
    }

    public String getCustomSerial() throws RemoteException {
        return requireSession().getCustomSerial(OPEN_TOKEN);
    }

    /**
     * The field is copied into a local once, so a disconnect that clears session between the check
     * and the return cannot hand back null.
     */
    private BrokerSession requireSession() {
        BrokerSession current = session;
        if (current == null) {
            throw new IllegalStateException("broker not connected");
        }
        return current;
    }


}
