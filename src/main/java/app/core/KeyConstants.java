/*
 * Builds the preference keys. The guide key has AppConfig.VERSION_NAME appended, so each new
 * version name starts with an unset guide flag.
 */
package app.core;

/**
 * Keys of the flags kept through SpUtil.
 */
public class KeyConstants {

    /**
     * The desk's first-start guide flag, asked for once per app version.
     */
    public static String getGuideKey() {
        return "guide_" + AppConfig.VERSION_NAME;
    }

    /**
     * The flag that the notice dialog was closed.
     */
    public static String getNoticeClosedKey() {
        return "notice_closed";
    }
}
