/*
 * Checks that getParsedString spells a digit string in Persian words, from zero through
 * three-digit groups up to millions and billions.
 */
package com.example.agahboors.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PersianNumbersToLettersConverterTest {

    private final PersianNumbersToLettersConverter converter = new PersianNumbersToLettersConverter();

    @Test
    public void zeroIsSefr() {
        assertEquals("صفر", converter.getParsedString("0"));
    }

    @Test
    public void belowAThousandJoinsHundredsTensAndUnits() {
        assertEquals("هفت", converter.getParsedString("7"));
        assertEquals("شانزده", converter.getParsedString("16"));
        assertEquals("نود", converter.getParsedString("90"));
        // Hundreds, tens and units are joined with the Persian word for "and" only between
        // non-zero parts.
        assertEquals("سیصد و چهل و پنج", converter.getParsedString("345"));
        assertEquals("پانصد و دوازده", converter.getParsedString("512"));
    }

    @Test
    public void largerAmountsNameEachGroupAndSkipEmptyOnes() {
        assertEquals("یک میلیون و پانصد هزار", converter.getParsedString("1500000"));
        // Empty thousand and million groups are dropped, so 2,000,000,021 reads as two billion and
        // twenty-one.
        assertEquals("دو میلیارد و بیست و یک", converter.getParsedString("2000000021"));
    }
}
