/*
 * Talks to a USB printer through bulk transfers. connectUSB picks the first printer-class
 * interface that has a bulk OUT endpoint, opens the device and claims that interface, and keeps
 * connection, interface and endpoints in fields that writeData, readData and closeOperator use. A
 * null connection means not connected, so each of those methods checks it first.
 */
package com.allavio.esc.connect;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.allavio.esc.log.Log;

import java.util.Arrays;

/**
 * USB transport: the device's printer-class interface and its bulk endpoints.
 */
public class USBOperator implements BaseOperator {
    /**
     * Milliseconds each single bulk transfer may block, applied per chunk in writeData.
     */
    private static final int TIMEOUT = 3000;
    /**
     * Largest chunk given to one bulk transfer: a 40000-byte job goes out as 16384, 16384 and 7232
     * bytes.
     */
    private static final int PACKET = 16384;
    private final Context context;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint outEndpoint;
    private UsbEndpoint inEndpoint;

    public USBOperator(Context context) {
        this.context = context;
    }

    @Override
    public boolean connectUSB(UsbDevice device) {
        if (device == null) {
            return false;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface candidate = device.getInterface(i);
            if (candidate.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER) {
                continue;
            }
            // Only bulk endpoints count; if an interface has several in one direction, the last
            // one found wins.
            for (int j = 0; j < candidate.getEndpointCount(); j++) {
                UsbEndpoint endpoint = candidate.getEndpoint(j);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    outEndpoint = endpoint;
                } else {
                    inEndpoint = endpoint;
                }
            }
            // An interface without a bulk OUT endpoint can't take print data, so the search moves
            // on to the next interface.
            if (outEndpoint == null) {
                continue;
            }
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            connection = manager.openDevice(device);
            // The true argument forces the claim, detaching a kernel driver bound to the
            // interface. On failure closeOperator closes any opened connection and nulls it, so
            // isConnect stays false.
            if (connection == null || !connection.claimInterface(candidate, true)) {
                Log.e("connectUSB: error -> can't open " + device.getDeviceName());
                closeOperator();
                return false;
            }
            usbInterface = candidate;
            return true;
        }
        Log.e("connectUSB: error -> no printer interface");
        return false;
    }

    @Override
    public boolean writeData(byte[] data) {
        if (data == null || connection == null) {
            return false;
        }
        // Empty data skips the loop and reports success; a negative result from any chunk stops
        // the remaining chunks from being sent.
        for (int offset = 0; offset < data.length; offset += PACKET) {
            int size = Math.min(PACKET, data.length - offset);
            if (connection.bulkTransfer(outEndpoint, data, offset, size, TIMEOUT) < 0) {
                Log.e("usb writeData --> error");
                return false;
            }
        }
        return true;
    }

    @Override
    public byte[] readData(long timeout) {
        if (connection == null || inEndpoint == null) {
            return new byte[0];
        }
        // Reads at most one packet in a single transfer; a timeout, an error or zero bytes all
        // give an empty array, never null.
        byte[] buffer = new byte[inEndpoint.getMaxPacketSize()];
        int read = connection.bulkTransfer(inEndpoint, buffer, buffer.length, (int) timeout);
        return read > 0 ? Arrays.copyOf(buffer, read) : new byte[0];
    }

    @Override
    public boolean isConnect() {
        return connection != null;
    }

    @Override
    public boolean closeOperator() {
        // Calling it again, or before connecting, does nothing and still returns true; the
        // endpoint fields and usbInterface keep their values.
        if (connection != null) {
            if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
            }
            connection.close();
            connection = null;
        }
        return true;
    }

    @Override
    public boolean connectBT(String mac) {
        return false;
    }

    @Override
    public boolean connectSerial(String device, int bps) {
        return false;
    }

    @Override
    public boolean connectWifi(String ip, int port) {
        return false;
    }
}
