package com.example.agahboors.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.example.agahboors.JobTestBase;
import com.example.agahboors.R;
import com.example.agahboors.utils.G;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForgetPassJobTest extends JobTestBase {

    /** Types the number on the login screen and follows its "forgot my password" link. */
    private static ForgetPassActivity openFromLogin(String mobile) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // With no sign-in stored, the splash screen is expected to start LoginActivity, and
        // follow() fails on any other activity.
        LoginActivity login = follow(LoginActivity.class);
        type(login.findViewById(R.id.login_phone_edtTxt), mobile);
        click(login.findViewById(R.id.login_txt_forget_pass));
        ForgetPassActivity forget = follow(ForgetPassActivity.class);
        // The number typed on the login screen must be carried over into the forget screen's
        // field.
        assertEquals(mobile, text(forget.findViewById(R.id.forget_pass_edtTxt)));
        return forget;
    }

    @Test
    public void registeredNumberGetsANewPasswordAndTheServersReply() {
        ForgetPassActivity forget = openFromLogin("09121111111");
        String toast = waitForToast(() -> click(forget.findViewById(R.id.forget_pass_btn)));

        assertEquals("رمز عبور جدید برای شما پیامک شد", toast);
        assertTrue(forget.isFinishing());
        // The server changes state on its own threads, hence the lock. A password other than 1234
        // shows that the server replaced the member's password.
        synchronized (state()) {
            assertNotEquals("1234", state().members.get("09121111111").password);
        }
    }

    @Test
    public void theLinkRefusesAnIncompleteOrForeignNumber() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = follow(LoginActivity.class);
        // Ten digits fails the length check. The eleven-digit number next starts with 1, so it
        // fails the 09 prefix check instead.
        type(login.findViewById(R.id.login_phone_edtTxt), "0912111111");
        click(login.findViewById(R.id.login_txt_forget_pass));
        assertEquals(" شماره موبایل را به طور کامل و صحیح وارد کنید", lastToast());
        type(login.findViewById(R.id.login_phone_edtTxt), "19121111111");
        click(login.findViewById(R.id.login_txt_forget_pass));
        assertEquals("شماره موبایل باید با ۰۹ آغاز گردد", lastToast());
        // A null here shows that neither refusal started any activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unknownNumberGoesToSignup() {
        ForgetPassActivity forget = openFromLogin("09129999999");
        click(forget.findViewById(R.id.forget_pass_btn));
        // follow() waits for the SignupActivity start, so by the time it returns the not-found
        // toast has already been shown.
        follow(SignupActivity.class);
        assertEquals("کاربر یافت نشد,لطفا ثبت نام کنید", lastToast());
        // The unknown number is also written to USER_PHONE in the preferences.
        assertEquals("09129999999", G.preferences.getString("USER_PHONE", ""));
    }
}
