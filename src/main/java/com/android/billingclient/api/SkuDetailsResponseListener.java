/*
 * Forwards the library's callback e, with its result and details list, unchanged to
 * onSkuDetailsResponse, so implementers handle only the public method and must allow for a null
 * list.
 */
package com.android.billingclient.api;

import c.b.a.a.g_2;
import c.b.a.a.j_2;

import java.util.List;

/**
 * Public API of the billing library (src/main): receives the outcome of a SKU details query with
 * the details found (null on failure). The library calls it under its own name {@link j_2}.
 */
public interface SkuDetailsResponseListener extends j_2 {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);

    @Override
    default void e(final g_2 result, final List<SkuDetails> skuDetailsList) {
        onSkuDetailsResponse(result, skuDetailsList);
    }
}
