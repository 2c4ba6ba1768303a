/*
 * Static helpers that strip control characters from both ends of a string, each scanning inward to
 * the first char above its cutoff and returning the substring in between; null or blank input is
 * returned unchanged.
 */
package co.pelvozo.pay.util;

import org.apache.commons.lang.StringUtils;

/**
 * 字符串一些额外需要用的到的方法
 */

public class StringTrimmer {
    /**
     * Applies String.trim and then the newline, carriage-return and tab trims, in that order.
     */
    public static String trimAll(String str) {
        if (StringUtils.isBlank(str)) {
            return str;
        }
        str = str.trim();
        str = trimNewlines(str);
        str = trimCarriageReturns(str);
        str = trimTabs(str);
        return str;
    }

    public static String trimCarriageReturns(String str) {
        if (StringUtils.isBlank(str)) {
            return str;
        }
        int i = 0;
        int r = str.length();
        final char[] chars = str.toCharArray();
        // The cutoff 0x0D takes in tab and newline as well: for "\t\rab\n", i stops at 2 and r at
        // 4, giving "ab".
        while (i < r && chars[i] <= 0x0D) {
            i++;
        }
        while (i < r && chars[r - 1] <= 0x0D) {
            r--;
        }
        // When nothing was removed, the original reference is returned.
        if (i > 0 || r < str.length()) {
            str = str.substring(i, r);
        }
        return str;
    }


    public static String trimNewlines(String str) {
        if (StringUtils.isBlank(str)) {
            return str;
        }
        int lpos = 0;
        int rpos = str.length();
        final char[] chars = str.toCharArray();
        // Strips every char up to 0x0A, which includes tab.
        while (lpos < rpos && chars[lpos] <= 0x0A) {
            lpos++;
        }
        while (lpos < rpos && chars[rpos - 1] <= 0x0A) {
            rpos--;
        }
        if (lpos > 0 || rpos < str.length()) {
            str = str.substring(lpos, rpos);
        }
        return str;
    }

    public static String trimTabs(String str) {
        if (StringUtils.isBlank(str)) {
            return str;
        }
        int lpos = 0;
        int rpos = str.length();
        final char[] chars = str.toCharArray();
        // Only chars up to 0x09 go, so a newline at either end stays.
        while (lpos < rpos && chars[lpos] <= 0x09) {
            lpos++;
        }
        while (lpos < rpos && chars[rpos - 1] <= 0x09) {
            rpos--;
        }
        if (lpos > 0 || rpos < str.length()) {
            str = str.substring(lpos, rpos);
        }
        return str;
    }
}
