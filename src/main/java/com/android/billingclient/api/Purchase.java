/*
 * Wraps one purchase: the constructor keeps the raw JSON and the signature and parses the JSON
 * once. The getters read the parsed object with optString or optBoolean, so a missing key gives a
 * default instead of an exception. Equality compares the raw text, not the parsed values.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Public API of the billing library (src/main): a purchase as the store reports it, a JSON document
 * with the store's signature. {@code a()} and {@code b()} are the library's own names of
 * {@link #getPurchaseToken()} and {@link #getSku()}.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject parsedJson;

    /**
     * Malformed JSON throws JSONException here, so no Purchase exists with unparsed data.
     */
    public Purchase(final String jsonPurchaseInfo, final String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    public String getPurchaseToken() {
        // Prefers the key token and falls back to purchaseToken; if both are missing, the result
        // is optString's default rather than null.
        return parsedJson.optString("token", parsedJson.optString("purchaseToken"));
    }

    public boolean isAcknowledged() {
        // A missing acknowledged key counts as acknowledged, so only an explicit false marks a
        // purchase that still needs acknowledging.
        return parsedJson.optBoolean("acknowledged", true);
    }

    /** The library's name of {@link #getPurchaseToken()}. */
    public String a() {
        return getPurchaseToken();
    }

    /** The library's name of {@link #getSku()}. */
    public String b() {
        return getSku();
    }

    /** Two purchases are equal when the store reported the same document with the same signature. */
    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Purchase)) {
            return false;
        }
        final Purchase purchase = (Purchase) other;
        return originalJson.equals(purchase.originalJson) && signature.equals(purchase.signature);
    }

    @Override
    public int hashCode() {
        // Hashes only the JSON. Equal purchases share that JSON, so the equals and hashCode
        // contract holds even though the signature is left out here.
        return originalJson.hashCode();
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    /** The outcome of {@link BillingClient#queryPurchases}: the purchases (null on failure). */
    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        public PurchasesResult(final BillingResult billingResult, final List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
