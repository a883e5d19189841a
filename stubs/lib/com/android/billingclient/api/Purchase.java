// Stand-in for Google Play Billing's Purchase, which can't be had here (no Play Store); only test code builds one.
package com.android.billingclient.api;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final int state;
    private final String token, orderId;

    public Purchase(int state, String token, String orderId) { this.state = state; this.token = token; this.orderId = orderId; }

    public int getPurchaseState() { return state; }
    public String getPurchaseToken() { return token; }
    public String getOrderId() { return orderId; }
}
