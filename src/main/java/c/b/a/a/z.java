/*
 * Carries the owning b0 and the thrown exception from the worker thread so run() can report them
 * later; the caller receives SERVICE_DISCONNECTED whatever the exception was.
 */
package c.b.a.a;

/**
 * Runs on the main thread when the acknowledgement request of {@link b0} threw: logs the exception
 * and hands the disconnected result to b0's listener.
 */
public final class z implements Runnable {
    public final b0 g;
    public final Exception f;

    public z(final b0 owner, final Exception exception) {
        this.g = owner;
        this.f = exception;
    }

    @Override
    public final void run() {
        c.f.b.b.i.n.a.b("BillingClient", "Error acknowledge purchase; ex: " + this.f);
        this.g.f.a(t.l);
    }
}
