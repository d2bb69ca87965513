package com.example.agahboors.utils;

import java.util.ArrayList;
import java.util.List;

// Writes an amount given as a string of digits in Persian words, e.g. "1500000" gives
// "یک میلیون و پانصد هزار".
public class PersianNumbersToLettersConverter {

    private static final String[] ONES = {"", "یک", "دو", "سه", "چهار", "پنج", "شش", "هفت", "هشت", "نه"};
    private static final String[] TEENS = {"ده", "یازده", "دوازده", "سیزده", "چهارده", "پانزده", "شانزده", "هفده", "هجده", "نوزده"};
    private static final String[] TENS = {"", "", "بیست", "سی", "چهل", "پنجاه", "شصت", "هفتاد", "هشتاد", "نود"};
    private static final String[] HUNDREDS = {"", "صد", "دویست", "سیصد", "چهارصد", "پانصد", "ششصد", "هفتصد", "هشتصد", "نهصد"};
    // One name for each group of three digits; enough for any long.
    private static final String[] SCALES = {"", " هزار", " میلیون", " میلیارد", " تریلیون", " کوادریلیون", " کوینتیلیون"};

    public String getParsedString(String number) {
        long value = Long.parseLong(number);
        if (value == 0) {
            return "صفر";
        }
        // Takes groups of three digits from the lowest up and puts each in front of the last.
        List<String> parts = new ArrayList<>();
        for (int scale = 0; value > 0; scale++) {
            int group = (int) (value % 1000);
            if (group != 0) {
                parts.add(0, threeDigits(group) + SCALES[scale]);
            }
            value /= 1000;
        }
        return String.join(" و ", parts);
    }

    // Words for 1 to 999, joined by " و ".
    private String threeDigits(int group) {
        List<String> words = new ArrayList<>();
        if (group >= 100) {
            words.add(HUNDREDS[group / 100]);
        }
        int rest = group % 100;
        if (rest >= 10 && rest < 20) {
            words.add(TEENS[rest - 10]);
        } else {
            if (rest >= 20) {
                words.add(TENS[rest / 10]);
            }
            if (rest % 10 != 0) {
                words.add(ONES[rest % 10]);
            }
        }
        return String.join(" و ", words);
    }
}
