/*
 * The default method a forwards the library-side callback to onAcknowledgePurchaseResponse, so
 * implementers write only that one method.
 */
package com.android.billingclient.api;

import c.b.a.a.b;
import c.b.a.a.g_2;

/**
 * Public API of the billing library (src/main): receives the outcome of an acknowledgement. The
 * library calls it under its own name {@link b}.
 */
public interface AcknowledgePurchaseResponseListener extends b {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);

    @Override
    default void a(final g_2 result) {
        onAcknowledgePurchaseResponse(result);
    }
}
