package app;

/**
 * Preferences files and keys read and written through StatsReporter.
 */
public class PrefKeys {

    /**
     * The ad-limit setting (the same file and key as AdConfig.ConfigKey.PREF_NAME / LIMIT_KEY).
     */
    public static class AdLimit {
        public static final String file = "ad_limit";
        public static final String key = "limit";
    }

    public static class CallCount {
        public static final String PREF_NAME = "call_count";
        public static final String KEY = "count";
    }

    public static class DeviceKeys {
        public static final String FILE = "device";
        public static final String KEY = "device_id";
    }
}
