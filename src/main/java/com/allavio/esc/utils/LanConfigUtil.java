/*
 * Finds and configures printers on the local network over UDP broadcast, with request bytes built
 * by PrinterHelp. Each request goes through sendAndReceive, which runs on its own thread and hands
 * the reply to a callback. Each configuration step is started from inside the previous step's
 * callback, so the printer receives settings strictly in order. The first empty reply stops the
 * chain and posts -1, and every complete chain ends in saveAndReset. Results reach listeners
 * through ThreadExecutors.mainThread, and every socket uses the static port both to bind and as
 * the destination.
 */
package com.allavio.esc.utils;

import android.text.TextUtils;

import com.allavio.esc.listener.SearchPrinterListener;
import com.allavio.esc.listener.SetConfigListener;
import com.allavio.esc.mode.EthernetData;
import com.allavio.esc.mode.WifiAPData;
import com.allavio.esc.mode.WifiSTAData;
import com.allavio.udplibrary.PrinterHelp;
import com.allavio.udplibrary.data.Printer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Arrays;

public class LanConfigUtil {
    /**
     * Static and non-final, so one value is shared by every search and configuration call.
     */
    private static int port = 3289;

    /**
     * 搜索打印机
     */
    public static void searchPrinter(SearchPrinterListener listener) {
        // sendAndReceive hands over the first non-echo reply, so one search reports at most one
        // printer. An empty or unparsable reply reports nothing, so the listener is never told of
        // a failed search.
        sendAndReceive(PrinterHelp.search(), response -> {
            if (!TextUtils.isEmpty(response)) {
                Printer printer = PrinterHelp.getPrinter(response);
                if (printer != null && listener != null) {
                    ThreadExecutors.mainThread.execute(() -> listener.onResult(printer));
                }
            }
        });
    }

    /**
     * 配置有线参数
     */
    public static void setEthernetConfig(Printer printer, EthernetData ethernetData, SetConfigListener listener) {

        // Result codes: -2 means missing input, -1 means some step got an empty reply, and 0 means
        // save was answered and reset sent.
        if (printer == null || ethernetData == null) {
            postResult(listener, -2);
            return;
        }

        // The DHCP flag is sent first; with DHCP on, the chain skips the static IP, subnet mask
        // and gateway steps and goes straight to save.
        sendAndReceive(PrinterHelp.ethDHCP(printer.getSn(), ethernetData.isDHCP()), response -> {
            if (TextUtils.isEmpty(response)) {
                postResult(listener, -1);
                return;
            }

            if (ethernetData.isDHCP()) {
                saveAndReset(printer, listener);
                return;
            }

            // This send runs on the previous step's worker thread, started only after that step's
            // reply, so the printer gets the IP, then the mask, then the gateway.
            sendAndReceive(PrinterHelp.ethIp(printer.getSn(), ethernetData.getIp()), ethIP -> {
                if (TextUtils.isEmpty(ethIP)) {
                    postResult(listener, -1);
                    return;
                }

                sendAndReceive(PrinterHelp.ethSubnetMask(printer.getSn(), ethernetData.getSubnetMask()), subnetMask -> {
                    if (TextUtils.isEmpty(subnetMask)) {
                        postResult(listener, -1);
                        return;
                    }

                    sendAndReceive(PrinterHelp.ethGateway(printer.getSn(), ethernetData.getGateway()), gateway -> {
                        if (TextUtils.isEmpty(gateway)) {
                            postResult(listener, -1);
                            return;
                        }
                        saveAndReset(printer, listener);
                    });
                });
            });
        });
    }


