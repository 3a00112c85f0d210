package com.ixdarel.android.esd.utils;

import java.util.regex.Pattern;

/**
 * String checks of the forms.
 */
public class StringUtils {
    /** A mainland mobile number: 11 digits, "1" then 3-9. */
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * True when the text holds a double-width character (Chinese, full-width letters or signs).
     */
    public static boolean hasFullChar(String str) {
        // A null str throws here. An empty one gives false.
        for (int i = 0; i < str.length(); i++) {
            // Every char above Latin-1 counts, not only CJK, so 'é' (0xE9) is false and '€'
            // (0x20AC) is true.
            if (str.charAt(i) > 0xFF) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTrueMobile(String mobile) {
        // matches() needs the whole text, so spaces or a country prefix fail. A null mobile gives
        // false.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
