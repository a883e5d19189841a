// Stand-in for Google Play Billing's SkuDetailsResponseListener, which can't be had here (no Play Store).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails);
}
