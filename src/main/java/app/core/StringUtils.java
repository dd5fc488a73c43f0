/*
 * A null-or-empty check and a file-name extractor built on it.
 */
package app.core;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 取地址中的文件名（不含扩展名），如 http://host/files/a.apk?t=1 得到 a
     */
    public static String getFileName(String url) {
        if (isEmpty(url)) {
            return "";
        }
        String name = url;
        int end = name.indexOf('?');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        end = name.indexOf('#');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        // Cuts the query and then the fragment before the path, so "dir/b.tar.gz#top" gives
        // "b.tar". A string without a slash is kept whole.
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names like ".cfg" whole instead of turning them into an empty string.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name;
    }
}
