/*
 * Callback interface: e receives a g_2 result with a list of SkuDetails.
 */
package c.b.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface j_2 {
    void e(final g_2 result, final List<SkuDetails> skuDetailsList);
}
