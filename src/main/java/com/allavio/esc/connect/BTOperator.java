/*
 * Connects to a remote Bluetooth device over an RFCOMM socket, then reads and writes raw bytes
 * through that socket's streams. connectBT checks the address and opens an insecure socket for the
 * serial port profile UUID. If that connect throws, it falls back to a reflected channel-1 socket,
 * and finally it takes both streams from whichever socket connected. readData and writeData use
 * only those streams. They return an empty array or false until a connect has succeeded, and again
 * after closeOperator has cleared them. The serial, Wi-Fi and USB connect methods return false
 * without doing anything.
 */
package com.allavio.esc.connect;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.allavio.esc.constant.Constants;
import com.allavio.esc.log.Log;
import com.allavio.esc.utils.ByteUtil;
import com.allavio.esc.utils.LogUtil;
import com.allavio.esc.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class BTOperator implements BaseOperator {
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Standard Serial Port Profile UUID; the remote device's service record for it tells the
     * socket which RFCOMM channel to use.
     */
    private static final UUID SPP_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    private Context context;
    private String pairingRequestAction = "android.bluetooth.device.action.PAIRING_REQUEST";

    private static String bluetoothPin = "";
    private static String bluetoothPasscode = "";
    private static String bluetoothName = "";

    @SuppressLint("MissingPermission")
    public BTOperator(Context context) {
        this.context = context;
        // getDefaultAdapter returns null on hardware without Bluetooth, which connectBT checks for
        // before any other step.
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Returns true without touching the streams when there is no socket; only an IOException from
     * fetching a stream yields false.
     */
    private boolean initStreams() {
        try {
            if (socket != null) {
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
            }
        } catch (IOException e) {
            Log.e("getIOInterface -->" + e.getMessage());
            return false;
        }
        return true;
    }
    /**
     * Closes input, output, then socket, nulling each so a repeated call is harmless. An
     * IOException skips whatever is left to close and is only logged, and true is still returned.
     */
    @Override
    public boolean closeOperator() {
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }

            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException ex) {
            Log.e("closeOperator: error ->" + ex.getMessage());
        }

        return true;
    }

    /**
     * Set from initStreams at the end of connectBT; isConnect asks the socket instead of reading
     * this field.
     */
    private boolean connected = false;

    @SuppressLint("MissingPermission")
    @Override
    public boolean connectBT(String mac) {
        if (adapter == null) {
            Log.e("connectBT: error -> mBluetoothAdapter == null");
            return false;
        }
        // A running discovery scan slows an RFCOMM connect, so it is stopped before connecting.
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        if (mac == null || mac.isEmpty()) {
            Log.e("connectBT: error -> mac == null");
            return false;
        }
        // getRemoteDevice accepts only upper-case hex digits, so an address like
        // "00:11:22:aa:bb:cc" becomes "00:11:22:AA:BB:CC" first.
        mac = mac.toUpperCase();
        if (mac == null) {
            Log.e("BTO_ConnectDevice result==-2 bluetoothAddress==null");
            return false;
        }
        if (!mac.contains(":")) {
            Log.e("connectBT: error -> bluetoothAddress no :");
            return false;
        }
        // Six two-digit hex pairs plus five colons make 17 characters. These checks look only at
        // colons and length, so other malformed text is left to getRemoteDevice, whose exception
        // lands in the catch below.
        if (mac.length() != 17) {
            Log.e("connectBT: error -> bluetoothAddress length error");
            return false;
        }
        try {
            device = adapter.getRemoteDevice(mac);
            // The insecure variant connects without requiring an authenticated, encrypted link.
            socket = device
                    .createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
        } catch (Exception e) {
            // Fall back to an RFCOMM socket on channel 1 via reflection, once the failed socket is
            // closed
            try {
                closeOperator();
                Class<?> clazz = device.getClass();
                Class<?>[] paramTypes = new Class<?>[] { int.class };
                // createRfcommSocket is not in the public BluetoothDevice API, hence the
                // reflection; it connects straight to channel 1 without a service lookup. Any
                // reflection error lands in the inner catch.
                Method m = clazz.getMethod("createRfcommSocket", paramTypes);
                Object[] params = new Object[] { Integer.valueOf(1) };
                socket = (BluetoothSocket) m.invoke(device, params);
                // Retries cancelDiscovery up to five times at 500 ms intervals, so at most about
                // 2.5 s pass before the fallback connect.
                if (adapter.isDiscovering()) {
                    for (int i = 0; i < 5; i++) {
                        Thread.sleep(500);
                        if (adapter.cancelDiscovery())
                            break;
                    }
                }
                socket.connect();
            } catch (Exception e1) {
                Log.e("connectBT: error ->" + e1.getMessage());
                // Releases the fallback socket too, so a failed connect leaves socket null and
                // isConnect false.
                closeOperator();
                return false;
            }
        }

        try {
            connected = initStreams();
        } catch (Exception e) {
            Log.e("connectBT: error ->" + e.getMessage());
            return false;
        }
        return connected;
    }

    @Override
    public boolean connectSerial(String device, int bps) {
        return false;
    }

    /**
     * Reports the socket's own state, so it turns false once closeOperator has nulled the socket.
     */
    @Override
    public boolean isConnect() {
        if (socket != null) {
            return socket.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Polls available() in steps of timeout/10 ms and returns the first bytes that show up, in an
     * array sized to the count available() gave. With a timeout of 1000 the step is 100 ms, giving
     * ten polls; with 5 the step is 1 ms, giving five.
     */
    @Override
    public byte[] readData(long timeout) {
        boolean waiting = true;

        // An empty array is returned for no stream, no data in time, a timeout of zero or less, or
        // an exception.
        byte[] buffer = new byte[0];
        if (inputStream == null) {
            Log.e("bt readData --> error mmInStream == null");
            return buffer;
        }

        long time = 0;
        while (waiting && time < timeout) {
            try {
                int num = inputStream.available();
                if (num > 0) {
                    buffer = new byte[num];
                    inputStream.read(buffer);
                    waiting = false;
                    // With read logging on, the bytes are logged as hex, optionally time-stamped,
                    // and appended to SDK_log.txt when a context exists.
                    if (Constants.isReadLog) {
                        String logText = ByteUtil.byteToHex(buffer);
                        if (Constants.isTime) {
                            logText = Utils.getTime() + " Read:" + logText;
                        }
                        Log.logcat("bt read:" + logText);
                        if (context != null) {
                            LogUtil.writeFileToSDCard(context, logText.getBytes(), "Print_SDK", "SDK_log.txt", true,
                                    true);
                        }
                    }
                } else {
                    // At least 1 ms a step, so a timeout under 10 ms still runs out.
                    Thread.sleep(Math.max(1, timeout / 10));
                    time += Math.max(1, timeout / 10);
                }
            } catch (Exception e) {
                waiting = false;
                buffer = new byte[0];
                Log.e("bt readData --> error " + e.getMessage());
            }
        }
        return buffer;
    }

    /**
     * Sends the data in 1024-byte chunks, flushing after each. For 2500 bytes the copies start at
     * offsets 0, 1024 and 2048 and carry 1024, 1024 and 452 bytes. An empty array sends nothing
     * and still returns true.
     */
    @Override
    public boolean writeData(byte[] data) {
        boolean success = true;
        try {
            if (data == null) {
                success = false;
                Log.e("bt writeData: error ->data == null");
                return success;
            }

            if (outputStream == null) {
                success = false;
                Log.e("bt writeData: error ->mmOutStream == null");
                return success;
            }

            int dataLeft = data.length;
            int per = 1024;
            byte[] sendData = new byte[per];
            while (dataLeft > 0) {
                int size = Math.min(dataLeft, sendData.length);
                System.arraycopy(data, data.length - dataLeft, sendData, 0, size);
                outputStream.write(sendData, 0, size);
                outputStream.flush();
                dataLeft -= size;
            }
            if (Constants.isLog) {
                Log.logcat("BT writer:" + ByteUtil.byteToHex(data));
            }
            if (Constants.isWriteLog) {

                // The log file gets hex text when isHex is set, otherwise the raw bytes as sent.
                if (Constants.isHex) {
                    String logText = ByteUtil.byteToHex(data);
                    if (Constants.isTime) {
                        logText = Utils.getTime() + " Writer:" + logText;
                    }
                    if (context != null) {
                        LogUtil.writeFileToSDCard(context, logText.getBytes(), "Print_SDK", "SDK_log.txt", true,
                                true);
                    }
                } else {
                    if (context != null) {
                        LogUtil.writeFileToSDCard(context, data, "Print_SDK", "SDK_log.txt", true, true);
                    }
                }
            }
        } catch (IOException e) {
            success = false;
            Log.e("bt writeData --> error " + e.getMessage());
        }

        return success;
    }

    @Override
    public boolean connectWifi(String ip, int port) {
        return false;
    }

    @Override
    public boolean connectUSB(UsbDevice device) {
        return false;
    }

}
