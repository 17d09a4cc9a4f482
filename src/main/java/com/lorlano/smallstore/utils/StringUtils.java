/*
 * Null-or-empty check and an MD5 hex digest of a string.
 */
package com.lorlano.smallstore.utils;

import java.security.MessageDigest;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String getMD5Str(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // A byte argument formats as unsigned, so -1 gives "ff" and every byte yields two
                // digits.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
