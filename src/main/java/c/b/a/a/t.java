/*
 * Holds shared g_2 results that are built once when the class loads, so every caller that hands
 * out, for example, k receives the same instance. The fields a and b are public and mutable, so
 * writing to one of these would change it for every later user.
 */
package c.b.a.a;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

/**
 * The billing library's fixed results, each a response code with its debug message.
 */
public final class t {
    /** Setup failed: the store does not support billing API version 3. */
    public static final g_2 a = o(BillingResponseCode.BILLING_UNAVAILABLE, "Google Play In-app Billing API version is less than 3");
    /** Acknowledgement needs billing API version 9. */
    public static final g_2 b = o(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Client does not support acknowledging purchases.");
    /** The store does not support subscriptions. */
    public static final g_2 c = o(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Client does not support subscriptions.");
    /** The store does not support replacing a subscription. */
    public static final g_2 d = o(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Client does not support subscriptions update.");
    /**
     * The DEVELOPER_ERROR cases (e through i, and n) report mistakes in how the caller used the
     * client: a repeated connect, reuse after close, or empty or invalid inputs. By contrast, j
     * reports a failure inside the library.
     */
    public static final g_2 e = o(BillingResponseCode.DEVELOPER_ERROR, "Client is already in the process of connecting to billing service.");
    public static final g_2 f = o(BillingResponseCode.DEVELOPER_ERROR, "Client was already closed and can't be reused. Please create another instance.");
    public static final g_2 g = o(BillingResponseCode.DEVELOPER_ERROR, "SKU type can't be empty.");
    public static final g_2 h = o(BillingResponseCode.DEVELOPER_ERROR, "The list of SKUs can't be empty.");
    public static final g_2 i = o(BillingResponseCode.DEVELOPER_ERROR, "Invalid purchase token.");
    public static final g_2 j = o(BillingResponseCode.ERROR, "An internal error occurred.");
    /**
     * k carries OK and is the only entry here that means success.
     */
    public static final g_2 k = o(BillingResponseCode.OK, "");
    /**
     * z hands l to the acknowledgement listener when the service call threw, so a thrown exception
     * reaches the caller as SERVICE_DISCONNECTED rather than ERROR.
     */
    public static final g_2 l = o(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    public static final g_2 m = o(BillingResponseCode.SERVICE_TIMEOUT, "Timeout communicating with service.");
    public static final g_2 n = o(BillingResponseCode.DEVELOPER_ERROR, "Invalid SKU type.");

    private t() {
    }

    /**
     * Sets the inherited public fields directly because g_2 declares no constructor that takes
     * them; for example, o(OK, ...) yields a result whose getResponseCode() returns 0.
     */
    private static g_2 o(final int responseCode, final String debugMessage) {
        final g_2 result = new g_2();
        result.a = responseCode;
        result.b = debugMessage;
        return result;
    }
}
