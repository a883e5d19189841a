// Stand-in for Google Play Billing's BillingFlowParams, which can't be had here (no Play Store).
package com.android.billingclient.api;

public final class BillingFlowParams {
    final SkuDetails sku;

    private BillingFlowParams(SkuDetails sku) { this.sku = sku; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private SkuDetails sku;
        public Builder setSkuDetails(SkuDetails s) { sku = s; return this; }
        public BillingFlowParams build() { return new BillingFlowParams(sku); }
    }
}