    /**
     * 配置WifiAP参数
     */
    public static void setWifiApConfig(Printer printer, WifiAPData wifiAPData, SetConfigListener listener) {

        // Uses the same -2, -1 and 0 codes as the Ethernet configuration.
        if (printer == null || wifiAPData == null) {
            postResult(listener, -2);
            return;
        }

        // Order: AP mode, SSID, encryption flag, then the password only when getIsNoPassword is
        // false, then save and reset.
        sendAndReceive(PrinterHelp.wifiModel(printer.getSn(), "AP"), response -> {
            if (TextUtils.isEmpty(response)) {
                postResult(listener, -1);
                return;
            }

            sendAndReceive(PrinterHelp.wifiApSSID(printer.getSn(), wifiAPData.getSsid()), ssid -> {
                if (TextUtils.isEmpty(ssid)) {
                    postResult(listener, -1);
                    return;
                }
                sendAndReceive(PrinterHelp.wifiApEncrypt(printer.getSn(), wifiAPData.getIsNoPassword()), encrypt -> {
                    if (TextUtils.isEmpty(encrypt)) {
                        postResult(listener, -1);
                        return;
                    }
                    if (!wifiAPData.getIsNoPassword()) {
                        sendAndReceive(PrinterHelp.wifiApPassword(printer.getSn(), wifiAPData.getPassword()), password -> {
                            if (TextUtils.isEmpty(password)) {
                                postResult(listener, -1);
                                return;
                            }
                            saveAndReset(printer, listener);
                        });
                    } else {
                        saveAndReset(printer, listener);
                    }
                });
            });
        });
    }

    /**
     * 配置WifiSTA参数
     */
    public static void setWifiStaConfig(Printer printer, WifiSTAData wifiStaData, SetConfigListener listener) {
        // Order: STA mode, SSID, encryption mode, password and DHCP flag, then IP, gateway and
        // netmask only when DHCP is off. Any empty reply posts -1.
        if (printer == null || wifiStaData == null) {
            postResult(listener, -2);
            return;
        }
        sendAndReceive(PrinterHelp.wifiModel(printer.getSn(), "STA"), response -> {
            if (TextUtils.isEmpty(response)) {
                postResult(listener, -1);
                return;
            }

            sendAndReceive(PrinterHelp.wifiStaSSID(printer.getSn(), wifiStaData.getSsid()), ssid -> {
                if (TextUtils.isEmpty(ssid)) {
                    postResult(listener, -1);
                    return;
                }

                sendAndReceive(PrinterHelp.wifiStaEncryptionMode(printer.getSn(), wifiStaData.getEncryption()), encrypt -> {
                    if (TextUtils.isEmpty(encrypt)) {
                        postResult(listener, -1);
                        return;
                    }

                    // The password is sent whatever encryption mode was chosen.
                    sendAndReceive(PrinterHelp.wifiStaPassword(printer.getSn(), wifiStaData.getPassword()), password -> {
                        if (TextUtils.isEmpty(password)) {
                            postResult(listener, -1);
                            return;
                        }

                        sendAndReceive(PrinterHelp.wifiDHCP(printer.getSn(), wifiStaData.isDHCP()), dhcp -> {
                            if (TextUtils.isEmpty(dhcp)) {
                                postResult(listener, -1);
                                return;
                            }

                            // With DHCP on, the static address steps are skipped and the chain
                            // goes directly to save.
                            if (!wifiStaData.isDHCP()) {
                                sendAndReceive(PrinterHelp.wifiStaIP(printer.getSn(), wifiStaData.getIp()), ip -> {
                                    if (TextUtils.isEmpty(ip)) {
                                        postResult(listener, -1);
                                        return;
                                    }

                                    sendAndReceive(PrinterHelp.wifiStaGateway(printer.getSn(), wifiStaData.getGateway()), gateway -> {
                                        if (TextUtils.isEmpty(gateway)) {
                                            postResult(listener, -1);
                                            return;
                                        }
                                        sendAndReceive(PrinterHelp.wifiStaNetmask(printer.getSn(), wifiStaData.getNetmask()), netmask -> {
                                            if (TextUtils.isEmpty(netmask)) {
                                                postResult(listener, -1);
                                                return;
                                            }
                                            saveAndReset(printer, listener);
                                        });
                                    });
                                });
                            } else {
                                saveAndReset(printer, listener);
                            }
                        });
                    });
                });
            });
        });
    }

