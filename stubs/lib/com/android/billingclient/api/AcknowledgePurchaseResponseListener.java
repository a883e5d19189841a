// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener, which can't be had here (no Play Store).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
