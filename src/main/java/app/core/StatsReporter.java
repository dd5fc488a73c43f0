/*
 * Reads and writes typed values in any named private preferences file of the application. putValue
 * picks the editor method by the value's type and saves with commit, which blocks until the write
 * is done. getValue reads the whole map and checks the type itself instead of calling a typed
 * getter.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmenia.vssq.SettingsApplication;

/**
 * Values kept by preferences file and key (the licence activation time, counters, the ad limit,
 * the device id).
 */
public class StatsReporter {

    private static SharedPreferences prefs(String file) {
        return SettingsApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void putValue(String file, String key, Object value) {
        SharedPreferences.Editor editor = prefs(file).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value goes to putString as null, which removes the key.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.commit();
    }

    /**
     * Returns defValue when nothing of defValue's type is stored under the key.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(String file, String key, T defValue) {
        Object value = prefs(file).getAll().get(key);
        // A stored Integer 3 read with default 0L returns 0L, not 3, because the stored object is
        // not a Long. A null default returns whatever is stored.
        if (value == null || (defValue != null && !defValue.getClass().isInstance(value))) {
            return defValue;
        }
        return (T) value;
    }
}
