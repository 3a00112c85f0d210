/*
 * Pins the input checks of StringUtils: which strings count as mainland mobile numbers, which
 * contain Chinese or full-width characters, and how the emptiness checks treat null.
 */
package com.ixdarel.android.esd.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void isTrueMobileTakesOnlyMainlandMobileNumbers() {
        assertTrue(StringUtils.isTrueMobile("13812345678"));
        assertTrue(StringUtils.isTrueMobile("19912345678"));
        // A second digit of 2 fails where 3 and 9 pass; ten digits, twelve digits and embedded
        // spaces also fail.
        assertFalse(StringUtils.isTrueMobile("12812345678"));
        assertFalse(StringUtils.isTrueMobile("1381234567"));
        assertFalse(StringUtils.isTrueMobile("138123456789"));
        assertFalse(StringUtils.isTrueMobile("138 1234 5678"));
        assertFalse(StringUtils.isTrueMobile(""));
    }

    @Test
    public void hasFullCharFindsChineseAndFullWidthCharacters() {
        assertFalse(StringUtils.hasFullChar("abc123!@#"));
        assertTrue(StringUtils.hasFullChar("abc密码"));
        assertTrue(StringUtils.hasFullChar("ａｂｃ１２３"));
        // A full-width comma alone is enough to make the result true.
        assertTrue(StringUtils.hasFullChar("abc，"));
    }

    @Test
    public void isEmptyToleratesNull() {
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        assertFalse(StringUtils.isEmpty(".//Uploads/head/a.png"));
        assertFalse(StringUtils.isNotEmpty(null));
    }
}
