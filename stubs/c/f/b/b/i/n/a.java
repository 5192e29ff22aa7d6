package c.f.b.b.i.n;

import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the billing library's internal helper (com.google.android.gms.internal.play_billing,
 * obfuscated c.f.b.b.i.n.a): logging and reading the store's answer bundles.
 */
public final class a {
    /** Number of threads of the library's executor: one per processor core. */
    public static final int a = Runtime.getRuntime().availableProcessors();

    private a() {
    }

    /** Logs a warning. */
    public static void b(final String tag, final String message) {
        Log.w(tag, message);
    }

    /** Logs a verbose message. */
    public static void c(final String tag, final String message) {
        Log.v(tag, message);
    }

    /**
     * The response code of a store answer: ERROR for a missing bundle or a code of the wrong type,
     * OK when the store sent none.
     */
    public static int d(final Bundle bundle, final String tag) {
        if (bundle == null) {
            b(tag, "Unexpected null bundle received!");
            return 6;
        }
        final Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            c(tag, "getResponseCodeFromBundle() got null response code, assuming OK");
            return 0;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        b(tag, "Unexpected type for bundle response code: " + code.getClass().getName());
        return 6;
    }

    /** The debug message of a store answer, empty when there is none. */
    public static String e(final Bundle bundle, final String tag) {
        if (bundle == null) {
            b(tag, "Unexpected null bundle received!");
            return "";
        }
        final Object message = bundle.get("DEBUG_MESSAGE");
        if (message == null) {
            c(tag, "getDebugMessageFromBundle() got null response code, assuming OK");
            return "";
        }
        if (message instanceof String) {
            return (String) message;
        }
        b(tag, "Unexpected type for debug message: " + message.getClass().getName());
        return "";
    }
}
