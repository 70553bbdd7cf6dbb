// Stand-in for Play Billing 3.x BillingFlowParams: the product a purchase flow is for. The billing
// stand-in's flow buys nothing, so the product is not kept (see BillingClient).
package com.android.billingclient.api;

public final class BillingFlowParams {

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
