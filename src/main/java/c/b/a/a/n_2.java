/*
 * Bridges a SKU details request from a worker thread back to the caller: the constructor captures
 * client, type, SKUs and listener, and call() runs the query and then schedules delivery.
 */
package c.b.a.a;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The SKU details query, run on the library's threads: asks the store for the details of the SKUs
 * {@code h} of type {@code f} and posts the outcome to the listener {@code g} through {@link m_2} on
 * the main thread. Like {@link b0}, call() always returns null.
 */
public final class n_2 implements Callable {
    public final d c;
    public final String f;
    public final List<String> h;
    public final j_2 g;

    public n_2(final d client, final String skuType, final List<String> skus, final j_2 listener) {
        this.c = client;
        this.f = skuType;
        this.h = skus;
        this.g = listener;
    }

    @Override
    public final Object call() throws Exception {
        final u result = this.c.querySkuDetailsInternal(this.f, this.h);
        // m_2 receives this task, and through it the listener g, together with the query's
        // outcome.
        d.d(this.c, new m_2(this, result));
        return null;
    }
}
