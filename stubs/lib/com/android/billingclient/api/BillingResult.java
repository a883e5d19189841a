// Stand-in for Google Play Billing's BillingResult, which can't be had here (no Play Store).
package com.android.billingclient.api;

public final class BillingResult {
    private final int code;
    private final String message;

    BillingResult(int code, String message) { this.code = code; this.message = message; }

    public int getResponseCode() { return code; }
    public String getDebugMessage() { return message; }
}
