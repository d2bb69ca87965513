package com.example.agahboors.utils;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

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

    // The server takes the password with every call, so it is kept, but only sealed with a key that
    // the Android keystore holds and never gives out: USER_PASS holds the IV and the sealed password.
    public static void putUserPass(SharedPreferences.Editor editor, String pass) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, userPassKey());
            byte[] sealed = cipher.doFinal(pass.getBytes(StandardCharsets.UTF_8));
            editor.putString("USER_PASS", Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP)
                    + ":" + Base64.encodeToString(sealed, Base64.NO_WRAP));
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // The stored password, or "NULL" when there is none. A value that does not unseal, such as a
    // password stored in plain text before it was sealed, is given as it is.
    public static String userPass() {
        String stored = preferences.getString("USER_PASS", "NULL");
        int split = stored.indexOf(':');
        if (split < 0) {
            return stored;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, userPassKey(),
                    new GCMParameterSpec(128, Base64.decode(stored.substring(0, split), Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(stored.substring(split + 1), Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            return stored;
        }
    }

    private static SecretKey userPassKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (keyStore.containsAlias("user_pass")) {
            return (SecretKey) keyStore.getKey("user_pass", null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder("user_pass", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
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
