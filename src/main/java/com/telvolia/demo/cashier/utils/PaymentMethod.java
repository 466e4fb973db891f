/*
 * Lists the checkout payment options, each with a key string, a localized prompt and an icon
 * resource.
 */
package com.telvolia.demo.cashier.utils;

import com.telvolia.demo.cashier.App;
import com.telvolia.demo.cashier.R;

public enum PaymentMethod {
    /**
     * Prompts are read from App.getInstance() once, when the enum is first loaded, so App must
     * already exist then and later locale changes are not picked up.
     */
    CASH("cash", App.getInstance().getString(R.string.cash_message), R.drawable.ic_cash_drawer),
    CONTACTLESS("contactless", App.getInstance().getString(R.string.contactless_message), R.drawable.ic_tap_and_pay),
    BARCODE("barcode", App.getInstance().getString(R.string.barcode_message), R.drawable.ic_scan_barcode);

    private final String value;
    private final String message;
    private final int image;

    PaymentMethod(String value, String message, int image) {
        this.value = value;
        this.message = message;
        this.image = image;
    }

    public String getValue() {
        return this.value;
    }

    public String getMessage() {
        return this.message;
    }

    public int getImage() {
        return this.image;
    }
}
