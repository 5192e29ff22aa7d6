/*
 * Serves only as a parameter type, and its private constructor prevents any instance.
 */
package c.b.a.a;

/**
 * Marker argument of the library-internal {@link f_2} constructor (the billing flow parameters are
 * built only through their builder). It has no instances; {@code null} is passed.
 */
public final class s {
    private s() {
    }
}
