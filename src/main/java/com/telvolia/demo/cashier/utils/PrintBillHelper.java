/*
 * Builds a fixed-layout sales slip from the receipt items and total and sends it to every printer
 * held in PrinterUtils. printBill first checks for items and printers. For each printer it then
 * queues text lines, dividers, a barcode and a QR code, feeds and cuts, and calls print, and the
 * results go to the listener. Most fields on the slip are fixed text; only the date, the item
 * lines, the count, the total and the balance derived from it vary.
 */
package com.telvolia.demo.cashier.utils;

import android.content.Context;
import android.util.Log;

import com.telvolia.demo.cashier.model.ReceiptItem;
import com.allavio.esc.printer.Printer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class PrintBillHelper {
    private static final String TAG = "PrintBillHelper";

    private static final String DIVIDER_24 = "------------------------";
    private static final String BARCODE = "0124000340231222010001";
    private static final String QR_CODE = "https://www.northwind.example";

    private final Context context;
    private final OnPrintStateListener mListener;
    /**
     * One formatter per helper; the transaction and print dates on a slip share one timestamp
     * taken once per printBill call.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

    public PrintBillHelper(Context context, OnPrintStateListener listener) {
        this.context = context;
        this.mListener = listener;
    }

    public interface OnPrintStateListener {
        void onPrintSuccess();

        void onPrintError(String msg);
    }

    public void printBill(List<ReceiptItem> items, double total) {
        // Formatted with the default locale, so 12.5 becomes "12.50", or "12,50" where the decimal
        // separator is a comma.
        final String totalStr = String.format("%.2f", total);

        if (CollectionUtils.isEmpty(items)) {
            if (mListener != null) mListener.onPrintError("No items to print");
            return;
        }

        final int totalCount = items.size();

        // The balance is 1000.0 minus the total, so a total of 250 prints "750.00" and a total
        // over 1000 prints a negative value.
        final String balanceStr = String.format("%.2f", 1000.0 - total);
        final String date = dateFormat.format(new Date());
        try {
            // This is the shared list itself, so the removal below changes what later calls and
            // other users of PrinterUtils see.
            ArrayList<Printer> printerList = PrinterUtils.getPrinters();
            if (CollectionUtils.isEmpty(printerList)) {
                if (mListener != null) mListener.onPrintError("No printer connected");
                return;
            }

            boolean success = true;
            Iterator<Printer> it = printerList.iterator();
            while (it.hasNext()) {
                Printer printer = it.next();
                if (printer == null) continue;

                // The encoding is set before any text is queued for this printer.
                printer.setLanguageEncode("gb2312");
                addText(printer, "sales slip");
                addDivider(printer);
                addText(printer, "Merchant Name:Fabrikam");
                addText(printer, "Merchant ID:L0406N01");
                addText(printer, "Mall name:Northwind");
                addText(printer, "Shopping mall number:2YRJ00201");
                addText(printer, "cashier:2yrj00201l0406n0101");
                addText(printer, "Serial number:22010001");
                addText(printer, "Transaction Date:" + date);
                addText(printer, "Serial number:22010001");
                addText(printer, "Print date:" + date);
                addBarcode(printer);
                addDivider(printer);
                // Header and item lines share the 20/10/18 column layout, 48 characters in all;
                // longer values are not cut but push the later columns right.
                addText(printer, String.format("%-20s%-10s%18s", "Product", "quantity", "Amount(RMB)"));
                // 品項列
                List<String> receiptList = buildReceipts(items);
                for (String line : receiptList) {
                    addText(printer, line);
                }
                // Summary rows use a 36-character label and a 12-character right-aligned value,
                // also 48 characters in all.
                addText(printer, String.format(Locale.getDefault(), "%-36s%12s", "Total number", totalCount));
                addText(printer, String.format(Locale.getDefault(), "%-36s%12s", "Total amount", totalStr));
                addDivider(printer);
                addText(printer, String.format(Locale.getDefault(), "%-36s%12s", "Payment records", "Amount(RMB)"));
                addText(printer, String.format(Locale.getDefault(), "%-36s%12s", "Alipay", totalStr));
                addDivider(printer);
                addText(printer, "VIP card number:138****0000");
                addText(printer, "This gathering of stars:" + totalStr);
                addText(printer, "Account Northwind Star balance:" + balanceStr);
                addDivider(printer);
                addText(printer, "Alipay sales slip");
                addText(printer, "Card number:289339*** **8678");
                addText(printer, "Authorization code:");
                addText(printer, "VIP card number:138****0000");
                addText(printer, "Reference number:903562774242");
                addText(printer, "Voucher number:000515");
                addText(printer, "External order number:0054531141890160Ymc0s");
                addText(printer, "amount of money:" + totalStr);
                addDivider(printer);
                addQRCode(printer);
                addDivider(printer);
                printer.addCutterPaperFeeding(1, 100);

                // A printer whose print returns false reports an error and is removed from the
                // shared list. The loop keeps going for the other printers, and onPrintSuccess is
                // then skipped.
                boolean isPrintOk = printer.print();
                if (!isPrintOk) {
                    if (mListener != null) mListener.onPrintError("Print Error");
                    it.remove();
                    success = false;
                }
            }
            if (success && mListener != null) mListener.onPrintSuccess();
        } catch (Exception e) {
            if (mListener != null) mListener.onPrintError("Print Error");
            Log.e(TAG, " --> printBill error: " + e.getMessage(), e);
        }
    }

    /**
     * Example: name "Tea", quantity 2 and a subtotal give "Tea" padded to 20 characters, "2"
     * padded to 10, and the subtotal's string form right-aligned in 18.
     */
    private List<String> buildReceipts(List<ReceiptItem> rows) {
        if (CollectionUtils.isEmpty(rows)) return new ArrayList<>();

        return rows.stream()
                .map(item -> String.format(Locale.getDefault(),
                        "%-20s%-10s%18s",
                        item.getName(),
                        item.getQuantity(),
                        item.getSubtotal()))
                .collect(Collectors.toList());
    }

    private void addDivider(Printer printer) {
        printer.addText(DIVIDER_24, 1, false, false, false, false, 1, 1);
    }

    private void addText(Printer printer, String text) {
        printer.addText(text, 0, false, false, false, false, 0, 0);
    }

    private void addBarcode(Printer printer) {
        printer.addBarCode(70, BARCODE, 3, 60, 0, 1);
    }

    private void addQRCode(Printer printer) {
        printer.addQRCode(QR_CODE, 8, 1, 1);
    }
}
