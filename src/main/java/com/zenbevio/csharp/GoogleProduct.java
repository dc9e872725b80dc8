/*
 * A plain holder with public fields for one product; price is kept as text, not a number.
 */
package com.zenbevio.csharp;

/** One product of the game's price list. */
public class GoogleProduct {
    public String name;
    public String shopItemId;
    public String payId;
    public boolean consumable;
    public String price;
}
