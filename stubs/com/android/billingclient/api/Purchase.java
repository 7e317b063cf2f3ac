// Stand-in for Play Billing's Purchase: the SKU bought (only a test makes one, to report a purchase).
package com.android.billingclient.api;

public class Purchase {
    private final String sku;

    public Purchase(String sku) { this.sku = sku; }

    public String getSku() { return sku; }
}
