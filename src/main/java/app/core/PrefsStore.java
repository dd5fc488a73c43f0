/*
 * Opens the private preferences file "vssq_user" through the application instance, so any caller
 * can reach it without its own Context.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmenia.vssq.SettingsApplication;

/**
 * The signed-in account's preferences (GODIN_ID and the like).
 */
public class PrefsStore {
    private static final String FILE_NAME = "vssq_user";

    public static SharedPreferences get() {
        return SettingsApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
