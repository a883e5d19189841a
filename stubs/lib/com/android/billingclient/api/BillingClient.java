// Stand-in for Google Play Billing's BillingClient, which can't be had here (no Play Store): it answers unpaid; only test code may set purchaser.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    public interface Purchaser { Purchase buy(SkuDetails sku); }
    public static Purchaser purchaser;
    private static final Set<String> owned = new HashSet<>();

    public static final class BillingResponseCode {
        public static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        public Builder setListener(PurchasesUpdatedListener l) { listener = l; return this; }
        public Builder enablePendingPurchases() { return this; }
        public BillingClient build() { return new BillingClient(listener); }
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    public boolean isReady() { return ready; }

    public void startConnection(BillingClientStateListener l) {
        main.post(() -> { ready = true; l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")); });
    }

    /**
     * Every requested id gets a SkuDetails holding only that id, while Play returns details only
     * for products it knows.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> found = new ArrayList<>();
        for (String id : params.skus) found.add(new SkuDetails(id));
        main.post(() -> l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /**
     * No purchase screen is shown, unlike Play; the posted result comes from purchaser, or is
     * BILLING_UNAVAILABLE with null purchases when it is unset.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> {
            Purchase p = purchaser == null ? null : purchaser.buy(params.sku);
            if (p == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device."), null);
                return;
            }
            owned.add(p.getPurchaseToken());
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(Collections.singletonList(p)));
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        boolean ok = owned.contains(params.token);
        main.post(() -> l.onAcknowledgePurchaseResponse(ok ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned")));
    }
}
