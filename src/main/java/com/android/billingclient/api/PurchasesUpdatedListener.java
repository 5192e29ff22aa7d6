/*
 * The default h passes the result and purchase list straight to onPurchasesUpdated, so an
 * implementer must check the list for null before iterating over it.
 */
package com.android.billingclient.api;

import c.b.a.a.g_2;
import c.b.a.a.h_2;

import java.util.List;

/**
 * Public API of the billing library (src/main): receives the outcome of each billing flow with its
 * purchases (null when there are none). The library calls it under its own name {@link h_2}.
 */
public interface PurchasesUpdatedListener extends h_2 {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);

    @Override
    default void h(final g_2 result, final List<Purchase> purchases) {
        onPurchasesUpdated(result, purchases);
    }
}
