// Stand-in for the maker's billing library (called members only): see GooglePay.java.
package com.framework.pay.internal;

public class Product {
    public final String name;
    public final String shopItemId;
    public final String payId;
    public final boolean consumable;
    public final double price;

    public Product(String name, String shopItemId, String payId, boolean consumable, double price) {
        this.name = name;
        this.shopItemId = shopItemId;
        this.payId = payId;
        this.consumable = consumable;
        this.price = price;
    }
}
