package c.b.a.a;

import com.android.billingclient.api.BillingResult;

/**
 * The billing library's own name for {@link BillingResult} (part of the billing library completed in
 * this package around the first commit's files). The library creates its results under this name and
 * sets the response code {@code a} and the debug message {@code b} that BillingResult holds.
 */
public class g_2 extends BillingResult {
}
