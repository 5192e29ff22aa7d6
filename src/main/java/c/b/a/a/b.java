/*
 * A single-method interface, so a lambda can implement it; its only parameter is a g_2.
 */
package c.b.a.a;

/**
 * The billing library's own name for the acknowledgement listener: {@code a} receives the result of
 * an acknowledgement. The public {@link com.android.billingclient.api.AcknowledgePurchaseResponseListener}
 * extends it, so its implementers are handed to the library under this name.
 */
public interface b {
    void a(g_2 result);
}
