/*
 * Opens a TCP connection to a host and port and moves raw bytes over it. Connect, read, write and
 * close each run on a freshly started thread that the calling method joins right away. The caller
 * therefore still blocks, but the socket work happens off the calling thread. The socket field is
 * static and so shared by every instance, while the streams and connected flag belong to each
 * instance. A connect on one instance closes the socket another instance opened. readData and
 * writeData depend on streams left by a successful connectWifi.
 */
package com.allavio.esc.connect;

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
import java.net.InetSocketAddress;
import java.net.Socket;

public class WiFiOperator implements BaseOperator {
    private InputStream inputStream;
    private OutputStream outputStream;
    private static Socket socket;
    /**
     * Written by the connect thread and read after join, which makes the write visible to the
     * caller.
     */
    private boolean connected = false;
    private Context context;

    public WiFiOperator(Context context) {
        this.context = context;
    }


    /**
     * Returns the close thread's result; an interrupt while joining is caught and gives false.
     */
    @Override
    public boolean closeOperator() {
        try {
            CloseThread closeThread = new CloseThread();
            closeThread.start();
            closeThread.join();
            return closeThread.closed;
        } catch (Exception ex) {
            Log.e("closeOperator:error->" + ex.getMessage());
            return false;
        }
    }

    /**
     * Closes input, output and socket in that order, nulling each, then waits 500 ms before
     * success is reported, so a close takes at least half a second. An interrupt during that wait
     * reports false although everything is already closed. An IOException stops the remaining
     * closes.
     */
    class CloseThread extends Thread {
        boolean closed = false;

        @Override
        public void run() {
            // Thread.run does nothing here, as the thread was created without a Runnable.
            super.run();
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
                closed = true;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    closed = false;
                }
            } catch (IOException e) {
                closed = false;
            }
        }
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
    public boolean connectWifi(final String ip, final int port) {
        try {
            // A null or empty host fails before any thread starts.
            if (ip == null || ip.length() == 0) {
                Log.e("connectWifi error->mac == null");
                return false;
            }
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        // The socket of an earlier attempt, failed or not, is closed before it is
                        // replaced.
                        if (socket != null) {
                            socket.close();
                        }
                        socket = new Socket();
                        InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
                        // Waits at most 5000 ms for the connection; a host that does not answer in
                        // that time throws, and the catch below records the failure.
                        socket.connect(socketAddress, 5000);
                        inputStream = socket.getInputStream();
                        outputStream = socket.getOutputStream();
                        connected = true;
                    } catch (Exception e) {
                        Log.e("connectWifi error->" + e.getMessage());
                        connected = false;
                    }
                }
            };
            t.start();
            // join makes connectWifi block until the worker finishes, so its result is known when
            // connected is returned.
            t.join();
        } catch (InterruptedException e) {
            Log.e("connectWifi error->" + e.getMessage());
            return false;
        }
        return connected;
    }

    /**
     * After closeOperator the shared socket is null, so every instance then reports false.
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
     * Runs the poll on a ReadThread and hands back its data; an interrupt while joining gives an
     * empty array.
     */
    @Override
    public byte[] readData(long timeout) {
        ReadThread readThread = new ReadThread(timeout);
        readThread.start();
        try {
            readThread.join();
        } catch (InterruptedException e) {
            return new byte[0];
        }
        return readThread.data;
    }

    class ReadThread extends Thread {
        long timeout;
        /**
         * data stays empty on timeout, a null stream, interruption or an IOException from
         * available or read.
         */
        byte[] data = new byte[0];

        public ReadThread(long timeout) {
            this.timeout = timeout;
        }

        /**
         * Polls available() every timeout/10 ms, at least 1 ms; a timeout of 200 gives 20 ms steps
         * and at most ten polls. The null-stream check is made on each pass.
         */
        @Override
        public void run() {
            super.run();
            long time = 0;
            try {
                while (time < timeout) {
                    if (inputStream == null)
                        return;
                    int num = inputStream.available();
                    if (num > 0) {
                        data = new byte[num];
                        inputStream.read(data);
                        // Pushing time past the timeout ends the loop after the first chunk.
                        time = timeout + 1;
                        if (Constants.isReadLog) {
                            String logText = ByteUtil.byteToHex(data);
                            if (Constants.isTime) {
                                logText = Utils.getTime() + " Read:" + logText;
                            }
                            Log.logcat("wifi read:" + logText);
                            LogUtil.writeFileToSDCard(context, logText.getBytes(), "Print_SDK", "SDK_log.txt", true,
                                    true);
                        }
                    } else {
                        try {
                            // At least 1 ms a step, so a timeout under 10 ms still runs out.
                            Thread.sleep(Math.max(1, timeout / 10));
                        } catch (InterruptedException e) {
                            return;
                        }
                        time += Math.max(1, timeout / 10);
                    }
                }
            } catch (IOException e) {
                data = new byte[0];
            }
        }
    }

    /**
     * Null or empty data returns false before any thread starts; otherwise the result is true
     * unless the write thread hit an exception.
     */
    @Override
    public boolean writeData(byte[] data) {
        try {
            if (data == null || data.length == 0)
                return false;
            WriteThread t = new WriteThread();
            t.setData(data);
            t.start();
            t.join();
            return t.result >= 0;
        } catch (Exception e) {
            Log.e("WriteData --> error " + e.getMessage());
            return false;
        }
    }

    class WriteThread extends Thread {
        byte[] data;
        /**
         * Stays 0 on success and becomes -1 on any exception, including a null output stream when
         * no connection exists.
         */
        int result = 0;

        public void setData(byte[] data) {
            // The thread works on its own copy of the array.
            this.data = data.clone();
        }

        @Override
        public void run() {
            super.run();
            try {
                int dataLeft = data.length;
                // Chunks of 10240 bytes: 25000 bytes go out as 10240, 10240 and 4520, each
                // followed by a flush.
                int per = 10240;
                byte[] sendData = new byte[per];
                while (dataLeft > 0) {
                    int size = Math.min(dataLeft, sendData.length);
                    System.arraycopy(data, data.length - dataLeft, sendData, 0, size);
                    outputStream.write(sendData, 0, size);
                    outputStream.flush();
                    dataLeft -= size;
                }
                if (Constants.isLog) {
                    Log.logcat("wifi WriteData:" + ByteUtil.byteToHex(data));
                }
                if (Constants.isWriteLog) {
                    if (Constants.isHex) {
                        String logText = ByteUtil.byteToHex(data);
                        if (Constants.isTime) {
                            logText = Utils.getTime() + " Writer:" + logText;
                        }
                        LogUtil.writeFileToSDCard(context, logText.getBytes(), "Print_SDK", "SDK_log.txt", true,
                                true);
                    } else {
                        LogUtil.writeFileToSDCard(context, data, "Print_SDK", "SDK_log.txt", true, true);
                    }

                }
            } catch (Exception e) {
                Log.e("WriteData --> error " + e.getMessage());
                result = -1;
            }
        }
    }

    @Override
    public boolean connectUSB(UsbDevice device) {
        return false;
    }

}
