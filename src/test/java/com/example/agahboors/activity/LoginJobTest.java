/*
 * Drives the login screen from a fresh splash start. A first tap on the login button sends the
 * typed number and reveals the password box; a second tap on the same button signs in. The tests
 * cover a successful sign-in with the stored phone, password, wallet and fee setting, a number
 * typed in Persian digits, a wrong password that leaves the screen open and stores nothing, and
 * local refusals of bad numbers and short passwords.
 */
package com.example.agahboors.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.example.agahboors.JobTestBase;
import com.example.agahboors.R;
import com.example.agahboors.utils.G;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginJobTest extends JobTestBase {

    /**
     * Set by openLogin, so each test must call openLogin before enterRegisteredNumber or before
     * reading any view.
     */
    private LoginActivity login;

    private LoginActivity openLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // With no stored sign-in, the splash screen is expected to move on to login, and the
        // reached activity is also kept in the field.
        return login = follow(LoginActivity.class);
    }

    /** The first tap asks the server about the number and shows the password box. */
    private void enterRegisteredNumber(String mobile) {
        type(login.findViewById(R.id.login_phone_edtTxt), mobile);
        click(login.findViewById(R.id.login_btn_login));
        View passwordBox = login.findViewById(R.id.etPasswordLrayout);
        // Returns only once the box is visible, so the caller's next tap on the same button is the
        // password step.
        waitFor(() -> passwordBox.getVisibility() == View.VISIBLE);
    }

    @Test
    public void registeredNumberShowsThePasswordBoxThenSignsIn() {
        openLogin();
        enterRegisteredNumber("09125555555");
        type(login.findViewById(R.id.etPasswrord), "1234");
        click(login.findViewById(R.id.login_btn_login));

        follow(MainActivity.class);
        assertEquals("ورود با موفقیت انجام شد", lastToast());
        assertEquals("09125555555", G.preferences.getString("USER_PHONE", ""));
        assertPassStored("1234");
        assertEquals(30000000L, G.preferences.getLong("USER_WALLET", 0));
        assertEquals("0", G.setting.get("buy_fee"));
    }

    @Test
    public void numberInPersianDigitsIsAccepted() {
        openLogin();
        // The test passes only if the password box appears, so the Persian digits must be read as
        // the same registered number.
        enterRegisteredNumber("۰۹۱۲۵۵۵۵۵۵۵");
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        openLogin();
        enterRegisteredNumber("09121111111");
        type(login.findViewById(R.id.etPasswrord), "9999");
        String toast = waitForToast(() -> click(login.findViewById(R.id.login_btn_login)));
        assertEquals("رمز عبور اشتباه است، لطفا دوباره لاگین کنید", toast);
        assertFalse(login.isFinishing());
        // Reading USER_PASS with "NULL" as the default confirms that no password was stored after
        // the refusal.
        assertEquals("NULL", G.preferences.getString("USER_PASS", "NULL"));
    }

    @Test
    public void badNumbersAndShortPasswordsAreRefused() {
        openLogin();
        View phone = login.findViewById(R.id.login_phone_edtTxt);
        View button = login.findViewById(R.id.login_btn_login);
        // Ten digits fails the length check; the next number has eleven digits but starts with 1,
        // so it fails the prefix check instead.
        type(phone, "0912111111");
        click(button);
        assertEquals("لطفا شماره موبایل خود را به طور صحیح وارد نمایید", lastToast());
        type(phone, "19121111111");
        click(button);
        assertEquals("شماره موبایل باید با ۰۹ آغاز گردد", lastToast());

        enterRegisteredNumber("09121111111");
        // A three-character password is refused before sign-in, with the button now in its
        // password step.
        type(login.findViewById(R.id.etPasswrord), "123");
        click(button);
        assertEquals("رمز عبور باید حداقل ۴ کاراکتر باشد", lastToast());
    }
}
