/*
 * Immutable receipt line; subtotal is stored as given rather than derived from price and quantity,
 * so whoever creates it must keep them consistent.
 */
package com.telvolia.demo.cashier.model;

/**
 * One line of the receipt.
 */
public class ReceiptItem {
    private final String name;
    private final int quantity;
    private final double price;
    private final double subtotal;

    public ReceiptItem(String name, int quantity, double price, double subtotal) {
        this.name = name;
        this.quantity = quantity;
        this.price = price;
        this.subtotal = subtotal;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }

    public double getSubtotal() {
        return subtotal;
    }
}
