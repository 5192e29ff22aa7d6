/*
 * Callback interface: j receives a g_2 result, and k takes no arguments.
 */
package c.b.a.a;

public interface e_2 {
    void j(g_2 result);

    void k();
}
