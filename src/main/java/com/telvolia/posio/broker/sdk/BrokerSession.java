/*
 * Lists the operations an app can ask of the broker, each addressed by a device key or TTY port
 * id, and each able to throw RemoteException from the cross-process call. ttyClose, ttyWrite and
 * ttyRead take a port id with a long handle of the kind the two open methods return. The two
 * transceive methods send a request and take a response in one call with no handle.
 */
package com.telvolia.posio.broker.sdk;

import android.os.RemoteException;

/**
 * 代理服务会话 — 所有调用均附带调用方包名，由客户端自动注入。
 */
public interface BrokerSession {
    void requestConsent(String[] deviceKeys, int flags) throws RemoteException;
    boolean hasConsent(String deviceKey) throws RemoteException;
    void setLightBarRgb(String deviceKey, int r, int g, int b) throws RemoteException;
    void setUsbLedRgb(String deviceKey, int r, int g, int b) throws RemoteException;
    void openCashDrawerById(String deviceKey, int drawerId, int pulseMs) throws RemoteException;
    int getCashDrawerState(String deviceKey) throws RemoteException;
    String getDeviceSerial(String deviceKey) throws RemoteException;
    String getCustomSerial(String deviceKey) throws RemoteException;
    String[] getAvailableTtyPorts(String deviceKey) throws RemoteException;
    long ttyOpen(String portId, String params, int openTimeoutMs) throws RemoteException;
    long ttyOpenWithConfig(String portId, String interfaceName, int baudRate, int dataBits,
            String parity, int stopBits, String flowControl) throws RemoteException;
    void ttyClose(String portId, long handle) throws RemoteException;
    int ttyWrite(String portId, long handle, byte[] data, int timeoutMs) throws RemoteException;
    byte[] ttyRead(String portId, long handle, int maxLength, int timeoutMs) throws RemoteException;
    byte[] ttyTransceiveWithBaud(String portId, String interfaceName, byte[] requestData,
            int maxResponseLength, int timeoutMs) throws RemoteException;
    byte[] ttyTransceiveWithConfig(String portId, String interfaceName, byte[] requestData,
            int maxResponseLength, int timeoutMs, int baudRate, String flowControl, int dataBits,
            String parity) throws RemoteException;
}
