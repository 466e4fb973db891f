/*
 * Immutable access-point settings for LanConfigUtil. The test shows isNoPassword true saving
 * ap.encrypt as false with a null password, and false saving ap.encrypt as true along with
 * ap.password.
 */
package com.allavio.esc.mode;

/**
 * Access point settings of a LAN printer; password counts only when isNoPassword is false.
 */
public class WifiAPData {
    private final String ssid;
    private final String password;
    private final boolean isNoPassword;

    public WifiAPData(String ssid, String password, boolean isNoPassword) {
        this.ssid = ssid;
        this.password = password;
        this.isNoPassword = isNoPassword;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public boolean getIsNoPassword() {
        return isNoPassword;
    }
}
