/*
 * matches() tests the whole string, so any character before or after the 11 digits fails.
 */
package com.renlarix.tools.utils;

import java.util.regex.Pattern;

public class CheckNumber {
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    /**
     * 大陆手机号：以 1 开头的 11 位数字
     */
    public static boolean isMobileNO(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }
}
