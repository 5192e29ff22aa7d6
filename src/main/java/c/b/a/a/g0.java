/*
 * Calls T4 on the client's service with 5, the package name, a one-element list holding params.c,
 * the SKU string, the product type subs and null. It returns the result as is.
 */
package c.b.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.Arrays;
import java.util.concurrent.Callable;

public final class g0 implements Callable {
    public final d g;
    public final f_2 c;
    public final SkuDetails f;

    public g0(final d client, final f_2 params, final SkuDetails skuDetails) {
        this.g = client;
        this.c = params;
        this.f = skuDetails;
    }

    @Override
    public final Object call() throws Exception
    {
        final d client = this.g;
        return client.g.T4(5, client.f.getPackageName(), Arrays.asList(this.c.c), this.f.a(), "subs", null);
    }
}
