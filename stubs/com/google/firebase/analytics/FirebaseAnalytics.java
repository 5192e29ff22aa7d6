// Stand-in for Google Analytics for Firebase's FirebaseAnalytics. The served firebase-analytics
// 17.4.0 (play-services-measurement-api 17.4.0) lacks Event.SCREEN_VIEW and Param.SCREEN_NAME,
// which the app's screens log (manual screen_view events came with 17.6.0, not served here), so
// this stands in with the members the app calls. Events and user properties are checked with the
// real SDK's naming rules; accepted ones are recorded to the log (tag "FA"), rejected ones are
// dropped with an error, as the real SDK does.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.util.regex.Pattern;

public final class FirebaseAnalytics {
    private static final String TAG = "FA";
    private static final Pattern NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");
    private static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};
    private static final int MAX_EVENT_NAME_LENGTH = 40;
    private static final int MAX_PARAMS = 25;
    private static final int MAX_PARAM_VALUE_LENGTH = 100;
    private static final int MAX_USER_PROPERTY_NAME_LENGTH = 24;
    private static final int MAX_USER_PROPERTY_VALUE_LENGTH = 36;

    private static volatile FirebaseAnalytics instance;

    private FirebaseAnalytics() {}

    /**
     * The context is ignored; one instance serves the whole process.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (instance == null) instance = new FirebaseAnalytics();
            }
        }
        return instance;
    }

    /** Logs an event with its parameters (at most 25; longer string values are cut to 100 chars). */
    public final void logEvent(String name, Bundle params) {
        if (!validName(name, MAX_EVENT_NAME_LENGTH)) {
            Log.e(TAG, "Invalid event name. Event will not be logged: " + name);
            return;
        }
        Bundle accepted = new Bundle();
        if (params != null) {
            for (String key : params.keySet()) {
                if (accepted.size() == MAX_PARAMS) {
                    Log.e(TAG, "Event can't contain more than " + MAX_PARAMS + " params: " + name);
                    break;
                }
                if (!validName(key, MAX_EVENT_NAME_LENGTH)) {
                    Log.e(TAG, "Invalid event parameter name. Parameter dropped: " + key);
                    continue;
                }
                Object value = params.get(key);
                if (value instanceof String && ((String) value).length() > MAX_PARAM_VALUE_LENGTH) {
                    value = ((String) value).substring(0, MAX_PARAM_VALUE_LENGTH);
                }
                if (value instanceof String) accepted.putString(key, (String) value);
                else if (value instanceof Long || value instanceof Integer) accepted.putLong(key, ((Number) value).longValue());
                else if (value instanceof Double || value instanceof Float) accepted.putDouble(key, ((Number) value).doubleValue());
                else if (value instanceof Boolean) accepted.putLong(key, (Boolean) value ? 1L : 0L);
                else Log.e(TAG, "Unsupported type of event parameter value. Parameter dropped: " + key);
            }
        }
        // The accepted event only goes to the log and is kept nowhere, unlike the real SDK, which
        // queues it for upload to Analytics.
        Log.v(TAG, "Logging event: name=" + name + ", params=" + accepted);
    }

    /** Sets a user property (name up to 24 chars, value up to 36 chars; null clears it). */
    public final void setUserProperty(String name, String value) {
        if (!validName(name, MAX_USER_PROPERTY_NAME_LENGTH)) {
            Log.e(TAG, "Invalid user property name. User property will not be set: " + name);
            return;
        }
        if (value != null && value.length() > MAX_USER_PROPERTY_VALUE_LENGTH) {
            Log.e(TAG, "User property value is too long. User property will not be set: " + name);
            return;
        }
        // The property is only logged: nothing is stored or attached to later events, unlike the
        // real SDK.
        Log.v(TAG, "Setting user property: " + name + "=" + value);
    }

    private static boolean validName(String name, int maxLength) {
        if (name == null || name.length() > maxLength || !NAME.matcher(name).matches()) return false;
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) return false;
        }
        return true;
    }

    public static class Event {
        public static final String PURCHASE = "purchase";
        public static final String SCREEN_VIEW = "screen_view";
        public static final String SHARE = "share";

        protected Event() {}
    }

    public static class Param {
        public static final String SCREEN_NAME = "screen_name";

        protected Param() {}
    }
}
