// Stand-in for Google Play Billing's AcknowledgePurchaseParams, which can't be had here (no Play Store).
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    final String token;

    private AcknowledgePurchaseParams(String token) { this.token = token; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private String token;
        public Builder setPurchaseToken(String t) { token = t; return this; }
        public AcknowledgePurchaseParams build() { return new AcknowledgePurchaseParams(token); }
    }
}
