/*
 * Plain unit tests of G's static text helpers, run without an Android runner.
 */
package com.example.agahboors.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GTest {

    @Test
    public void faToEnConvertsPersianAndArabicDigitsOnly() {
        assertEquals("09121234567", G.faToEn("۰۹۱۲۱۲۳۴۵۶۷"));
        // The Arabic-Indic one and two are converted as well, while Latin letters pass through
        // unchanged.
        assertEquals("pass12ab", G.faToEn("pass١٢ab"));
    }

    @Test
    public void persianTextIsToldFromLatinMixedAndDigits() {
        assertTrue(G.is_textPersian("علی رضایی"));
        // A zero-width non-joiner inside a word still counts as Persian. Any Latin letter or digit
        // fails the check, and so does input that is only spaces.
        assertTrue(G.is_textPersian("نیک\u200Cنام"));
        assertFalse(G.is_textPersian("Ali Rezaei"));
        assertFalse(G.is_textPersian("AB12cd34"));
        assertFalse(G.is_textPersian("علی Rezaei"));
        assertFalse(G.is_textPersian("علی 12"));
        assertFalse(G.is_textPersian("   "));
    }

    @Test
    public void persianDigitsAreFoundInText() {
        assertTrue(G.has_text_perisan_numbers("علی ۱۲"));
        // An Arabic-Indic three counts, as the Persian digits do.
        assertTrue(G.has_text_perisan_numbers("علی ٣"));
        assertFalse(G.has_text_perisan_numbers("علی 12"));
    }

    @Test
    public void clubCodeSplitsIntoLettersAndDigits() {
        // Mode 1 returns the letters and mode 2 the digits; empty input gives an empty string.
        assertEquals("AF", G.separateDigitsAndAlphabets("AF7898", 1));
        assertEquals("7898", G.separateDigitsAndAlphabets("AF7898", 2));
        assertEquals("", G.separateDigitsAndAlphabets("", 1));
    }
}
