// Replacement for the maker's com.appbox.baseutils.StringUtils (not available).
package com.appbox.baseutils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
