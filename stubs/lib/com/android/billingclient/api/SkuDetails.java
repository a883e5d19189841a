// Stand-in for Google Play Billing's SkuDetails, which can't be had here (no Play Store).
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;

    SkuDetails(String sku) { this.sku = sku; }

    public String getSku() { return sku; }
}
