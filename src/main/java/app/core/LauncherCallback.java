/*
 * A single callback that carries the cleaner's result strings back to the caller.
 */
package app.core;

/**
 * ProcessCleaner's result: results[0] the closed process count, results[1] the freed memory in M.
 */
public interface LauncherCallback {
    void onResult(String[] results);
}
