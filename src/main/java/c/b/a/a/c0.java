/*
 * Passes the fixed value t.m to the stored listener when run.
 */
package c.b.a.a;

public final class c0 implements Runnable {

    public final b c_4;

    public c0(final b listener) {
        this.c_4 = listener;
    }

    @Override
    public final void run() {
        final b listener = this.c_4;
        listener.a(t.m);
    }
}
