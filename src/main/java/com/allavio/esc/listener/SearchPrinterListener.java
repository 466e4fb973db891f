/*
 * Callback taking the udplibrary Printer found by a LAN search, not esc's Printer.
 */
package com.allavio.esc.listener;

import com.allavio.udplibrary.data.Printer;

public interface SearchPrinterListener {
    void onResult(Printer printer);
}
