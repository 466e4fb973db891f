/*
 * Holds the process-wide list of connected printers. Adding a printer replaces any entry with the
 * same TAG and appends the new one at the end.
 */
package com.telvolia.demo.cashier.utils;

import com.allavio.esc.printer.Printer;

import java.util.ArrayList;

public class PrinterUtils {

    private static final ArrayList<Printer> printers = new ArrayList<Printer>();

    /**
     * Returns the live list, not a copy; PrintBillHelper removes failed printers from it.
     */
    public static ArrayList<Printer> getPrinters() {
        return printers;
    }

    public static void addPrinter(Printer printer) {
        if (printer != null) {
            int deletedPos = -1;
            for (int i = 0; i < printers.size(); i++)//移除列表中 TAG 相同的打印機
            {
                if (printers.get(i).getPrinterTAG().equals(printer.getPrinterTAG())) deletedPos = i;
            }
            if (deletedPos != -1) printers.remove(deletedPos);
            printers.add(printer);
        }
    }
}
