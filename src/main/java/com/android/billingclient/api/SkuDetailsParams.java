/*
 * Instances are built only through the Builder. setSkusList copies the caller's list, so later
 * changes to that list do not reach the params, and build() copies both fields into a new instance
 * without checking them.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Public API of the billing library (src/main): which SKUs of which type a SKU details query asks for.
 */
public class SkuDetailsParams {
    private String skuType;
    private List<String> skusList;

    public String getSkuType() {
        return skuType;
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skusList;
        private String skuType;

        private Builder() {
        }

        public Builder setSkusList(final List<String> skusList) {
            // A null list throws NullPointerException from the ArrayList copy constructor.
            this.skusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(final String type) {
            this.skuType = type;
            return this;
        }

        /**
         * A type or list that was never set stays null in the result.
         */
        public SkuDetailsParams build() {
            final SkuDetailsParams params = new SkuDetailsParams();
            params.skuType = this.skuType;
            params.skusList = this.skusList;
            return params;
        }
    }
}
