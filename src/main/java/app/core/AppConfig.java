/*
 * Fixed build settings as static final constants. Each value is a literal, so javac copies it into
 * every class that reads it, and a change here takes effect only after those classes are
 * recompiled as well.
 */
package app.core;

public final class AppConfig {

    public static final boolean DEBUG = false;

    public static final String PACKAGE_NAME = "com.evmenia.vssq";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int KEY_LENGTH = 16;

    public static final String VERSION_NAME = "1.0.7";
    public static final String CHANNEL = "YYSD";
    public static final String HOST_URL = "https://api.example";
    public static final String API_PATH = "/vssq/api/v1.0/";

    public static final String WXPAY_PATH = "/vssq/wxpay/";

    public static final boolean LOG_ENABLED = false;

    public static final boolean TEST_MODE = false;

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
