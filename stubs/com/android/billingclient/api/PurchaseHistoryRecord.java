// Stand-in for Play Billing 3.x PurchaseHistoryRecord: the product id of a past purchase (see
// Purchase and BillingClient).
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {

    private final String sku;

    PurchaseHistoryRecord(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
