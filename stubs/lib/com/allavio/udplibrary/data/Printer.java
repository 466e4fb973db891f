/*
 * Stand-in for the vendor's UDP configuration library (see PrinterHelp): a LAN printer found by a
 * search, known by its serial number.
 */
package com.allavio.udplibrary.data;

public class Printer {
    private final String sn;

    public Printer(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }
}
