/*
 * Calls t1 on the client's service with 3, the package name, the SKU string from SkuDetails.a, the
 * stored token and null. It returns the service's result unchanged.
 */
package c.b.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public final class k_2 implements Callable {
    public final d g;
    public final SkuDetails c;
    public final String f;

    public k_2(final d client, final SkuDetails skuDetails, final String token) {
        this.g = client;
        this.c = skuDetails;
        this.f = token;
    }

    @Override
    public final Object call() throws Exception
    {
        final d client = this.g;
        return client.g.t1(3, client.f.getPackageName(), this.c.a(), this.f, null);
    }
}
