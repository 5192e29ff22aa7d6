/*
 * Instances are made only through newBuilder: setSkuDetails stores a one-element list in the
 * inherited field a, and build() copies it into field g of a new instance. The private constructor
 * leaves the builder as the only way to obtain one.
 */
package com.android.billingclient.api;

import c.b.a.a.f_2;

import java.util.ArrayList;

/**
 * Public API of the billing library (src/main): what a billing flow buys. The library reads it under
 * its own name {@link f_2}: {@code g} holds the product's details, {@code c} the SKU that a
 * subscription update replaces (none here).
 */
public class BillingFlowParams extends f_2 {

    private BillingFlowParams() {
        super();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** Builds the parameters; the library's own name of this builder is {@link f_2.a}. */
    public static class Builder extends f_2.a {
        private Builder() {
        }

        /**
         * Each call replaces the list, so calling it twice keeps only the last SkuDetails.
         */
        public Builder setSkuDetails(final SkuDetails skuDetails) {
            final ArrayList<SkuDetails> list = new ArrayList<>();
            list.add(skuDetails);
            this.a = list;
            return this;
        }

        public BillingFlowParams build() {
            // Rejects a builder whose setSkuDetails was never called.
            if (this.a == null || this.a.isEmpty()) {
                throw new IllegalArgumentException("SkuDetails must be provided.");
            }
            final BillingFlowParams params = new BillingFlowParams();
            params.g = new ArrayList<>(this.a);
            return params;
        }
    }
}
