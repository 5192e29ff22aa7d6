// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (com.google.firebase:firebase-config
// is not served here): the members the app calls. Values come from the activated config, then
// from the in-app defaults, then the static defaults ("", 0, false), with the real library's
// parsing rules. There is no Remote Config backend here: a fetch finds no template newer than the
// active one, so fetchAndActivate succeeds with false and the in-app defaults stay in force.
package com.google.firebase.remoteconfig;

import android.util.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static final String TAG = "FirebaseRemoteConfig";
    private static final Pattern TRUE_REGEX = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE_REGEX = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private volatile Map<String, String> activeConfigs = Collections.emptyMap();
    /**
     * Kept in memory only, unlike Remote Config, which also writes the defaults to its on-device
     * cache, so a new process here has none until setDefaultsAsync runs again.
     */
    private volatile Map<String, String> defaultConfigs = Collections.emptyMap();
    private volatile FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    FirebaseRemoteConfig() {}

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        String active = activeConfigs.get(key);
        if (active != null) return active;
        String fallback = defaultConfigs.get(key);
        if (fallback != null) return fallback;
        logNoValue(key, "String");
        return DEFAULT_VALUE_FOR_STRING;
    }

    public long getLong(String key) {
        Long active = asLong(activeConfigs.get(key));
        if (active != null) return active;
        Long fallback = asLong(defaultConfigs.get(key));
        if (fallback != null) return fallback;
        logNoValue(key, "Long");
        return DEFAULT_VALUE_FOR_LONG;
    }

    public boolean getBoolean(String key) {
        Boolean active = asBoolean(activeConfigs.get(key));
        if (active != null) return active;
        Boolean fallback = asBoolean(defaultConfigs.get(key));
        if (fallback != null) return fallback;
        logNoValue(key, "Boolean");
        return DEFAULT_VALUE_FOR_BOOLEAN;
    }

    /** Keeps the settings (minimum fetch interval) for later fetches. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Replaces the in-app defaults; each value is kept as its string form (bytes as UTF-8). */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        Map<String, String> strings = new HashMap<>();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            Object value = entry.getValue();
            strings.put(entry.getKey(), value instanceof byte[]
                    ? new String((byte[]) value, StandardCharsets.UTF_8) : String.valueOf(value));
        }
        defaultConfigs = Collections.unmodifiableMap(strings);
        return Tasks.forResult(null);
    }

    /**
     * Fetches the template and activates it if it is newer than the active config; true when
     * values changed. With no backend here, nothing newer is ever found.
     */
    public Task<Boolean> fetchAndActivate() {
        Log.d(TAG, "Fetch (minimum interval " + settings.getMinimumFetchIntervalInSeconds()
                + " s): no newer template; active config kept.");
        return Tasks.forResult(false);
    }

    private static Long asLong(String value) {
        if (value == null) return null;
        try {
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Boolean asBoolean(String value) {
        if (value == null) return null;
        if (TRUE_REGEX.matcher(value).matches()) return true;
        if (FALSE_REGEX.matcher(value).matches()) return false;
        return null;
    }

    private static void logNoValue(String key, String type) {
        Log.w(TAG, String.format("No value of type '%s' exists for parameter key '%s'.", type, key));
    }
}
