/*
 * Wraps per-section private SharedPreferences of the application instance. Writes pick the typed
 * setter from the value's runtime class, fall back to Gson JSON for any other object, and commit
 * synchronously, so a read right after a put sees the value. The one-section helpers all target
 * the default section, and its boolean reads default to true.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmenia.vssq.SettingsApplication;
import com.google.gson.Gson;

/**
 * The ad settings. Flags and strings live in the "ad_config" preferences; put with a section
 * writes to the preferences file of that name, so StatsReporter reads the same values by file
 * and key. Flags read true until they are written false.
 */
public class AdConfig {
    private static final String DEFAULT_SECTION = "ad_config";
    private static final String PROTOCOL_KEY = "protocol_";

    public static class ConfigKey {
        /**
         * The ads strategy that GetAdsIcon serves, as JSON.
         */
        public static final String STRATEGY_SECTION = "ad_strategy";
        public static final String STRATEGY_NAME = "strategy";
        /**
         * The ad-limit setting: how many launches one ad show covers.
         */
        public static final String PREF_NAME = "ad_limit";
        public static final String LIMIT_KEY = "limit";
    }

    /**
     * Each section is its own preferences file, so the same key in two sections holds two separate
     * values.
     */
    private static SharedPreferences prefs(String section) {
        return SettingsApplication.getInstance().getSharedPreferences(section, Context.MODE_PRIVATE);
    }

    /**
     * Strings and numbers are stored as they are, anything else as its JSON.
     */
    public static void put(String section, String name, Object value) {
        SharedPreferences.Editor editor = prefs(section).edit();
        // A null value removes the key, so a later read returns its default: null for get, true
        // for getBoolean.
        if (value == null) {
            editor.remove(name);
        } else if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(name, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(name, (Long) value);
        } else if (value instanceof String) {
            editor.putString(name, (String) value);
        } else {
            // Any other type, e.g. a Float or a list, is stored as its JSON text, so reading it
            // back means parsing that string.
            editor.putString(name, new Gson().toJson(value));
        }
        // commit writes synchronously and blocks the caller until the file is written.
        editor.commit();
    }

    public static void put(String name, Object value) {
        put(DEFAULT_SECTION, name, value);
    }

    /**
     * Reads string values only; a key written through putInt or putBoolean makes getString throw
     * ClassCastException.
     */
    public static String get(String section, String name) {
        return prefs(section).getString(name, null);
    }

    public static boolean getBoolean(String key) {
        // The default of true means a flag that was never written, or was removed by a null put,
        // reads as set.
        return prefs(DEFAULT_SECTION).getBoolean(key, true);
    }

    public static void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public static String getString(String key, String defValue) {
        return prefs(DEFAULT_SECTION).getString(key, defValue);
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    /**
     * The user protocol is asked for once per app version: until the flag of that version is
     * written false (agreed), this is true.
     */
    public static boolean needProtocol(String versionName) {
        // The key is the prefix followed by the version name, e.g. "2.1" reads "protocol_2.1", so
        // each new version starts out true.
        return getBoolean(PROTOCOL_KEY + versionName);
    }
}
