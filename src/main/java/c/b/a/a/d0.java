/*
 * Wraps the default thread factory and names each thread with a shared counter that starts at 1.
 * The first thread is PlayBillingLibrary-1, the next PlayBillingLibrary-2, and so on.
 */
package c.b.a.a;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class d0 implements ThreadFactory {
    public final ThreadFactory c;
    public final AtomicInteger f;

    public d0(d client) {
        this.c = Executors.defaultThreadFactory();
        this.f = new AtomicInteger(1);
    }

    @Override
    public final Thread newThread(final Runnable runnable) {
        final Thread thread = this.c.newThread(runnable);
        // getAndIncrement keeps the numbers unique even when threads are created concurrently.
        final int andIncrement = this.f.getAndIncrement();
        thread.setName(new StringBuilder(30).append("PlayBillingLibrary-").append(andIncrement).toString());
        return thread;
    }
}
