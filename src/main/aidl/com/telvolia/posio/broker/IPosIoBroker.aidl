package com.telvolia.posio.broker;

/**
 * The broker service of the POS device. Every call names the calling package first; the
 * device key (token) follows.
 */
interface IPosIoBroker {
    void requestConsent(String callerPackage, in String[] deviceKeys, int flags);
    boolean hasConsent(String callerPackage, String deviceKey);
    void setLightBarRgb(String callerPackage, String deviceKey, int r, int g, int b);
    void setUsbLedRgb(String callerPackage, String deviceKey, int r, int g, int b);
    void openCashDrawerById(String callerPackage, String deviceKey, int drawerId, int pulseMs);
    int getCashDrawerState(String callerPackage, String deviceKey);
    String getDeviceSerial(String callerPackage, String deviceKey);
    String getCustomSerial(String callerPackage, String deviceKey);
    String[] getAvailableTtyPorts(String callerPackage, String deviceKey);
    long ttyOpen(String callerPackage, String portId, String params, int openTimeoutMs);
    long ttyOpenWithConfig(String callerPackage, String portId, String interfaceName, int baudRate,
            int dataBits, String parity, int stopBits, String flowControl);
    void ttyClose(String callerPackage, String portId, long handle);
    int ttyWrite(String callerPackage, String portId, long handle, in byte[] data, int timeoutMs);
    byte[] ttyRead(String callerPackage, String portId, long handle, int maxLength, int timeoutMs);
    byte[] ttyTransceiveWithBaud(String callerPackage, String portId, String interfaceName,
            in byte[] requestData, int maxResponseLength, int timeoutMs);
    byte[] ttyTransceiveWithConfig(String callerPackage, String portId, String interfaceName,
            in byte[] requestData, int maxResponseLength, int timeoutMs, int baudRate,
            String flowControl, int dataBits, String parity);
}
