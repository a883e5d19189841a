// Stand-in for Google Play Billing's SkuDetailsParams, which can't be had here (no Play Store).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    final List<String> skus;

    private SkuDetailsParams(List<String> skus) { this.skus = skus; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private List<String> skus = new ArrayList<>();
        public Builder setSkusList(List<String> list) { skus = new ArrayList<>(list); return this; }
        public Builder setType(String t) { return this; }
        public SkuDetailsParams build() { return new SkuDetailsParams(skus); }
    }
}
