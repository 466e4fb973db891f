/*
 * Binds to the broker service in its own package and hands the app a BrokerSession once the
 * binding is up. Every session method forwards to the broker's binder with this app's package name
 * inserted as the first argument, so callers never pass it themselves. Every callback, whether
 * success, loss or error, is posted to the given executor rather than run on the thread Android
 * delivers binding events on. connect returns the ServiceConnection, or null when binding fails.
 * That same object must be passed to disconnect to release the binding.
 */
package com.telvolia.posio.broker.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.telvolia.posio.broker.IPosIoBroker;

import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * PosIO 代理服务客户端 — 连接代理服务 APK。
 * <p>
 * 使用方式:
 * <pre>
 * PosIoBrokerClient.connect(context, executor, new ConnectCallback() {
 *     public void onConnected(BrokerSession session) { ... }
 *     public void onDisconnected() { ... }
 *     public void onConnectionError(String msg) { ... }
 * });
 * </pre>
 */
public final class PosIoBrokerClient {

    private static final String BROKER_PACKAGE = "com.telvolia.posio.broker";
    /**
     * setPackage below makes the intent explicit, so only a service in that package that handles
     * this action can be bound.
     */
    private static final String BROKER_ACTION = "com.telvolia.posio.broker.BIND";

    /**
     * onConnected can arrive again after onDisconnected if Android rebinds a restarted broker,
     * each time with a new session.
     */
    public interface ConnectCallback {
        void onConnected(BrokerSession session);
        void onDisconnected();
        void onConnectionError(String message);
    }

    /**
     * Holds only static methods, so it cannot be instantiated.
     */
    private PosIoBrokerClient() {}