    /**
     * Runs on the worker thread of sendAndReceive, not the main thread. It receives "" once all
     * tries have failed.
     */
    interface ResponseCallback {
        void onResponse(String response);
    }

    /**
     * A null listener drops the code. Otherwise the callback runs on the main-thread executor,
     * never on the socket thread.
     */
    private static void postResult(SetConfigListener listener, int code) {
        if (listener != null) ThreadExecutors.mainThread.execute(() -> listener.onResult(code));
    }

    private static void sendAndReceive(byte[] msg, ResponseCallback callback) {
        // Starts the retry count at 0, so a message gets at most three tries in all.
        sendAndReceive(msg, callback, 0);
    }

    // Broadcasts the message and waits for one reply; retries up to twice before reporting an empty response
    private static void sendAndReceive(byte[] msg, ResponseCallback callback, int retryCount) {
        // A new thread and fresh sockets per call keep the caller from blocking on network I/O.
        new Thread() {
            @Override
            public void run() {
                super.run();
                DatagramSocket sendSocket = null;
                DatagramSocket receiveSocket = null;
                try {
                    sendSocket = new MulticastSocket(port);
                    // A second socket can bind the same port while sendSocket is still open
                    // because MulticastSocket enables address reuse before binding. It is bound
                    // before the send, so a quick reply finds it.
                    receiveSocket = new MulticastSocket(port);
                    // Sends to the limited broadcast address, so the packet reaches only the local
                    // network segment; the system property allavio.lan.address names another.
                    InetAddress address = InetAddress.getByName(System.getProperty("allavio.lan.address", "255.255.255.255"));
                    sendSocket.connect(address, port);

                    DatagramPacket sendPacket = new DatagramPacket(msg, msg.length, address, port);
                    sendSocket.send(sendPacket);

                    // A reply longer than 1024 bytes is cut to the buffer size.
                    byte[] buf = new byte[1024];
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    // A receive that waits more than 2000 ms throws SocketTimeoutException, which
                    // the catch below counts as a failed try. Each echoed packet starts a new
                    // wait.
                    receiveSocket.setSoTimeout(2000);
                    // This host's own copy of the broadcast reaches receiveSocket too; it is no reply.
                    do {
                        receiveSocket.receive(packet);
                    } while (Arrays.equals(msg, Arrays.copyOf(buf, packet.getLength())));
                    // Decoded with the platform default charset.
                    String response = new String(packet.getData(), packet.getOffset(), packet.getLength());
                    // An empty packet ends the thread with neither a callback nor a retry.
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }
                    if (null != callback)
                        callback.onResponse(response);
                    return;
                } catch (Exception ex) {
                    // Counts 0 and 1 start another try on a new thread, so the third failure
                    // reports "". This thread then closes its sockets in finally.
                    if (retryCount < 2) {
                        sendAndReceive(msg, callback, retryCount + 1);
                        return;
                    }
                    if (null != callback)
                        callback.onResponse("");
                    return;

                } finally {
                    // Both sockets are closed on every exit path, freeing the port for the next
                    // step's sockets.
                    if (null != sendSocket && !sendSocket.isClosed()) {
                        sendSocket.close();
                    }
                    if (null != receiveSocket && !receiveSocket.isClosed()) {
                        receiveSocket.close();
                    }
                }
            }
        }.start();
    }

    /**
     * Reset is sent only once save has answered, so the printer can't reset before it saved. An
     * empty save reply posts -1; else 0 is posted as reset is sent, and its reply is ignored.
     */
    private static void saveAndReset(Printer printer, SetConfigListener listener) {
        sendAndReceive(PrinterHelp.saveParam(printer.getSn()), response -> {
            if (TextUtils.isEmpty(response)) {
                postResult(listener, -1);
                return;
            }
            sendAndReceive(PrinterHelp.resetPrinter(printer.getSn()), reset -> {

            });
            postResult(listener, 0);
        });
    }
}
