/*
 * Library entry point: init stores the application context statically, and each connectUSB builds
 * a new USBOperator from it, so each Printer owns its own connection. init must come first,
 * because the operator uses that context to reach the USB service when it opens the device.
 */
package com.allavio.esc;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.allavio.esc.connect.USBOperator;
import com.allavio.esc.printer.Printer;

/**
 * Entry point of the printer library: init once with the application, then connect printers.
 */
public class PrinterHelper {
    private static Context context;

    public static void init(Context context) {
        PrinterHelper.context = context.getApplicationContext();
    }

    /**
     * Opens the printer-class interface of the device; null when it can't be opened. The printer
     * is tagged with the USB device name.
     */
    public static Printer connectUSB(UsbDevice device) {
        USBOperator operator = new USBOperator(context);
        if (!operator.connectUSB(device)) {
            return null;
        }
        return new Printer(operator, device.getDeviceName());
    }
}
