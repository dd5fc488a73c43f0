/*
 * Produces random 32-character ids and MD5 digests rendered as lowercase hex.
 */
package app.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * MD5 摘要与随机标识
 */
public class Hashing {

    /**
     * 随机生成一个标识（无横线的 UUID）
     */
    public static String generateId() {
        // A UUID string has 36 characters with four hyphens, so 32 hex characters remain.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 文本的 MD5，32 位小写十六进制
     */
    public static String hash(String text) {
        return hash(text, "");
    }

    /**
     * 加盐后的 MD5（盐在前），32 位小写十六进制；text 为 null 时返回空串
     */
    public static String hash(String text, String salt) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The salt is prepended, so text "a" with salt "s" digests "sa"; the joined string is
            // encoded as UTF-8.
            byte[] digest = md5.digest((salt + text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff and formatting with %02x turns each of the 16 bytes into two
                // hex digits, 32 in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }
}
