/*
 * Stand-in for the broker service of the POS device (package com.telvolia.posio.broker), which
 * only runs on that device. It keeps a simulated device: serials, cash drawers and their sensor,
 * light bar and USB LED colours, consent per caller package, and tty ports that read back what was
 * written to them.
 */
package com.telvolia.posio.broker;

import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BrokerStandIn extends IPosIoBroker.Stub {
    public static final int OPEN = 0;
    public static final int CLOSED = 1;

    private final String deviceSerial;
    private final String customSerial;
    private final Map<String, Set<String>> consent = new HashMap<>();
    private final Set<Integer> openDrawers = new HashSet<>();
    private final Map<String, ByteArrayOutputStream> ports = new HashMap<>();
    private final Map<Long, String> handles = new HashMap<>();
    private long nextHandle = 1;
    private int[] lightBar = {0, 0, 0};
    private int[] usbLed = {0, 0, 0};
    private boolean drawerSensorFails;

    public BrokerStandIn(String deviceSerial, String customSerial, String... ttyPorts) {
        this.deviceSerial = deviceSerial;
        this.customSerial = customSerial;
        for (String port : ttyPorts) {
            ports.put(port, new ByteArrayOutputStream());
        }
    }

    /** The cashier pushes every drawer shut. */
    public synchronized void closeCashDrawers() {
        openDrawers.clear();
    }

    /** The drawers' sensor stops answering, or answers again: while it fails, state reads throw. */
    public synchronized void failDrawerSensor(boolean fails) {
        drawerSensorFails = fails;
    }

    public synchronized int[] lightBar() {
        return lightBar;
    }

    public synchronized int[] usbLed() {
        return usbLed;
    }

    @Override
    public synchronized void requestConsent(String callerPackage, String[] deviceKeys, int flags) {
        consent.computeIfAbsent(callerPackage, k -> new HashSet<>()).addAll(Arrays.asList(deviceKeys));
    }

    @Override
    public synchronized boolean hasConsent(String callerPackage, String deviceKey) {
        return consent.getOrDefault(callerPackage, Set.of()).contains(deviceKey);
    }

    @Override
    public synchronized void setLightBarRgb(String callerPackage, String deviceKey, int r, int g, int b) {
        lightBar = new int[]{r, g, b};
    }

    @Override
    public synchronized void setUsbLedRgb(String callerPackage, String deviceKey, int r, int g, int b) {
        usbLed = new int[]{r, g, b};
    }

    @Override
    public synchronized void openCashDrawerById(String callerPackage, String deviceKey, int drawerId, int pulseMs) {
        openDrawers.add(drawerId);
    }

    @Override
    public synchronized int getCashDrawerState(String callerPackage, String deviceKey) throws RemoteException {
        if (drawerSensorFails) {
            throw new RemoteException("drawer sensor not answering");
        }
        return openDrawers.isEmpty() ? CLOSED : OPEN;
    }

    @Override
    public String getDeviceSerial(String callerPackage, String deviceKey) {
        return deviceSerial;
    }

    @Override
    public String getCustomSerial(String callerPackage, String deviceKey) {
        return customSerial;
    }

    @Override
    public synchronized String[] getAvailableTtyPorts(String callerPackage, String deviceKey) {
        return ports.keySet().stream().sorted().toArray(String[]::new);
    }

    @Override
    public synchronized long ttyOpen(String callerPackage, String portId, String params, int openTimeoutMs) {
        if (!ports.containsKey(portId)) {
            return -1;
        }
        handles.put(nextHandle, portId);
        return nextHandle++;
    }

    @Override
    public long ttyOpenWithConfig(String callerPackage, String portId, String interfaceName, int baudRate,
                                  int dataBits, String parity, int stopBits, String flowControl) {
        return ttyOpen(callerPackage, portId, interfaceName, 0);
    }

    @Override
    public synchronized void ttyClose(String callerPackage, String portId, long handle) {
        handles.remove(handle);
    }

    @Override
    public synchronized int ttyWrite(String callerPackage, String portId, long handle, byte[] data, int timeoutMs) {
        if (!portId.equals(handles.get(handle))) {
            return -1;
        }
        ports.get(portId).writeBytes(data);
        return data.length;
    }

    /**
     * Reading gives back the bytes written earlier to the same port, oldest first, and drops them,
     * at once, ignoring timeoutMs: after a 5-byte write, a read of maxLength 3 returns the first 3
     * and leaves 2. A real serial port returns what the attached device sends, not what was
     * written to it.
     */
    @Override
    public synchronized byte[] ttyRead(String callerPackage, String portId, long handle, int maxLength, int timeoutMs) {
        if (!portId.equals(handles.get(handle))) {
            return new byte[0];
        }
        ByteArrayOutputStream port = ports.get(portId);
        byte[] all = port.toByteArray();
        int length = Math.min(maxLength, all.length);
        port.reset();
        port.write(all, length, all.length - length);
        return Arrays.copyOf(all, length);
    }

    @Override
    public synchronized byte[] ttyTransceiveWithBaud(String callerPackage, String portId, String interfaceName,
                                                     byte[] requestData, int maxResponseLength, int timeoutMs) {
        long handle = ttyOpen(callerPackage, portId, interfaceName, timeoutMs);
        ttyWrite(callerPackage, portId, handle, requestData, timeoutMs);
        byte[] response = ttyRead(callerPackage, portId, handle, maxResponseLength, timeoutMs);
        ttyClose(callerPackage, portId, handle);
        return response;
    }

    @Override
    public byte[] ttyTransceiveWithConfig(String callerPackage, String portId, String interfaceName,
                                          byte[] requestData, int maxResponseLength, int timeoutMs, int baudRate,
                                          String flowControl, int dataBits, String parity) {
        return ttyTransceiveWithBaud(callerPackage, portId, interfaceName, requestData, maxResponseLength, timeoutMs);
    }
}
