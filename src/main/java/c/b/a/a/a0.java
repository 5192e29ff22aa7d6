/*
 * Builds a g_2 from the stored response code and debug message, then passes it to the listener
 * held by the owning b0.
 */
package c.b.a.a;

public final class a0 implements Runnable {
    public final b0 g;
    public final int c;
    public final String f;

    public a0(final b0 owner, final int responseCode, final String debugMessage) {
        this.g = owner;
        this.c = responseCode;
        this.f = debugMessage;
    }

    @Override
    public final void run() {
        final b listener = this.g.f;
        final g_2 result = new g_2();
        result.a = this.c;
        result.b = this.f;
        listener.a(result);
    }
}
