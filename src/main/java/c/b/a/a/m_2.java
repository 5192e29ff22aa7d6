/*
 * Copies fields b and c of the u response into a new g_2. It then passes that g_2, along with the
 * response's list a, to the j_2 listener held by n_2.
 */
package c.b.a.a;

public final class m_2 implements Runnable {
    public final n_2 f;
    public final u c;

    public m_2(final n_2 holder, final u response) {
        this.f = holder;
        this.c = response;
    }

    @Override
    public final void run() {
        final j_2 listener = this.f.g;
        final u response = this.c;
        final g_2 result = new g_2();
        result.a = response.b;
        result.b = response.c;
        listener.e(result, response.a);
    }
}
