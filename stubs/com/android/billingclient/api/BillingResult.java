// Stand-in for Play Billing 3.x BillingResult, which no registry here serves: the response code of
// one call to the billing stand-in (BillingClient).
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
