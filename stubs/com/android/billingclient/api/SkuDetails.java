// Stand-in for Play Billing 3.x SkuDetails: a product as the store describes it, by its product id.
// The billing stand-in's store has no prices (see BillingClient).
package com.android.billingclient.api;

public final class SkuDetails {

    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return "";
    }
}
