/*
 * Calls X4 on the client's service with the API version, the package name, the SKU string from
 * SkuDetails.a, the account id, null and the extras bundle. It returns the service's result
 * unchanged.
 */
package c.b.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public final class f0 implements Callable {
    public final d i;
    public final int c;
    public final SkuDetails f;
    public final String g;
    public final Bundle h;

    public f0(final d client, final int apiVersion, final SkuDetails skuDetails, final String accountId, final f_2 billingFlowParams, final Bundle extras) {
        this.i = client;
        this.c = apiVersion;
        this.f = skuDetails;
        this.g = accountId;
        this.h = extras;
    }

    @Override
    public final Object call() throws Exception
    {
        final d client = this.i;
        // The package name is read from the client at call time rather than when the task is
        // built.
        return client.g.X4(this.c, client.f.getPackageName(), this.f.a(), this.g, null, this.h);
    }
}
