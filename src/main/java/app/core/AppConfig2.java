/*
 * Holds the app's configuration calls. Activation and type are read from and written to the
 * prefName store through StatsReporter, while refresh and sync are posted as empty messages to the
 * AdHandlerThread handler. One instance is created lazily by getInstance, and it keeps no fields
 * of its own.
 */
package app.core;

/**
 * The app's stored configuration, among it the licence activation: a successful key check
 * records its time as "active" in the prefName file (activeKey names the same file), and until
 * then every start asks for a key.
 */
public class AppConfig2 {
    public static final String prefName = "vssq_config";
    public static final String activeKey = prefName;
    public static final int DEFAULT_TYPE = 0;

    private static final String ACTIVE = "active";
    private static final String TYPE = "type";

    private static AppConfig2 instance;

    public static synchronized AppConfig2 getInstance() {
        if (instance == null) {
            instance = new AppConfig2();
        }
        return instance;
    }

    /**
     * True while no key activation is recorded.
     */
    public boolean isAuthRequired() {
        // A missing value reads as 0, so an install that never stored one counts as not activated;
        // any stored time above 0 counts as activated.
        long active = StatsReporter.getValue(prefName, ACTIVE, 0L);
        return active <= 0;
    }

    /**
     * Stores which configuration the app runs with.
     */
    public void update(int type) {
        StatsReporter.putValue(prefName, TYPE, type);
    }

    /**
     * Has the ad thread refresh the ad data for the current user.
     */
    public void refresh() {
        AdHandlerThread.getHandler().sendEmptyMessage(AdHandlerThread.MSG_REFRESH);
    }

    /**
     * Has the ad thread check the configuration (or, signed in, the user, VIP and features).
     */
    public void syncConfig() {
        AdHandlerThread.getHandler().sendEmptyMessage(AdHandlerThread.MSG_CHECK);
    }

    public void reportResume() {
        // Adds one to the "resume" counter kept by EventReporter.
        EventReporter.getInstance().report("resume");
    }
}
