/*
 * Checks the bytes Printer sends over USB, with UsbPrinterStandIn set as a Robolectric shadow. One
 * test compares a styled two-line job with a cut against the exact expected bytes; the other
 * checks that print() returns false once the operator is closed.
 */
package com.allavio.esc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.allavio.esc.printer.Printer;
import com.telvolia.demo.cashier.host.UsbPrinterStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbPrinterStandIn.class)
public class PrinterEncodingTest {

    @Test
    public void styledTextIsEncodedAndCut() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        PrinterHelper.init(app);
        Printer printer = PrinterHelper.connectUSB(UsbPrinterStandIn.attach(app, "usb-1", true));
        printer.setLanguageEncode("gb2312");
        // Align 2, all styles on, width 1 and height 2, which gives the GS ! byte 0x12 in the
        // expected bytes.
        printer.addText("中a", 2, true, true, true, true, 1, 2);
        // Switching charset between the lines shows that each addText encodes with the charset in
        // force at that call: the same character appears first as gb2312 bytes, then as UTF-8
        // bytes.
        printer.setLanguageEncode("UTF-8");
        printer.addText("中", 0, false, false, false, false, 0, 0);
        printer.addCutterPaperFeeding(0, 5);
        printer.print();
        byte[] expected = {0x1b, '@',
                0x1b, 'a', 2, 0x1b, 'E', 1, 0x1b, '-', 1, 0x1d, 'B', 1, 0x1b, 'M', 1, 0x1d, '!', 0x12,
                (byte) 0xd6, (byte) 0xd0, 'a', '\n',
                0x1b, 'a', 0, 0x1b, 'E', 0, 0x1b, '-', 0, 0x1d, 'B', 0, 0x1b, 'M', 0, 0x1d, '!', 0,
                (byte) 0xe4, (byte) 0xb8, (byte) 0xad, '\n',
                0x1d, 'V', 65, 5};
        // Polls up to 200 × 10 ms for the expected length to arrive before comparing.
        for (int i = 0; i < 200 && UsbPrinterStandIn.received("usb-1").length < expected.length; i++) {
            Thread.sleep(10);
        }
        assertArrayEquals(expected, UsbPrinterStandIn.received("usb-1"));
    }

    @Test
    public void closedPrinterRefusesToPrint() {
        Application app = RuntimeEnvironment.getApplication();
        PrinterHelper.init(app);
        Printer printer = PrinterHelper.connectUSB(UsbPrinterStandIn.attach(app, "usb-2", true));
        printer.closeOperator();
        printer.addText("x", 0, false, false, false, false, 0, 0);
        // closeOperator nulls the connection, so writeData returns false and print reports that.
        assertFalse(printer.print());
    }
}
