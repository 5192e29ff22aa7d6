/*
 * Queries the client's service with the package name, product type and library version, then
 * parses the returned Bundle into a response code and debug message. It passes the result to d.d
 * wrapped in a0. If the service call throws, it passes the exception to d.d wrapped in z instead.
 * call returns null on both paths.
 */
package c.b.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class b0 implements Callable {
    public final d g;
    public final a c_4;
    public final b f;
    public b0(final d client, final a productType, final b listener) {
        this.g = client;
        this.c_4 = productType;
        this.f = listener;
    }

    @Override
    public final Object call() throws Exception
    {
        Bundle purchaseHistory;
        try {
            final c.f.b.b.i.n.d service = this.g.g;
            final String packageName = this.g.f.getPackageName();
            final String productType = this.c_4.a;
            final String version = this.g.b;
            final int ignored = c.f.b.b.i.n.a.a;
            final Bundle bundle = new Bundle();
            // The library version travels to the service in this extras bundle.
            bundle.putString("playBillingLibraryVersion", version);
            purchaseHistory = service.T0(9, packageName, productType, bundle);
        }
        catch (Exception ex) {
            d.d(this.g, new z(this, ex));
            return null;
        }
        // Parsing sits outside the try, so z only receives exceptions from the service call
        // itself.
        final int responseCode = c.f.b.b.i.n.a.d(purchaseHistory, "BillingClient");
        final String debugMessage = c.f.b.b.i.n.a.e(purchaseHistory, "BillingClient");
        d.d(this.g, new a0(this, responseCode, debugMessage));
        return null;

    }
}
