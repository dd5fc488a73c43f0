/*
 * Keeps one integer per event name in the event_report preferences of the application and adds one
 * on every report, logging the name as well.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evmenia.vssq.SettingsApplication;

/**
 * Counts the app's named events (screens shown, failed protocol codes, ad results) in the
 * "event_report" preferences, one counter per event name.
 */
public class EventReporter {
    private static final String TAG = "EventReporter";
    public static final String PREF_NAME = "event_report";
    private static EventReporter instance;

    public static synchronized EventReporter getInstance() {
        if (instance == null) {
            instance = new EventReporter();
        }
        return instance;
    }

    public synchronized void report(String event) {
        Log.i(TAG, event);
        SharedPreferences sp = SettingsApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Read and increment run under the instance lock, so concurrent reports through this
        // object are not lost; apply updates memory at once and writes to disk later. Example: a
        // third "resume" turns 2 into 3.
        sp.edit().putInt(event, sp.getInt(event, 0) + 1).apply();
    }
}
