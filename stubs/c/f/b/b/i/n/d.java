package c.f.b.b.i.n;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

/**
 * Stand-in for the store's billing service interface (Play's IInAppBillingService AIDL, obfuscated
 * c.f.b.b.i.n.d) that the billing client calls. The store side answering it is
 * com.android.vending.billing.InAppBillingService (stubs/). The library's own files name four calls
 * by their obfuscated names: {@code t1} = getBuyIntent, {@code T4} = getBuyIntentToReplaceSkus,
 * {@code X4} = getBuyIntentExtraParams, {@code T0} = acknowledgePurchase. Answers are bundles with
 * RESPONSE_CODE and DEBUG_MESSAGE.
 */
public interface d {
    /** OK when the store supports billing API version apiVersion for the product type. */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** DETAILS_LIST: the JSON details of the products named in the bundle's ITEM_ID_LIST. */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /**
     * The purchases of the type that the account holds: INAPP_PURCHASE_ITEM_LIST,
     * INAPP_PURCHASE_DATA_LIST and INAPP_DATA_SIGNATURE_LIST, and INAPP_CONTINUATION_TOKEN for a next page.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) throws RemoteException;

    /** getBuyIntent: runs the purchase of the product. */
    Bundle t1(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /** getBuyIntentToReplaceSkus: runs the purchase of newSku in place of oldSkus. */
    Bundle T4(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) throws RemoteException;

    /** getBuyIntentExtraParams: runs the purchase of the product, with the library's extra parameters. */
    Bundle X4(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) throws RemoteException;

    /** acknowledgePurchase: marks the purchase with this token acknowledged. */
    Bundle T0(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) throws RemoteException;
}
