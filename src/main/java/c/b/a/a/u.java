/*
 * Carries one SKU details query outcome from n_2, where it is produced, to m_2; all three fields
 * are final and set only in the constructor.
 */
package c.b.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Outcome of a SKU details query: the details found {@code a} (null on failure), the response code
 * {@code b} and the debug message {@code c}. {@link m_2} hands it to the listener.
 */
public final class u {
    public final List<SkuDetails> a;
    public final int b;
    public final String c;

    /**
     * The arguments come in the order code, message, list, which differs from the field letters: a
     * is the list.
     */
    public u(final int responseCode, final String debugMessage, final List<SkuDetails> skuDetailsList) {
        this.b = responseCode;
        this.c = debugMessage;
        this.a = skuDetailsList;
    }
}
