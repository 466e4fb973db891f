/*
 * Common transport contract that Printer writes through: connect with the one method of the
 * operator's kind, use writeData and readData while connected, then closeOperator; isConnect tells
 * whether a connection is open.
 */
package com.allavio.esc.connect;

import android.hardware.usb.UsbDevice;

/**
 * A transport to a printer; each operator implements the connect method of its own kind and
 * returns false from the others.
 */
public interface BaseOperator {
    boolean connectBT(String mac);

    boolean connectSerial(String device, int bps);

    boolean connectWifi(String ip, int port);

    boolean connectUSB(UsbDevice device);

    boolean isConnect();

    byte[] readData(long timeout);

    boolean writeData(byte[] data);

    boolean closeOperator();
}
