/*
 * Carries one public mutable field that callers set and read directly.
 */
package c.b.a.a;

/**
 * The billing library's acknowledgement parameters: {@code a} is the purchase token to acknowledge.
 */
public class a {
    public String a;
}
