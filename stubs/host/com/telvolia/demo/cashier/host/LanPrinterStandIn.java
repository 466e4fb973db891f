/*
 * Stand-in for a LAN printer, a device: it answers the UDP configuration commands of the
 * stand-in udplibrary (PrinterHelp) on a loopback address and port 3289, and keeps the settings it
 * was sent: pending until "save", and counts each "save" and "reset". Each command is answered at
 * once, from a port of its own, but for "save", which takes 100 ms; a "reset" drops the settings
 * not saved yet.
 */
package com.telvolia.demo.cashier.host;

import java.io.Closeable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LanPrinterStandIn implements Closeable {
    private final String sn;
    private final DatagramSocket socket;
    private final Thread thread = new Thread(this::serve);
    private final Map<String, String> pending = new HashMap<>();
    private final Map<String, String> saved = new HashMap<>();
    private int saves;
    private int resets;

    public LanPrinterStandIn(String sn, String address) throws SocketException {
        this.sn = sn;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(address, 3289));
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized Map<String, String> saved() {
        return new HashMap<>(saved);
    }

    /** Whether it has been saved and reset that many times. */
    public synchronized boolean savedAndReset(int times) {
        return saves >= times && resets >= times;
    }

    private void serve() {
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String command = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                SocketAddress sender = packet.getSocketAddress();
                new Thread(() -> reply(command, sender)).start();
            } catch (Exception e) {
                // closed
            }
        }
    }

    private void reply(String command, SocketAddress sender) {
        try {
            if (command.endsWith(";save;")) {
                Thread.sleep(100);
            }
            String reply = answer(command);
            if (reply != null) {
                try (DatagramSocket out = new DatagramSocket()) {
                    byte[] data = reply.getBytes(StandardCharsets.UTF_8);
                    out.send(new DatagramPacket(data, data.length, sender));
                }
            }
        } catch (Exception e) {
            // not sent
        }
    }

    private synchronized String answer(String command) {
        if (command.equals("search")) {
            return "printer;" + sn;
        }
        String[] parts = command.split(";", 3);
        if (parts.length != 3 || !parts[0].equals(sn)) {
            return null;
        }
        if (parts[1].equals("save")) {
            saved.putAll(pending);
            saves++;
        } else if (parts[1].equals("reset")) {
            pending.clear();
            resets++;
        } else {
            pending.put(parts[1], parts[2]);
        }
        return "ok;" + parts[1];
    }

    /** Stops taking commands. */
    @Override
    public void close() {
        socket.close();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
