/*
 * Mutable cart entry pairing a Product with a quantity; increase and decrease step it by one,
 * decrease stopping at 0, and reset sets it to 0.
 */
package com.telvolia.demo.cashier.model;

/**
 * A product of the grid with the quantity chosen, never below 0.
 */
public class CartItem {
    private final Product product;
    private int quantity;

    public CartItem(Product product, int quantity) {
        this.product = product;
        this.quantity = quantity;
    }

    public Product getProduct() {
        return product;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Price times quantity in double arithmetic: 2.5 × 3 gives 7.5.
     */
    public double getSubTotalPrice() {
        return product.getPrice() * quantity;
    }

    public void increase() {
        quantity++;
    }

    public void decrease() {
        if (quantity > 0) {
            quantity--;
        }
    }

    public void reset() {
        quantity = 0;
    }
}
