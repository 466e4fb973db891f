/*
 * Stand-in for the vendor's UDP configuration library of LAN printers, which no registry serves:
 * it builds the commands LanConfigUtil sends and parses a search reply. The commands are plain
 * text, "serial;setting;value"; a search is "search" and its reply "printer;serial".
 */
package com.allavio.udplibrary;

import com.allavio.udplibrary.data.Printer;

import java.nio.charset.StandardCharsets;

public class PrinterHelp {
    private static final String REPLY = "printer;";

    public static byte[] search() {
        return "search".getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The printer that sent a search reply; null for any other text.
     */
    public static Printer getPrinter(String response) {
        return response.startsWith(REPLY) ? new Printer(response.substring(REPLY.length()).trim()) : null;
    }

    public static byte[] ethDHCP(String sn, boolean dhcp) {
        return command(sn, "eth.dhcp", dhcp);
    }

    public static byte[] ethIp(String sn, String ip) {
        return command(sn, "eth.ip", ip);
    }

    public static byte[] ethSubnetMask(String sn, String mask) {
        return command(sn, "eth.mask", mask);
    }

    public static byte[] ethGateway(String sn, String gateway) {
        return command(sn, "eth.gateway", gateway);
    }

    /**
     * mode: "AP" or "STA".
     */
    public static byte[] wifiModel(String sn, String mode) {
        return command(sn, "wifi.mode", mode);
    }

    public static byte[] wifiApSSID(String sn, String ssid) {
        return command(sn, "ap.ssid", ssid);
    }

    public static byte[] wifiApEncrypt(String sn, boolean noPassword) {
        return command(sn, "ap.encrypt", !noPassword);
    }

    public static byte[] wifiApPassword(String sn, String password) {
        return command(sn, "ap.password", password);
    }

    public static byte[] wifiStaSSID(String sn, String ssid) {
        return command(sn, "sta.ssid", ssid);
    }

    public static byte[] wifiStaEncryptionMode(String sn, String encryption) {
        return command(sn, "sta.encryption", encryption);
    }

    public static byte[] wifiStaPassword(String sn, String password) {
        return command(sn, "sta.password", password);
    }

    public static byte[] wifiDHCP(String sn, boolean dhcp) {
        return command(sn, "sta.dhcp", dhcp);
    }

    public static byte[] wifiStaIP(String sn, String ip) {
        return command(sn, "sta.ip", ip);
    }

    public static byte[] wifiStaGateway(String sn, String gateway) {
        return command(sn, "sta.gateway", gateway);
    }

    public static byte[] wifiStaNetmask(String sn, String netmask) {
        return command(sn, "sta.netmask", netmask);
    }

    public static byte[] saveParam(String sn) {
        return command(sn, "save", "");
    }

    public static byte[] resetPrinter(String sn) {
        return command(sn, "reset", "");
    }

    private static byte[] command(String sn, String setting, Object value) {
        return (sn + ";" + setting + ";" + value).getBytes(StandardCharsets.UTF_8);
    }
}
