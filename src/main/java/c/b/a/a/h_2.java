/*
 * Callback interface: h receives a g_2 result with a list of Purchase.
 */
package c.b.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface h_2 {
    void h(final g_2 result, final List<Purchase> purchases);
}
