package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the store side of billing: Google Play's in-app billing service (the Play Store app's
 * com.android.vending.billing.InAppBillingService, which the billing client binds to) and, for the
 * app's server stand-in, Play's developer API that looks up a subscription by its purchase token.
 *
 * It answers "unpaid": the account holds no purchase, so a buy ends without a purchase (USER_CANCELED,
 * no payment was made). Only a test's own call, {@link #setPurchase}, puts a purchase on the account,
 * as if its user had paid. A buy of a product whose purchase the account holds and the app has not
 * acknowledged yet completes with that purchase (the store's purchase screen returning the payment
 * just made); once acknowledged, a buy answers ITEM_ALREADY_OWNED.
 *
 * The store lists the app's products: the monthly subscription. There is no Play Store app here, so
 * the store runs in the app's process: {@link #bind} hands the client the service directly.
 */
public final class InAppBillingService implements c.f.b.b.i.n.d {

    private static final InAppBillingService SERVICE = new InAppBillingService();

    /** The products the store sells, by SKU: their details as the store reports them. */
    private static final Map<String, JSONObject> PRODUCTS = new LinkedHashMap<>();

    /** The purchases the account holds, in purchase order. */
    private static final List<JSONObject> PURCHASES = new ArrayList<>();

    static {
        try {
            PRODUCTS.put("subscription_monthly_ads_unlimited_restorations_13012021", new JSONObject()
                    .put("productId", "subscription_monthly_ads_unlimited_restorations_13012021")
                    .put("type", "subs")
                    .put("price", "$2.99")
                    .put("price_amount_micros", 2990000L)
                    .put("price_currency_code", "USD")
                    .put("subscriptionPeriod", "P1M")
                    .put("title", "Premium subscription (Colorize Memories)")
                    .put("description", "No ads, no watermark and more cloud images."));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private InAppBillingService() {
    }

    /**
     * Binds the billing client to the store's service (the real client binds with the action
     * com.android.vending.billing.InAppBillingService.BIND); the store is always present here.
     */
    public static c.f.b.b.i.n.d bind(final Context context) {
        return SERVICE;
    }

    /**
     * Test hook: the store's account pays for the product: it holds a purchase of sku with this
     * purchase token from now on, unacknowledged.
     */
    public static synchronized void setPurchase(final String sku, final String purchaseToken) {
        final JSONObject product = PRODUCTS.get(sku);
        try {
            PURCHASES.add(new JSONObject()
                    .put("productId", sku)
                    .put("type", product == null ? "inapp" : product.getString("type"))
                    .put("purchaseToken", purchaseToken)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("autoRenewing", product != null && "subs".equals(product.getString("type")))
                    .put("acknowledged", false));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test hook: the account holds no purchase any more. */
    public static synchronized void clearPurchases() {
        PURCHASES.clear();
    }

    /**
     * Play's developer API for the app's server: the subscription bought with this token, as JSON
     * with expiryTimeMillis (one billing period after the purchase) and autoRenewing; null when the
     * store knows no such purchase.
     */
    public static synchronized String getSubscription(final String sku, final String purchaseToken) {
        final JSONObject purchase = find(purchaseToken);
        if (purchase == null || !sku.equals(purchase.optString("productId"))) {
            return null;
        }
        final Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis(purchase.optLong("purchaseTime"));
        expiry.add(Calendar.MONTH, 1);
        try {
            return new JSONObject()
                    .put("expiryTimeMillis", expiry.getTimeInMillis())
                    .put("autoRenewing", purchase.optBoolean("autoRenewing"))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int isBillingSupported(final int apiVersion, final String packageName, final String type) {
        final boolean knownType = "subs".equals(type) || "inapp".equals(type);
        return apiVersion >= 3 && apiVersion <= 9 && knownType ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(final int apiVersion, final String packageName, final String type, final Bundle skusBundle) {
        final ArrayList<String> details = new ArrayList<>();
        final ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (final String sku : skus) {
                final JSONObject product = PRODUCTS.get(sku);
                if (product != null && type.equals(product.optString("type"))) {
                    details.add(product.toString());
                }
            }
        }
        final Bundle answer = answer(0, "");
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(final int apiVersion, final String packageName, final String type, final String continuationToken, final Bundle extraParams) {
        // Every purchase of the type comes in one answer with no INAPP_CONTINUATION_TOKEN, and
        // continuationToken is ignored, while Play's service can split a long purchase list into
        // pages.
        final ArrayList<String> skus = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        final ArrayList<String> signatures = new ArrayList<>();
        for (final JSONObject purchase : PURCHASES) {
            if (type.equals(purchase.optString("type"))) {
                skus.add(purchase.optString("productId"));
                data.add(purchase.toString());
                // The stand-in does not sign its purchase data.
                signatures.add("");
            }
        }
        final Bundle answer = answer(0, "");
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public Bundle t1(final int apiVersion, final String packageName, final String sku, final String type, final String developerPayload) {
        // developerPayload is ignored here, so the purchase data never carries it back, unlike
        // Play's service, which returns the payload in the purchase's developerPayload field.
        return buy(sku, type);
    }

    @Override
    public Bundle T4(final int apiVersion, final String packageName, final List<String> oldSkus, final String newSku, final String type, final String developerPayload) {
        // oldSkus is ignored and only newSku is bought, so the old purchase stays on the account,
        // while Play's getBuyIntentToReplaceSkus replaces the old subscription with the new one.
        return buy(newSku, type);
    }

    @Override
    public Bundle X4(final int apiVersion, final String packageName, final String sku, final String type, final String developerPayload, final Bundle extraParams) {
        return buy(sku, type);
    }

    @Override
    public synchronized Bundle T0(final int apiVersion, final String packageName, final String purchaseToken, final Bundle extraParams) {
        final JSONObject purchase = find(purchaseToken);
        if (purchase == null) {
            return answer(8, "Item is not owned by the user.");
        }
        try {
            purchase.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer(0, "");
    }

    /** The outcome of the store's purchase screen for the product. */
    private static synchronized Bundle buy(final String sku, final String type) {
        final JSONObject product = PRODUCTS.get(sku);
        if (product == null || !product.optString("type").equals(type)) {
            return answer(4, "The item you were attempting to purchase could not be found.");
        }
        for (final JSONObject purchase : PURCHASES) {
            if (sku.equals(purchase.optString("productId"))) {
                if (purchase.optBoolean("acknowledged")) {
                    return answer(7, "Item is already owned.");
                }
                final Bundle answer = answer(0, "");
                // The purchase comes back in this answer at once, while Play's getBuyIntent
                // answers a BUY_INTENT PendingIntent and the purchase data and signature arrive
                // only in the result of the activity it starts.
                answer.putString("INAPP_PURCHASE_DATA", purchase.toString());
                answer.putString("INAPP_DATA_SIGNATURE", "");
                return answer;
            }
        }
        return answer(1, "No payment was made.");
    }

    private static JSONObject find(final String purchaseToken) {
        for (final JSONObject purchase : PURCHASES) {
            if (purchase.optString("purchaseToken").equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static Bundle answer(final int responseCode, final String debugMessage) {
        final Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", responseCode);
        answer.putString("DEBUG_MESSAGE", debugMessage);
        return answer;
    }
}
