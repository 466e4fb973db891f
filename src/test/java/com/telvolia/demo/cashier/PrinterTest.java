package com.telvolia.demo.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.telvolia.demo.cashier.host.CashierHost;
import com.telvolia.demo.cashier.host.UsbPrinterStandIn;
import com.telvolia.demo.cashier.model.ReceiptItem;
import com.telvolia.demo.cashier.utils.PrintBillHelper;
import com.telvolia.demo.cashier.utils.PrinterUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PrinterTest extends CashierTestCase {
    private static final String PRINTER = CashierHost.PRINTER;

    private String received() {
        return new String(UsbPrinterStandIn.received(PRINTER), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void attachedPrinterWithPermissionConnectsAndDetaches() {
        UsbDevice device = UsbPrinterStandIn.attach(app, PRINTER, true);
        launch();
        assertEquals("Printer connect success", ShadowToast.getTextOfLatestToast());
        assertEquals(PRINTER, PrinterUtils.getPrinters().get(0).getPrinterTAG());
        launch();
        assertEquals(1, PrinterUtils.getPrinters().size());
        UsbPrinterStandIn.detach(app, device);
        idle();
        assertEquals("USB device detached", ShadowToast.getTextOfLatestToast());
        assertTrue(PrinterUtils.getPrinters().isEmpty());
    }

    private void answerPermission(UsbDevice device, boolean granted) {
        app.sendBroadcast(new Intent("com.telvolia.demo.cashier.USB_PERMISSION").setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        idle();
    }

    @Test
    public void printerWithoutPermissionConnectsOnceGranted() {
        UsbDevice device = UsbPrinterStandIn.attach(app, PRINTER, false);
        launch();
        assertTrue(PrinterUtils.getPrinters().isEmpty());
        answerPermission(device, false);
        assertEquals("USB permission denied", ShadowToast.getTextOfLatestToast());
        launch();
        answerPermission(device, true);
        assertEquals("Printer connect success", ShadowToast.getTextOfLatestToast());
        assertEquals(1, PrinterUtils.getPrinters().size());
    }

    @Test
    public void paidOrderIsPrinted() {
        UsbPrinterStandIn.attach(app, PRINTER, true);
        launch();
        tap(1, R.id.increase, "3.50");
        tap(5, R.id.increase, "4.75");
        click(R.id.checkout);
        click(R.id.payment_method_barcode);
        click(R.id.confirm_button);
        type("PAY1");
        enter();
        idleUntil(() -> ShadowToast.showedToast("Print success"));
        idleUntil(() -> received().endsWith("\u001dVBd"));
        String bill = received();
        assertTrue(bill.startsWith("\u001b@"));
        assertTrue(bill.contains("sales slip\n"));
        assertTrue(bill.contains(String.format("%-20s%-10s%18s\n", "Burger", 1, 3.5)));
        assertTrue(bill.contains(String.format("%-20s%-10s%18s\n", "Stewed Rice", 1, 1.25)));
        assertTrue(bill.contains(String.format("%-36s%12s\n", "Total amount", "4.75")));
        assertTrue(bill.contains("\u001dkF\u00160124000340231222010001"));
        assertTrue(bill.contains("\u001d(k\u0020\u00001P0https://www.northwind.example"));
    }

    private final List<String> results = new ArrayList<>();
    private final PrintBillHelper.OnPrintStateListener listener = new PrintBillHelper.OnPrintStateListener() {
        @Override
        public void onPrintSuccess() {
            results.add("success");
        }

        @Override
        public void onPrintError(String msg) {
            results.add(msg);
        }
    };

    @Test
    public void printingFailsWithoutAWorkingPrinter() {
        List<ReceiptItem> items = List.of(new ReceiptItem("Burger", 1, 3.5, 3.5));
        PrintBillHelper helper = new PrintBillHelper(app, listener);
        helper.printBill(items, 3.5);
        helper.printBill(new ArrayList<>(), 0);
        UsbPrinterStandIn.attach(app, PRINTER, true);
        launch();
        PrinterUtils.getPrinters().get(0).closeOperator();
        helper.printBill(items, 3.5);
        assertEquals(List.of("No printer connected", "No items to print", "Print Error"), results);
        assertTrue(PrinterUtils.getPrinters().isEmpty());
    }
}
