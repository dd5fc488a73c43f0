/*
 * Builds permission names by appending suffixes to the package name. For example, the C2D name
 * becomes com.evmenia.vssq.permission.C2D_MESSAGE. The last name is a fixed string that does not
 * depend on the package.
 */
package app.core;

public final class AppPermissions {

    public static final class PermissionNames {

        public static final String c2dMessagePermission = AppConfig.PACKAGE_NAME + ".permission.C2D_MESSAGE";
        public static final String pushMessagePermission = AppConfig.PACKAGE_NAME + ".push.permission.MESSAGE";
        /**
         * 接收miPush消息的权限
         */
        public static final String mipushReceivePermission = AppConfig.PACKAGE_NAME + ".permission.MIPUSH_RECEIVE";

        public static final String vssqPermission = "com.vssq.permission";
    }
}
