// Stand-in for Play Billing's SkuDetails: a product's SKU and price, as listed in products.tsv.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku, price, priceCurrencyCode;

    SkuDetails(String sku, String price, String priceCurrencyCode) {
        this.sku = sku;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() { return sku; }
    public String getPrice() { return price; }
    public String getPriceCurrencyCode() { return priceCurrencyCode; }
}
