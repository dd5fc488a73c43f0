/*
 * Shows toasts with the application context, posting to the main thread when called from any other
 * thread. The info and success variants are short and the warning and error variants are long, but
 * all look the same.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evmenia.vssq.SettingsApplication;

/**
 * 全局提示，可在任意线程调用
 */
public class ToastUtil {

    /**
     * Bound to the main looper, so posted toasts run on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showInfo(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showSuccess(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showWarning(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showError(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        // On the main thread the toast shows at once. Elsewhere it waits its turn in the main
        // queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(SettingsApplication.getInstance(), text, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SettingsApplication.getInstance(), text, duration).show();
                }
            });
        }
    }
}
