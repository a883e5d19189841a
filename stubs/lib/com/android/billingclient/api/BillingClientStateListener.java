// Stand-in for Google Play Billing's BillingClientStateListener, which can't be had here (no Play Store).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);
    void onBillingServiceDisconnected();
}
