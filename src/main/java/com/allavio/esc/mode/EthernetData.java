/*
 * Immutable wired-network settings handed to LanConfigUtil. The test shows dhcp saved as eth.dhcp
 * and the other values as eth.ip, eth.mask and eth.gateway; with DHCP it passes null for all
 * three.
 */
package com.allavio.esc.mode;

/**
 * Wired settings of a LAN printer; ip, subnetMask and gateway count only without DHCP.
 */
public class EthernetData {
    private final boolean dhcp;
    private final String ip;
    private final String subnetMask;
    private final String gateway;

    public EthernetData(boolean dhcp, String ip, String subnetMask, String gateway) {
        this.dhcp = dhcp;
        this.ip = ip;
        this.subnetMask = subnetMask;
        this.gateway = gateway;
    }

    public boolean isDHCP() {
        return dhcp;
    }

    public String getIp() {
        return ip;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public String getGateway() {
        return gateway;
    }
}
