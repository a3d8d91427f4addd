/*
 * Null-safe check: a null or zero-length string counts as empty.
 */
package cn.jiguang.junion.common.util;

public class StringUtils {

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
