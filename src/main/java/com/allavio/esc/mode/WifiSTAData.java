/*
 * Immutable settings for a LAN printer joining a Wi-Fi network, which the test shows saved under
 * sta.* keys; encryption is passed on as the given string, such as a WPA2 name.
 */
package com.allavio.esc.mode;

/**
 * Settings of a LAN printer joining a Wi-Fi network; ip, gateway and netmask count only without
 * DHCP.
 */
public class WifiSTAData {
    private final String ssid;
    private final String encryption;
    private final String password;
    private final boolean dhcp;
    private final String ip;
    private final String gateway;
    private final String netmask;

    /**
     * Argument order is ip, gateway, netmask, unlike EthernetData's ip, subnetMask, gateway, so
     * swapping them stores the mask as the gateway without any error. With dhcp true the test
     * passes null for all three.
     */
    public WifiSTAData(String ssid, String encryption, String password, boolean dhcp, String ip,
                       String gateway, String netmask) {
        this.ssid = ssid;
        this.encryption = encryption;
        this.password = password;
        this.dhcp = dhcp;
        this.ip = ip;
        this.gateway = gateway;
        this.netmask = netmask;
    }

    public String getSsid() {
        return ssid;
    }

    public String getEncryption() {
        return encryption;
    }

    public String getPassword() {
        return password;
    }

    public boolean isDHCP() {
        return dhcp;
    }

    public String getIp() {
        return ip;
    }

    public String getGateway() {
        return gateway;
    }

    public String getNetmask() {
        return netmask;
    }
}
