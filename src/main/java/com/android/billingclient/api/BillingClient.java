/*
 * Defines the client's abstract operations and the one way to get an instance: newBuilder gives a
 * Builder whose build() checks its inputs and returns a d bound to the context and purchases
 * listener. Response codes and product types are plain constants compared by value.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import c.b.a.a.d;

/**
 * Public API of the billing library (src/main). The client itself is the library's {@link d}, which
 * does its work through the library's own callables, timeouts and thread factory in c/b/a/a, talking
 * to the store's billing service (a stand-in in stubs/, see c.f.b.b.i.n.d).
 */
public abstract class BillingClient {

    /** Response codes of the billing calls. */
    public interface BillingResponseCode {
        /**
         * Codes are plain ints, so getResponseCode() == OK is the success test; among the results
         * in t, only k carries 0.
         */
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product types. */
    public interface SkuType {
        /**
         * These strings are the values SkuDetails.getType() reads from the product JSON and the
         * ones SkuDetailsParams.setType is given.
         */
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * The Builder only stores its inputs; nothing is validated until build().
     */
    public static Builder newBuilder(final Context context) {
        return new Builder(context);
    }

    /** Whether the client is connected to the store's billing service. */
    public abstract boolean isReady();

    /** Connects to the store's billing service; the outcome reaches the listener on the main thread. */
    public abstract void startConnection(BillingClientStateListener listener);

    /** Closes the connection; the client cannot be used again. */
    public abstract void endConnection();

    /** Asks the store for the details of the SKUs; the outcome reaches the listener on the main thread. */
    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    /** The purchases of the type that the store's account holds; waits for the store's answer. */
    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    /**
     * Starts the store's purchase flow; its outcome reaches the PurchasesUpdatedListener (a failure
     * before the flow started is also returned).
     */
    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public static final class Builder {
        private final Context context;
        /**
         * Starts false and can only be set to true, and build() refuses to continue while it is
         * false.
         */
        private boolean enablePendingPurchases;
        private PurchasesUpdatedListener listener;

        private Builder(final Context context) {
            this.context = context;
        }

        public Builder setListener(final PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.enablePendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            // The checks run in the order context, listener, pending purchases, so a builder
            // missing all three reports the context first.
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!enablePendingPurchases) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
            }
            // The instance returned is always a d; BillingClient itself holds no state.
            return new d(context, listener);
        }
    }
}
