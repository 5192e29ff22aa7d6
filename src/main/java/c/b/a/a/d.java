/*
 * Drives a connection lifecycle. startConnection moves the client from DISCONNECTED to CONNECTING;
 * setUp probes the service's API versions and ends in CONNECTED or falls back to DISCONNECTED;
 * endConnection makes the client CLOSED for good. Every store method first checks a() and then
 * submits its work through e. querySkuDetailsAsync answers its listener asynchronously, while
 * queryPurchases and launchBillingFlow block the caller on the Future. The capability flags that
 * setUp records choose the API versions, and in launchBillingFlow they choose which buy task runs.
 */
package c.b.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The billing client of the billing library (its BillingClientImpl), completed in src/main around
 * the library's own files in this package: every call to the store runs as one of the library's
 * callables on threads of {@link d0}, cancelled by {@link e0} when it takes too long, and its outcome
 * is posted to the main thread through {@link #d}. The store's service is a stand-in in stubs/
 * ({@link c.f.b.b.i.n.d}, answered by InAppBillingService).
 *
 * Fields named by the library's files: {@code b} the library version sent to the store, {@code f}
 * the application context, {@code g} the store's service, {@code m} whether the store supports
 * billing API version 9 (acknowledgement).
 */
public class d extends BillingClient {
    private static final String TAG = "BillingClient";

    /** Connection states. */
    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    /**
     * Terminal state: endConnection sets it and startConnection then refuses to reconnect, so a
     * closed client must be replaced by a new instance.
     */
    private static final int CLOSED = 3;

    /**
     * Sent as playBillingLibraryVersion in every query and buy bundle built below.
     */
    public final String b = "3.0.3";
    public final Context f;
    /**
     * Volatile because startConnection, setUp, the timeout runnable and endConnection write it
     * from different threads. Every failure nulls it, so a() also requires it to be non-null.
     */
    public volatile c.f.b.b.i.n.d g;
    /**
     * Written by setUp. It picks version 9 over 3 for getPurchases, and 9 over 6 for the
     * extra-parameter buy call.
     */
    public volatile boolean m;

    /** Whether the store supports subscriptions, subscription updates and the extra-parameter buy call. */
    private volatile boolean subscriptionsSupported;
    /**
     * Set by setUp when the highest subscription version answering OK is at least 5; otherwise
     * launchBillingFlow refuses updates.
     */
    private volatile boolean subscriptionUpdateSupported;
    /**
     * Set from the in-app probe at version 6 or above. When true, launchBillingFlow uses f0 for
     * every purchase, updates included.
     */
    private volatile boolean extraParamsSupported;

    /**
     * Volatile: a() reads it on the caller's thread, while setUp, the timeout runnable and
     * endConnection write it from other threads.
     */
    private volatile int state = DISCONNECTED;
    /**
     * Bound to the main looper, so posted results and the delayed timeout checks run on the main
     * thread, whichever thread called in.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Hears every launchBillingFlow outcome: the failures from broadcastFailure and the purchase
     * built from a successful buy bundle.
     */
    private final h_2 purchasesListener;
    /**
     * Created on the first e call, then shut down and nulled by endConnection; both happen under
     * this object's lock.
     */
    private ExecutorService executor;

    public d(final Context context, final PurchasesUpdatedListener listener) {
        // Keeps only the application context, so the client does not hold on to an activity.
        this.f = context.getApplicationContext();
        this.purchasesListener = listener;
    }

    /** Runs the runnable on the main thread, unless the calling task was cancelled. */
    public static void d(final d client, final Runnable runnable) {
        // Thread.interrupted() tests and clears the current thread's flag. A pool thread
        // interrupted by endConnection's shutdownNow therefore drops its result instead of posting
        // it.
        if (Thread.interrupted()) {
            return;
        }
        client.uiHandler.post(runnable);
    }

    /** isReady. */
    public final boolean a() {
        // Both checks are needed: endConnection nulls g before it sets CLOSED, so in between, a
        // CONNECTED state with no service must still read as not ready.
        return state == CONNECTED && g != null;
    }

    @Override
    public boolean isReady() {
        return a();
    }

    /** The result for a call whose task could not be started: disconnected, or an internal error. */
    public final g_2 c() {
        // Gives t.l when the client is DISCONNECTED or CLOSED, and t.j otherwise, for example when
        // a CONNECTED client's pool rejected the task.
        return state == DISCONNECTED || state == CLOSED ? t.l : t.j;
    }

    /**
     * Runs the callable on the library's threads; after 95% of timeoutMillis a still running task is
     * cancelled and onTimeout runs on the main thread ({@link e0}). Null when the task cannot start.
     */
    public final synchronized Future e(final Callable callable, final long timeoutMillis, final Runnable onTimeout) {
        // Example: 30000 ms posts the e0 check at 28500 ms, and 5000 ms posts it at 4750 ms, ahead
        // of the 5000 ms that the blocking callers wait on future.get.
        final long timeout = (long) (timeoutMillis * 0.95);
        // Synchronized with endConnection's block, so racing first calls never build two pools and
        // a shutdown cannot interleave with a submit.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(c.f.b.b.i.n.a.a, new d0(this));
        }
        try {
            final Future future = executor.submit(callable);
            // The check is posted only after submit succeeded, so a rejected task leaves nothing
            // scheduled.
            uiHandler.postDelayed(new e0(future, onTimeout), timeout);
            return future;
        } catch (Exception e) {
            c.f.b.b.i.n.a.b(TAG, "Async task throws exception " + e);
            return null;
        }
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        // An already connected client answers t.k at once, on the caller's thread, without binding
        // again.
        if (a()) {
            c.f.b.b.i.n.a.c(TAG, "Service connection is valid. No need to re-initialize.");
            listener.j(t.k);
            return;
        }
        // A second call while setUp is still running gets t.e and leaves the first attempt to
        // report.
        if (state == CONNECTING) {
            c.f.b.b.i.n.a.b(TAG, "Client is already in the process of connecting to billing service.");
            listener.j(t.e);
            return;
        }
        if (state == CLOSED) {
            c.f.b.b.i.n.a.b(TAG, "Client was already closed and can't be reused. Please create another instance.");
            listener.j(t.f);
            return;
        }
        // Set before the bind and the task, so a later startConnection sees CONNECTING and backs
        // off.
        state = CONNECTING;
        c.f.b.b.i.n.a.c(TAG, "Starting in-app billing setup.");
        // g is non-null from here on, but a() stays false until setUp sets CONNECTED.
        g = InAppBillingService.bind(f);
        // The setup asks the store which billing API versions it supports.
        final Future future = e(() -> {
            setUp(listener);
            return null;
        }, 30000L, () -> {
            state = DISCONNECTED;
            g = null;
            listener.j(t.m);
        });
        // No task was submitted, so neither setUp nor the timeout will answer; the listener hears
        // c() here instead.
        if (future == null) {
            listener.j(c());
        }
    }

    /** Runs on the library's threads: reads the store's supported versions and reports the setup. */
    private void setUp(final BillingClientStateListener listener) {
        final String packageName = f.getPackageName();
        int response = BillingResponseCode.BILLING_UNAVAILABLE;
        try {
            final c.f.b.b.i.n.d service = g;
            int apiVersion;
            // Probes from version 9 down to 3 and stops at the first OK. If none answers OK, the
            // loop ends with apiVersion at 2 and response holding the version-3 answer.
            for (apiVersion = 9; apiVersion >= 3; apiVersion--) {
                response = service.isBillingSupported(apiVersion, packageName, SkuType.SUBS);
                if (response == BillingResponseCode.OK) {
                    break;
                }
            }
            // Example: a first OK at version 6 marks both subscriptions and updates as supported;
            // at 4, subscriptions only; with none, apiVersion is 2 and neither is supported.
            subscriptionUpdateSupported = apiVersion >= 5;
            subscriptionsSupported = apiVersion >= 3;
            if (apiVersion < 3) {
                c.f.b.b.i.n.a.c(TAG, "In-app billing API does not support subscription on this device.");
            }
            // The in-app probe reuses apiVersion and overwrites response, so only this second
            // probe decides whether the connection succeeds.
            for (apiVersion = 9; apiVersion >= 3; apiVersion--) {
                response = service.isBillingSupported(apiVersion, packageName, SkuType.INAPP);
                if (response == BillingResponseCode.OK) {
                    break;
                }
            }
            // Example: a first OK at 9 sets both flags, at 7 only extraParamsSupported, and at 3
            // neither.
            m = apiVersion >= 9;
            extraParamsSupported = apiVersion >= 6;
            if (apiVersion < 3) {
                c.f.b.b.i.n.a.b(TAG, "In-app billing API version 3 is not supported on this device.");
            }
            // A failed probe clears g as well as the state, so a() never reports ready with a
            // service that refused every version.
            if (response == BillingResponseCode.OK) {
                state = CONNECTED;
            } else {
                state = DISCONNECTED;
                g = null;
            }
        } catch (Exception e) {
            // Any exception from the service ends here as SERVICE_DISCONNECTED, including the one
            // thrown when g was already nulled by endConnection or the timeout.
            c.f.b.b.i.n.a.b(TAG, "Exception while checking if billing is supported; try to reconnect");
            state = DISCONNECTED;
            g = null;
            response = BillingResponseCode.SERVICE_DISCONNECTED;
        }
        // Every non-OK response, the caught exception included, maps to the single result t.a, so
        // the exact code is not passed on.
        final g_2 result = response == BillingResponseCode.OK ? t.k : t.a;
        // Posted through the static d, so the listener runs on the main thread, and not at all if
        // this pool thread was interrupted.
        d(this, () -> listener.j(result));
    }

    @Override
    public void endConnection() {
        // g is cleared before the pool is shut down, and the state becomes CLOSED in finally even
        // if the shutdown throws.
        try {
            g = null;
            synchronized (this) {
                if (executor != null) {
                    // shutdownNow interrupts running tasks, so their pending results are dropped
                    // by the static d.
                    executor.shutdownNow();
                    executor = null;
                }
            }
        } finally {
            state = CLOSED;
        }
    }

    @Override
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        // Each early exit answers the listener at once, with a null list.
        if (!a()) {
            listener.e(t.l, null);
            return;
        }
        final String skuType = params.getSkuType();
        final List<String> skus = params.getSkusList();
        if (TextUtils.isEmpty(skuType)) {
            c.f.b.b.i.n.a.b(TAG, "Please fix the input params. SKU type can't be empty.");
            listener.e(t.g, null);
            return;
        }
        // Only null is rejected here; an empty list passes this check.
        if (skus == null) {
            c.f.b.b.i.n.a.b(TAG, "Please fix the input params. The list of SKUs can't be empty.");
            listener.e(t.h, null);
            return;
        }
        // The 28500 ms check answers t.m with no list; if no task could be submitted, the listener
        // gets c() instead.
        if (e(new n_2(this, skuType, skus, listener), 30000L, () -> listener.e(t.m, null)) == null) {
            listener.e(c(), null);
        }
    }

    /** Runs on the library's threads: asks the store for the SKUs' details, 20 at a time. */
    final u querySkuDetailsInternal(final String skuType, final List<String> skus) {
        final List<SkuDetails> found = new ArrayList<>();
        // Sends at most 20 SKUs per request. For example, 45 SKUs go as 0 to 19, 20 to 39 and 40
        // to 44.
        for (int start = 0; start < skus.size(); start += 20) {
            // subList is only a view, so it is copied into the ArrayList that putStringArrayList
            // needs.
            final ArrayList<String> chunk = new ArrayList<>(skus.subList(start, Math.min(start + 20, skus.size())));
            final Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", chunk);
            query.putString("playBillingLibraryVersion", b);
            final Bundle answer;
            try {
                // Always asks with API version 3, whatever setUp found.
                answer = g.getSkuDetails(3, f.getPackageName(), skuType, query);
            } catch (Exception e) {
                c.f.b.b.i.n.a.b(TAG, "querySkuDetailsAsync got a remote exception (try to reconnect)." + e);
                return new u(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.", null);
            }
            // A null answer, a null list or bad JSON returns no list at all, which drops the
            // details of earlier chunks. Only the two response-code failures below hand back what
            // was found so far.
            if (answer == null) {
                c.f.b.b.i.n.a.b(TAG, "querySkuDetailsAsync got null sku details list");
                return new u(BillingResponseCode.ITEM_UNAVAILABLE, "Null sku details list", null);
            }
            // A bundle without DETAILS_LIST is an error either way: a non-OK code is passed on,
            // and an OK code with no list becomes ERROR.
            if (!answer.containsKey("DETAILS_LIST")) {
                final int responseCode = c.f.b.b.i.n.a.d(answer, TAG);
                final String debugMessage = c.f.b.b.i.n.a.e(answer, TAG);
                if (responseCode != BillingResponseCode.OK) {
                    c.f.b.b.i.n.a.b(TAG, "getSkuDetails() failed. Response code: " + responseCode);
                    return new u(responseCode, debugMessage, found);
                }
                c.f.b.b.i.n.a.b(TAG, "getSkuDetails() returned a bundle with neither an error nor a detail list.");
                return new u(BillingResponseCode.ERROR, debugMessage, found);
            }
            final ArrayList<String> details = answer.getStringArrayList("DETAILS_LIST");
            if (details == null) {
                c.f.b.b.i.n.a.b(TAG, "querySkuDetailsAsync got null response list");
                return new u(BillingResponseCode.ITEM_UNAVAILABLE, "querySkuDetailsAsync got null response list", null);
            }
            for (final String json : details) {
                try {
                    final SkuDetails skuDetails = new SkuDetails(json);
                    c.f.b.b.i.n.a.c(TAG, "Got sku details: " + skuDetails);
                    found.add(skuDetails);
                } catch (JSONException e) {
                    c.f.b.b.i.n.a.b(TAG, "Got a JSON exception trying to decode SkuDetails.");
                    return new u(BillingResponseCode.ERROR, "Error trying to decode SkuDetails.", null);
                }
            }
        }
        // Reached only when every chunk decoded; an empty SKU list also ends here, with OK and an
        // empty list.
        return new u(BillingResponseCode.OK, "", found);
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(final String skuType) {
        // This call is synchronous: it blocks the calling thread until the result arrives or 5000
        // ms have passed.
        if (!a()) {
            return new Purchase.PurchasesResult(t.l, null);
        }
        if (TextUtils.isEmpty(skuType)) {
            c.f.b.b.i.n.a.b(TAG, "Please provide a valid SKU type.");
            return new Purchase.PurchasesResult(t.n, null);
        }
        // No onTimeout runnable is given, because the caller's own future.get limit below reports
        // the timeout.
        final Future future = e(() -> queryPurchasesInternal(skuType), 5000L, null);
        if (future == null) {
            return new Purchase.PurchasesResult(c(), null);
        }
        try {
            // A cancelled task or one still running after 5000 ms gives t.m. Any other failure,
            // such as the task's own exception wrapped by get, gives t.j.
            return (Purchase.PurchasesResult) future.get(5000L, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | CancellationException e) {
            return new Purchase.PurchasesResult(t.m, null);
        } catch (Exception e) {
            return new Purchase.PurchasesResult(t.j, null);
        }
    }

    /** Runs on the library's threads: reads the account's purchases of the type, page by page. */
    private Purchase.PurchasesResult queryPurchasesInternal(final String skuType) {
        c.f.b.b.i.n.a.c(TAG, "Querying owned items, item type: " + skuType);
        final List<Purchase> purchases = new ArrayList<>();
        String continuationToken = null;
        // Pages until the service stops sending a continuation token; a null or empty token ends
        // the loop. Each page's purchases accumulate in one list.
        do {
            final Bundle answer;
            try {
                final Bundle extraParams = new Bundle();
                extraParams.putString("playBillingLibraryVersion", b);
                // Uses version 9 when setUp found it, else 3; the token is null on the first page.
                answer = g.getPurchases(m ? 9 : 3, f.getPackageName(), skuType, continuationToken, extraParams);
            } catch (Exception e) {
                c.f.b.b.i.n.a.b(TAG, "Got exception trying to get purchases: " + e + "; try to reconnect");
                return new Purchase.PurchasesResult(t.l, null);
            }
            final int responseCode = c.f.b.b.i.n.a.d(answer, TAG);
            // A failing page discards the purchases gathered from earlier pages as well.
            if (responseCode != BillingResponseCode.OK) {
                c.f.b.b.i.n.a.b(TAG, "getPurchase() failed. Response code: " + responseCode);
                return new Purchase.PurchasesResult(result(responseCode, c.f.b.b.i.n.a.e(answer, TAG)), null);
            }
            final ArrayList<String> data = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            final ArrayList<String> signatures = answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are paired by index, so a size mismatch rejects the
            // whole page rather than pairing the wrong entries.
            if (data == null || signatures == null || data.size() != signatures.size()) {
                c.f.b.b.i.n.a.b(TAG, "Bundle returned from getPurchase() contains null or mismatched lists.");
                return new Purchase.PurchasesResult(t.j, null);
            }
            for (int i = 0; i < data.size(); i++) {
                try {
                    purchases.add(new Purchase(data.get(i), signatures.get(i)));
                } catch (JSONException e) {
                    c.f.b.b.i.n.a.b(TAG, "Got an exception trying to decode the purchase!");
                    return new Purchase.PurchasesResult(t.j, null);
                }
            }
            continuationToken = answer.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
        return new Purchase.PurchasesResult(t.k, purchases);
    }

    @Override
    public BillingResult launchBillingFlow(final Activity activity, final BillingFlowParams params) {
        // Every failure path goes through broadcastFailure, so the purchases listener hears of it
        // as well as the caller.
        if (!a()) {
            return broadcastFailure(t.l);
        }
        // Only the first SkuDetails in the params is used.
        final SkuDetails skuDetails = params.g.get(0);
        final String skuType = skuDetails.getType();
        final String sku = skuDetails.getSku();
        if (SkuType.SUBS.equals(skuType) && !subscriptionsSupported) {
            c.f.b.b.i.n.a.b(TAG, "Current client doesn't support subscriptions.");
            return broadcastFailure(t.c);
        }
        // A non-null params.c is treated as a subscription update, which needs the version-5 flag.
        final boolean subscriptionUpdate = params.c != null;
        if (subscriptionUpdate && !subscriptionUpdateSupported) {
            c.f.b.b.i.n.a.b(TAG, "Current client doesn't support subscriptions update.");
            return broadcastFailure(t.d);
        }
        c.f.b.b.i.n.a.c(TAG, "Constructing buy intent for " + sku + ", item type: " + skuType);
        final Future future;
        // Picks the buy task: f0 whenever version 6 or above was found, passing 9 when m is set
        // and 6 otherwise. Without that, g0 handles updates and k_2 handles plain purchases.
        if (extraParamsSupported) {
            final Bundle extras = new Bundle();
            extras.putString("playBillingLibraryVersion", b);
            future = e(new f0(this, m ? 9 : 6, skuDetails, skuType, params, extras), 5000L, null);
        } else if (subscriptionUpdate) {
            future = e(new g0(this, params, skuDetails), 5000L, null);
        } else {
            future = e(new k_2(this, skuDetails, skuType), 5000L, null);
        }
        if (future == null) {
            return broadcastFailure(c());
        }
        try {
            // Blocks the caller for up to 5000 ms, as queryPurchases does.
            final Bundle answer = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
            final int responseCode = c.f.b.b.i.n.a.d(answer, TAG);
            final String debugMessage = c.f.b.b.i.n.a.e(answer, TAG);
            if (responseCode != BillingResponseCode.OK) {
                c.f.b.b.i.n.a.b(TAG, "Unable to buy item, Error response code: " + responseCode);
                // Keeps the service's own code and message rather than a shared result.
                return broadcastFailure(result(responseCode, debugMessage));
            }
            // The store's purchase screen ended with the payment: its purchase reaches the
            // listener on the main thread, as the purchase screen's result does.
            final List<Purchase> purchases = Collections.singletonList(
                    new Purchase(answer.getString("INAPP_PURCHASE_DATA"), answer.getString("INAPP_DATA_SIGNATURE")));
            // The purchase is posted to the main thread, so the listener runs after this method
            // has already returned t.k.
            d(this, () -> purchasesListener.h(t.k, purchases));
            return t.k;
        } catch (TimeoutException | CancellationException e) {
            c.f.b.b.i.n.a.b(TAG, "Time out while launching billing flow: ; for sku: " + sku + "; try to reconnect");
            return broadcastFailure(t.m);
        } catch (Exception e) {
            // Any other error, including a JSON failure while building the purchase, gives t.l.
            c.f.b.b.i.n.a.b(TAG, "Exception while launching billing flow: ; for sku: " + sku + "; try to reconnect");
            return broadcastFailure(t.l);
        }
    }

    /** Hands a failed billing flow's result to the purchases listener and returns it. */
    private g_2 broadcastFailure(final g_2 result) {
        // Called on the caller's thread, unlike the success path, which posts to the main thread.
        purchasesListener.h(result, null);
        return result;
    }

    /**
     * Fills a fresh g_2's a and b from the service's raw code and message.
     */
    private static g_2 result(final int responseCode, final String debugMessage) {
        final g_2 result = new g_2();
        result.a = responseCode;
        result.b = debugMessage;
        return result;
    }
}