    /**
     * 连接代理服务
     * @param context 应用 Context
     * @param executor 回调执行器 (如 Handler Executor)
     * @param callback 连接状态回调
     * @return ServiceConnection，调用 disconnect() 时需要
     */
    public static ServiceConnection connect(Context context, Executor executor,
            ConnectCallback callback) {
        // Null arguments throw NullPointerException at once, before any bind is attempted.
        Objects.requireNonNull(context, "context == null");
        Objects.requireNonNull(executor, "callbackExecutor == null");
        Objects.requireNonNull(callback, "callback == null");

        // Read once here; every session call made through this connection sends this same name.
        String callerPackage = context.getPackageName();

        Intent intent = new Intent(BROKER_ACTION)
                .setPackage(BROKER_PACKAGE);

        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Yields a proxy for a remote broker or the local object in the same process; null
                // reaches the error callback instead of a session.
                IPosIoBroker binder = IPosIoBroker.Stub.asInterface(service);
                if (binder == null) {
                    executor.execute(() -> callback.onConnectionError("Broker binder cast failed"));
                    return;
                }
                // A fresh session wraps each connected binder. Its methods keep using that binder,
                // so after the broker dies they throw RemoteException rather than reaching a new
                // instance.
                BrokerSession session = new BrokerSession() {
                    @Override
                    public void requestConsent(String[] deviceKeys, int flags)
                            throws RemoteException {
                        binder.requestConsent(callerPackage, deviceKeys, flags);
                    }

                    @Override
                    public boolean hasConsent(String deviceKey) throws RemoteException {
                        return binder.hasConsent(callerPackage, deviceKey);
                    }

                    @Override
                    public void setLightBarRgb(String deviceKey, int r, int g, int b)
                            throws RemoteException {
                        binder.setLightBarRgb(callerPackage, deviceKey, r, g, b);
                    }

                    @Override
                    public void setUsbLedRgb(String deviceKey, int r, int g, int b)
                            throws RemoteException {
                        binder.setUsbLedRgb(callerPackage, deviceKey, r, g, b);
                    }

                    @Override
                    public void openCashDrawerById(String deviceKey, int drawerId, int pulseMs)
                            throws RemoteException {
                        binder.openCashDrawerById(callerPackage, deviceKey, drawerId, pulseMs);
                    }

                    @Override
                    public int getCashDrawerState(String deviceKey) throws RemoteException {
                        return binder.getCashDrawerState(callerPackage, deviceKey);
                    }

                    @Override
                    public String getDeviceSerial(String deviceKey) throws RemoteException {
                        return binder.getDeviceSerial(callerPackage, deviceKey);
                    }

                    @Override
                    public String getCustomSerial(String deviceKey) throws RemoteException {
                        return binder.getCustomSerial(callerPackage, deviceKey);
                    }

                    @Override
                    public String[] getAvailableTtyPorts(String deviceKey) throws RemoteException {
                        return binder.getAvailableTtyPorts(callerPackage, deviceKey);
                    }

                    @Override
                    public long ttyOpen(String portId, String params, int openTimeoutMs)
                            throws RemoteException {
                        return binder.ttyOpen(callerPackage, portId, params, openTimeoutMs);
                    }

                    @Override
                    public long ttyOpenWithConfig(String portId, String interfaceName, int baudRate,
                            int dataBits, String parity, int stopBits, String flowControl)
                            throws RemoteException {
                        return binder.ttyOpenWithConfig(callerPackage, portId, interfaceName,
                                baudRate, dataBits, parity, stopBits, flowControl);
                    }

                    @Override
                    public void ttyClose(String portId, long contextHandle) throws RemoteException {
                        binder.ttyClose(callerPackage, portId, contextHandle);
                    }

                    @Override
                    public int ttyWrite(String portId, long contextHandle, byte[] data, int timeoutMs)
                            throws RemoteException {
                        return binder.ttyWrite(callerPackage, portId, contextHandle, data, timeoutMs);
                    }

                    @Override
                    public byte[] ttyRead(String portId, long contextHandle, int maxLength,
                            int timeoutMs) throws RemoteException {
                        return binder.ttyRead(callerPackage, portId, contextHandle, maxLength, timeoutMs);
                    }

                    @Override
                    public byte[] ttyTransceiveWithBaud(String portId, String interfaceName,
                            byte[] requestData, int maxResponseLength, int timeoutMs)
                            throws RemoteException {
                        return binder.ttyTransceiveWithBaud(callerPackage, portId, interfaceName,
                                requestData, maxResponseLength, timeoutMs);
                    }

                    @Override
                    public byte[] ttyTransceiveWithConfig(String portId, String interfaceName,
                            byte[] requestData, int maxResponseLength, int timeoutMs, int baudRate,
                            String flowControl, int dataBits, String parity) throws RemoteException {
                        // The trailing arguments keep the order baud rate, flow control, data
                        // bits, parity, which differs from the order ttyOpenWithConfig uses.
                        return binder.ttyTransceiveWithConfig(callerPackage, portId, interfaceName,
                                requestData, maxResponseLength, timeoutMs, baudRate, flowControl,
                                dataBits, parity);
                    }
                };
                executor.execute(() -> callback.onConnected(session));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The broker process has gone, but the binding stays registered and Android
                // reconnects it when the service is running again.
                executor.execute(callback::onDisconnected);
            }

            @Override
            public void onBindingDied(ComponentName name) {
                // After the binding dies, this connection gets no further events; disconnect and a
                // new connect are needed to reach the broker again.
                executor.execute(() -> callback.onConnectionError("Broker binding died"));
            }

            @Override
            public void onNullBinding(ComponentName name) {
                // The broker's service returned no binder for this intent, so no session can be
                // made.
                executor.execute(() -> callback.onConnectionError("Broker returned null binding"));
            }
        };

        // BIND_AUTO_CREATE starts the broker service if needed and keeps it running while this
        // binding lasts.
        boolean bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            // Android keeps the connection registered even when the bind fails, so it is released
            // here; the null return then means no binding exists, and disconnect does nothing.
            disconnect(context, connection);
            // The error is posted even though null is returned right away, so depending on the
            // executor the callback may run before or after connect returns.
            executor.execute(() -> callback.onConnectionError("bindService failed"));
            return null;
        }
        return connection;
    }

    /**
     * Does nothing when either argument is null. unbindService throws IllegalArgumentException for
     * a connection that is not bound, so a second call does nothing. Unbinding does not trigger
     * onDisconnected.
     */
    public static void disconnect(Context context, ServiceConnection connection) {
        if (context != null && connection != null) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException ignored) {
                // 已断开
            }
        }
    }
}
