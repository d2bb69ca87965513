package com.example.agahboors.utils;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class G extends Application {

    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    // The activity on screen; every activity sets it in onResume.
    public static Activity curentActivity;

    // Settings from get_setting, by name.
    public static Map<String, String> setting = new HashMap<>();

    // Firebase token, sent as "pusheid" on login. Ion cannot send null, so it starts empty.
    public static String token = "";

    // The choices an order flow hands from one screen to the next.
    public static String user_selected_order_type;
    public static String user_selected_product_type;
    public static String user_selected_package_id;
    public static String user_selected_product_min_price;
    public static String user_selected_product_max_price;
    public static String user_selected_factor_id;
    public static String user_selected_package_type;
    public static String user_selected_date;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        editor = preferences.edit();
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(newToken -> token = newToken);
    }

    // Persian (۰-۹) and Arabic-Indic (٠-٩) digits become ASCII digits; other characters are kept.
    public static String faToEn(String text) {
        StringBuilder result = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= '۰' && c <= '۹') {
                result.append((char) ('0' + (c - '۰')));
            } else if (c >= '٠' && c <= '٩') {
                result.append((char) ('0' + (c - '٠')));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    // Persian when every character is in the Arabic block (U+0600-U+06FF, which holds the Persian
    // digits too: callers reject those with has_text_perisan_numbers), a space or a zero-width
    // non-joiner, and at least one is a letter.
    public static boolean is_textPersian(String text) {
        return text.matches("[\\u0600-\\u06FF\\u200C ]*[\\u0600-\\u06FF&&\\p{L}][\\u0600-\\u06FF\\u200C ]*");
    }

    public static boolean has_text_perisan_numbers(String text) {
        return Pattern.compile("[۰-۹٠-٩]").matcher(text).find();
    }

    // Splits a club code such as "AF7898": part 1 gives its letters ("AF"), part 2 its digits ("7898").
    public static String separateDigitsAndAlphabets(String code, int part) {
        StringBuilder letters = new StringBuilder();
        StringBuilder digits = new StringBuilder();
        for (char c : code.toCharArray()) {
            if (Character.isDigit(c)) {
                digits.append(c);
            } else if (Character.isLetter(c)) {
                letters.append(c);
            }
        }
        return part == 1 ? letters.toString() : digits.toString();
    }
}
