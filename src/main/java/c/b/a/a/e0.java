package c.b.a.a;

import java.util.concurrent.Future;

public final class e0 implements Runnable {
    public final Future c_4;
    public final Runnable f;

    public e0(final Future future, final Runnable timeoutAction) {
        this.c_4 = future;
        this.f = timeoutAction;
    }

    /**
     * A future that is already done or cancelled is left alone, and timeoutAction does not run.
     */
    @Override
    public final void run() {
        // Cancels the task if it is still running and then runs the timeout action
        if (!this.c_4.isDone() && !this.c_4.isCancelled()) {
            // Passing true interrupts the worker thread if it is still running.
            this.c_4.cancel(true);
            c.f.b.b.i.n.a.b("BillingClient", "Async task is taking too long, cancel it!");
            final Runnable timeoutAction = this.f;
            // With no timeout action, only the cancel and the log entry happen.
            if (timeoutAction != null) {
                timeoutAction.run();
            }
        }
    }
}
