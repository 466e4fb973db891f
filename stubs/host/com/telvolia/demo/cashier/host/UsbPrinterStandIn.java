/*
 * Stand-in for a USB receipt printer, a device, under Robolectric: attach() puts a printer-class
 * device (interface class 7, bulk endpoints) into Robolectric's UsbManager, and, as the shadow of
 * UsbDeviceConnection, it keeps every byte the app sends to a claimed printer, per device name.
 */
package com.telvolia.demo.cashier.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(UsbDeviceConnection.class)
public class UsbPrinterStandIn extends ShadowUsbDeviceConnection {
    private static final Map<String, ByteArrayOutputStream> RECEIVED = new ConcurrentHashMap<>();

    @RealObject
    private UsbDeviceConnection realConnection;

    public static UsbDevice attach(Context context, String deviceName, boolean permission) {
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new Parcelable[]{printer});
        UsbDevice device = new UsbDevice.Builder(deviceName, 0x0fe6, 0x811e, 0, 0, 0, "Stand-in",
                "Receipt printer", "1.0", new UsbConfiguration[]{configuration}, null,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    // The serial here is the device name and is handed to every package, whether
                    // or not attach granted permission, unlike Android 10 and later, where reading
                    // a USB device's serial number without permission for that device throws a
                    // SecurityException.
                    @Override
                    public String getSerial(String packageName) {
                        return deviceName;
                    }
                });
        shadowOf(usbManager(context)).addOrUpdateUsbDevice(device, permission);
        return device;
    }

    /** Unplugs the device, and the system tells the apps. */
    public static void detach(Context context, UsbDevice device) {
        shadowOf(usbManager(context)).removeUsbDevice(device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** What the printer of that device name received, so far. */
    public static byte[] received(String deviceName) {
        ByteArrayOutputStream bytes = RECEIVED.get(deviceName);
        if (bytes == null) {
            return new byte[0];
        }
        synchronized (bytes) {
            return bytes.toByteArray();
        }
    }

    @Resetter
    public static void reset() {
        RECEIVED.clear();
    }

    private static UsbManager usbManager(Context context) {
        return (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    @Override
    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        boolean claimed = super.claimInterface(usbInterface, force);
        UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        RECEIVED.put(device.getDeviceName(), bytes);
        InputStream data = getOutgoingDataStream();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    int read = data.read(buffer);
                    if (read < 0) {
                        return;
                    }
                    synchronized (bytes) {
                        bytes.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    // The writing thread has ended; the next print comes from another one.
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException interrupted) {
                        return;
                    }
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
        return claimed;
    }
}
