/*
 * Collects preferences file names and key names as shared constants, one nested group per stored
 * value, so every reader and writer uses the same strings.
 */
package app;

/**
 * Preferences files and keys read and written through StatsReporter.
 */
public class PrefKeys {

    public static class CallCount {
        public static final String PREF_NAME = "call_count";
        public static final String KEY = "count";
    }

    public static class DeviceKeys {
        public static final String FILE = "device";
        public static final String KEY = "device_id";
    }
}
