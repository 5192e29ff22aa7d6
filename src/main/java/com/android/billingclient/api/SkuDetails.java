/*
 * Wraps one product's JSON, parsed once in the constructor; each getter reads a single key through
 * optString, so an absent key does not throw. The raw text is kept only for toString.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public API of the billing library (src/main): the store's details of one product, a JSON
 * document. {@code a()} is the library's own name of {@link #getSku()}.
 */
public class SkuDetails {
    private final String originalJson;
    private final JSONObject parsedJson;

    /**
     * Invalid JSON throws JSONException, so a constructed instance always has a parsed object.
     */
    public SkuDetails(final String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.parsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    /** The product type, {@link BillingClient.SkuType#SUBS} or {@link BillingClient.SkuType#INAPP}. */
    public String getType() {
        return parsedJson.optString("type");
    }

    /** The formatted price, with its currency. */
    public String getPrice() {
        return parsedJson.optString("price");
    }

    /** The library's name of {@link #getSku()}. */
    public String a() {
        return getSku();
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
