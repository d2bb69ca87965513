/*
 * Drives the change-password form, opened from the More screen for member 09121111111, whose
 * password starts as 1234. After each attempt it checks both the stub server's member record and
 * the password the app has stored.
 */
package com.example.agahboors.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.example.agahboors.R;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.activity.SplashActivity;
import com.example.agahboors.utils.G;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChangePasswordJobTest extends MoreScreenTestBase {

    private static View openForm() {
        click(openMore("09121111111").requireView().findViewById(R.id.more_fragment_change_pass));
        return waitForFragment(ChangePasswordFragment.class).requireView();
    }

    /**
     * Fills both fields and returns the toast raised by tapping confirm. Each call retypes both
     * fields, so one form view can serve several attempts.
     */
    private static String send(View form, String current, String next) {
        type(form.findViewById(R.id.change_pass_edt_current_pass), current);
        type(form.findViewById(R.id.change_pass_edt_new_pass), next);
        return waitForToast(() -> click(form.findViewById(R.id.change_pass_btn_confirm)));
    }

    @Test
    public void newPasswordIsSentAndTheNextSignInUsesIt() {
        assertEquals("رمز عبور با موفقیت تغییر کرد", send(openForm(), "1234", "secret9"));
        synchronized (state()) {
            assertEquals("secret9", state().members.get("09121111111").password);
        }
        assertPassStored("secret9");

        // A fresh launch from the splash screen must land on MainActivity, which shows that the
        // stored new password is enough to sign in again.
        Robolectric.buildActivity(SplashActivity.class).setup();
        follow(MainActivity.class);
    }

    @Test
    public void shortOrWrongPasswordsAreRefused() {
        View form = openForm();
        // The checks run in order: a current password shorter than 4 characters is refused before
        // the new one is looked at, then a short new one, then a wrong current one.
        assertEquals("رمز عبور باید حداقل ۴ کاراکتر باشد", send(form, "123", "secret9"));
        assertEquals("رمز جدید باید حداقل ۴ کاراکتر باشد", send(form, "1234", "abc"));
        assertEquals("رمز عبور فعلی اشتباه است", send(form, "4321", "secret9"));
        synchronized (state()) {
            assertEquals("1234", state().members.get("09121111111").password);
        }
        assertEquals("1234", G.userPass());
    }
}
