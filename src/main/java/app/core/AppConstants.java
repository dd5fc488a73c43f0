/*
 * Collects shared constants: key strings for ad entry fields, product, pin and mode codes, package
 * and broadcast action names, integer result and mode codes, storage paths under external storage,
 * and fixed-size lists of package names and display names. None of these values is computed except
 * the paths and the lists, which are built once when the class loads.
 */
package app.core;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class AppConstants {

    /**
     * Key strings for the fields of one ad entry, such as its name, position, icon and refresh
     * settings.
     */
    public static class AdFieldKeys {
        public static final String nameKey = "name";
        public static final String positionKey = "position";
        public static final String thirdLinkKey = "third_link";
        public static final String iconPathKey = "icon_path";
        public static final String iconKey = "icon";
        //广告id的key
        public static final String adIdKey = "ad_id";
        public static final String sourceKey = "source";
        public static final String refreshTimeKey = "refresh_time";
        public static final String refreshCountKey = "refresh_count";
    }

    public static final String PRODUCT_CODE_A = "O2018071303";
    public static final String PRODUCT_CODE_B = "O2018071304";

    public static final String PAY_PIN_A = "0000";
    public static final String PAY_PIN_B = "0000";

    public static final int MODE_NONE_CODE = 4369;
    public static final int MODE_HALF_CODE = 8738;
    public static final int MODE_FULL_CODE = 13107;
    public static final int MODE_LAST_CODE = 17476;

    public static final String INTERACTIVE_PACKAGE = "com.evmenia.interactive";

    // 特定名词
    public static final String DEFAULT_NAME = "推啊桌面";

    /**
     * On and off flags are strings rather than booleans, so compare them with equals, not ==.
     */
    public static final String FLAG_OFF = "0";
    public static final String FLAG_ON = "1";

    public static final String ACTIVATE_VIP_RECEIVER = "com.quabedor.webusiness.ActivateVipReceiver";

    public static final String VIP_CHANGE_ACTION = "com.quabedor.webusiness.vipchange";

    public static final String VSSQ_PACKAGE = "com.evmenia.vssq";
    public static final String ATTENDANCE_VIP_PACKAGE = "com.evmenia.vssq.attendancevip";

    public static final String SHARE_APP_ID = "APP_ID_PLACEHOLDER";
    public static final String SHARE_KEY_A = "KEY_A_PLACEHOLDER";
    public static final String SHARE_KEY_B = "KEY_B_PLACEHOLDER";
    public static final String SHARE_KEY_C = "KEY_C_PLACEHOLDER";
    public static final String SHARE_KEY_D = "KEY_D_PLACEHOLDER";

    public static final String PRODUCT_ID_A = "O2018071301";
    public static final String PRODUCT_ID_B = "O2018071302";

    public static String extraTargetIntent = "V.Extra.TargetIntent";
    public static String adPositionKey = "adPosition";
    public static String pkgKey = "pkg";

    /**
     * Some results share a value: RESULT_TIMEOUT and RESULT_ERROR are both -1, and RESULT_CANCEL
     * and RESULT_DENIED are both -2, so a compare by value can't tell either pair apart.
     */
    public static int RESULT_NONE = 0;
    public static int RESULT_ERROR = -1;
    public static int RESULT_OK = 1;
    public static int RESULT_PENDING = 2;
    public static int RESULT_CLICKED = 3;
    public static int RESULT_CANCEL = -2;
    public static int RESULT_TIMEOUT = -1;
    public static int RESULT_DENIED = -2;
    public static int RESULT_INVALID = -3;
    public static int RESULT_UNKNOWN = -4;

    public static int MODE_DEFAULT = 0;
    public static int MODE_SECOND = 1;
    public static int MODE_THIRD = 2;

    /**
     * 储存目录
     */
    public static final String storageDir = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "vssq";
    /**
     * storageDir calls Environment once, when the class first loads, and it is declared above
     * these paths because static fields are initialized in textual order and these read it.
     */
    public static final String bannerDir = storageDir + File.separator + "Banner";

    /**
     * Builds two levels below storageDir, for example <external storage>/vssq/notice/NoticeInfo.
     */
    public static final String noticeInfoPath = storageDir + File.separator + "notice"
            + File.separator + "NoticeInfo";

    // Godinsec的包名
    private static final String[] godinsecPackageNames = {"com.godinsec.godinsec_private_space01",
            "com.godinsec.godinsec_private_space02", "com.godinsec.godinsec_private_space03",
            "com.godinsec.godinsec_private_space04", "com.godinsec.godinsec_private_space05"};

    /**
     * Arrays.asList gives a fixed-size view over the private array, so add and remove throw
     * UnsupportedOperationException. The guide list below wraps the same array, so a set on one
     * list shows in the other.
     */
    public static final List<String> godinsecPackageList = Arrays.asList(AppConstants.godinsecPackageNames);

    /**
     * The spaces whose permissions the desk's guide dialog explains: the Godinsec spaces.
     */
    public static final List<String> guidePackageList = Arrays.asList(AppConstants.godinsecPackageNames);

    // 微信分身的名称
    private static final String[] wechatCloneNames = {"微信分身1", "微信分身2",
            "微信分身3", "微信分身4", "微信分身5"};

    /**
     * Fixed-size list of the five clone display names, numbered 1 to 5 in order.
     */
    public static final List<String> wechatCloneList = Arrays.asList(AppConstants.wechatCloneNames);
}
