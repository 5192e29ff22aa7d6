/*
 * A plain holder read through two getters; a and b are public and mutable, so a shared instance,
 * such as those in t, reflects any write to them.
 */
package com.android.billingclient.api;

/**
 * Public API of the billing library (completed in src/main around the library's own files in
 * c/b/a/a; the library creates results under its own name {@link c.b.a.a.g_2}): the response code
 * and the debug message of a billing call.
 */
public class BillingResult {
    /** The response code, one of {@link BillingClient.BillingResponseCode}. */
    public int a;
    /** The debug message. */
    public String b;

    public int getResponseCode() {
        return a;
    }

    public String getDebugMessage() {
        return b;
    }
}
