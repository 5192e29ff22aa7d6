/*
 * Maps the library's two connection callbacks onto public ones: j carries the setup result to
 * onBillingSetupFinished, and k, which takes no arguments, signals a lost service.
 */
package com.android.billingclient.api;

import c.b.a.a.e_2;
import c.b.a.a.g_2;

/**
 * Public API of the billing library (src/main): told when the connection setup finished and when the
 * store's service was lost. The library calls it under its own name {@link e_2}.
 */
public interface BillingClientStateListener extends e_2 {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();

    @Override
    default void j(g_2 result) {
        onBillingSetupFinished(result);
    }

    @Override
    default void k() {
        onBillingServiceDisconnected();
    }
}
