/*
 * Read-only product data; no constructor or setter assigns the fields, so they stay null or 0.0
 * unless filled reflectively. CartItemAdapter resolves image as a drawable name.
 */
package com.telvolia.demo.cashier.model;

/**
 * A product of assets/initial.json; image names its picture in res/drawable.
 */
public class Product {
    private String epc;
    private String name;
    private double price;
    private String image;

    public String getEpc() {
        return epc;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }
}
