/*
 * Mutable parameter holder whose int field f is 0 after either constructor.
 */
package c.b.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class f_2 {
    public boolean a;
    public String b;
    public String c;
    public String d;
    public String e;
    public ArrayList<SkuDetails> g;
    public boolean h;
    public int f;
    public f_2() {
        this.f = 0;
    }

    public f_2(final s marker) {
        this.f = 0;
    }

    /**
     * Nested holder for a list of SkuDetails.
     */
    public static class a {
        public ArrayList<SkuDetails> a;
    }
}
