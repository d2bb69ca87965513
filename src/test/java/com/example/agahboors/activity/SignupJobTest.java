/*
 * Covers sign-up, reached from the login screen with a number the stub server does not know. Each
 * test opens sign-up the same way, reads the verification code the server stored for that number
 * from its shared state, fills the form's five fields and taps sign-up. It then checks either the
 * created member and the stored preferences, or a refusal toast with no member created.
 */
package com.example.agahboors.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.example.agahboors.JobTestBase;
import com.example.agahboors.R;
import com.example.agahboors.stubserver.State;
import com.example.agahboors.utils.G;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignupJobTest extends JobTestBase {

    /**
     * A number absent from the stub server's members, which is what makes login hand over to
     * sign-up.
     */
    private static final String NEW = "09129999999";

    /**
     * Set by openSignupFromLogin; fill and the tests find their views through it.
     */
    private SignupActivity signup;

    /** An unknown number on the login screen opens sign-up, which has the server send a code. */
    private String openSignupFromLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = follow(LoginActivity.class);
        type(login.findViewById(R.id.login_phone_edtTxt), NEW);
        click(login.findViewById(R.id.login_btn_login));
        signup = follow(SignupActivity.class);
        // The typed number is already stored before the code is sent.
        assertEquals(NEW, G.preferences.getString("USER_PHONE", ""));
        // Waits until a code exists for the number, then returns it, so the tests type the real
        // value.
        waitFor(() -> code() != null);
        return code();
    }

    /**
     * Returns null until a code exists; it reads under the state lock, like every other state
     * access here.
     */
    private static String code() {
        synchronized (state()) {
            return state().codes.get(NEW);
        }
    }

    /**
     * The club code is typed in two parts, letters then digits, and the server record joins them:
     * "ab" and "1234" become "ab1234".
     */
    private void fill(String code, String password, String invite, String clubLetters, String clubDigits) {
        type(signup.findViewById(R.id.signup_verfication_code_edtTxt), code);
        type(signup.findViewById(R.id.signup_password_edtText), password);
        type(signup.findViewById(R.id.signup_invite_code_edtTxt), invite);
        type(signup.findViewById(R.id.signup_agah_code_edt_text), clubLetters);
        type(signup.findViewById(R.id.signup_agah_code_edt_digit), clubDigits);
    }

    @Test
    public void unknownNumberSignsUpWithTheSentCodeAndAnInviteCode() {
        String code = openSignupFromLogin();
        // Empty club parts leave out the club code, while the invite code links the new member to
        // the owner of that code.
        fill(code, "5678", "Ali12345", "", "");
        click(signup.findViewById(R.id.signup_btn_signup));

        follow(MainActivity.class);
        State.Member member;
        synchronized (state()) {
            member = state().members.get(NEW);
        }
        assertEquals("5678", member.password);
        assertEquals("09121111111", member.invited_by);
        assertEquals(member.invite_code, G.preferences.getString("USER_INVITE_CODE", ""));
        assertPassStored("5678");
        assertEquals(3, G.preferences.getInt("USER_STATUS", 0));
        assertEquals(1, G.preferences.getInt("IS_INVITED", 0));
    }

    @Test
    public void wrongCodeIsRefusedThenTheClubCodeSignsUp() {
        String code = openSignupFromLogin();
        // Picks a five-digit code other than the sent one: 22222 when the real code is 11111, and
        // 11111 otherwise.
        fill(code.equals("11111") ? "22222" : "11111", "5678", "", "ab", "1234");
        String toast = waitForToast(() -> click(signup.findViewById(R.id.signup_btn_signup)));
        assertEquals("کد تایید پیامکی اشتباه است", toast);
        synchronized (state()) {
            assertFalse(state().members.containsKey(NEW));
        }

        // The same form is refilled with the real code; with no invite code, invited_by stays
        // null.
        fill(code, "5678", "", "ab", "1234");
        click(signup.findViewById(R.id.signup_btn_signup));
        follow(MainActivity.class);
        synchronized (state()) {
            assertEquals("ab1234", state().members.get(NEW).agah_code);
            assertNull(state().members.get(NEW).invited_by);
        }
    }

    @Test
    public void lostConnectionIsShown() throws Exception {
        String code = openSignupFromLogin();
        fill(code, "5678", "", "", "");
        // The toast must arrive while the server is down, and the sign-up screen is expected to
        // stay open afterwards.
        withServerDown(() -> assertEquals("خطا در اتصال با سرور",
                waitForToast(() -> click(signup.findViewById(R.id.signup_btn_signup)))));
        assertFalse(signup.isFinishing());
    }

    @Test
    public void malformedInviteAndClubCodesAreRefused() {
        String code = openSignupFromLogin();
        // Three refusals follow: a six-character invite code, then a three-digit club number, then
        // a letter-and-digit pair in the letters part.
        fill(code, "5678", "Ali123", "", "");
        click(signup.findViewById(R.id.signup_btn_signup));
        assertEquals("شناسه دعوت کننده باید شامل ۸ کاراکتر (شامل عدد و حروف انگلیسی) باشد", lastToast());
        fill(code, "5678", "", "AB", "123");
        click(signup.findViewById(R.id.signup_btn_signup));
        assertEquals(" بخش عددی کد باشگاه آگاه باید ۴ رقم باشد", lastToast());
        fill(code, "5678", "", "A1", "1234");
        click(signup.findViewById(R.id.signup_btn_signup));
        assertEquals("بخش حروفی کد باشگاه آگاه باید ۲ حرف انگلیسی باشد", lastToast());
        // settle runs before the absence of the member is checked.
        settle();
        synchronized (state()) {
            assertFalse(state().members.containsKey(NEW));
        }
    }
}
