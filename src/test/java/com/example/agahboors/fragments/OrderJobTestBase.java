package com.example.agahboors.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.agahboors.JobTestBase;
import com.example.agahboors.R;
import com.example.agahboors.activity.LoginActivity;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.activity.SignupActivity;
import com.example.agahboors.activity.SplashActivity;
import com.example.agahboors.stubserver.State;
import com.example.agahboors.utils.G;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** What the order jobs (credit packages, loans, points) share: the centre menu, lists, dialogs. */
abstract class OrderJobTestBase extends JobTestBase {
    MainActivity main;

    /** Signs the member in and opens one entry of the centre button's menu. */
    <F extends Fragment> F openFromCentreMenu(String mobile, int entry, Class<F> screen) {
        main = openSignedIn(mobile);
        return openCentreMenu(entry, screen);
    }

    /** A new member signs up (number, the code the server sent, a password), then opens the entry. */
    <F extends Fragment> F signUpAndOpen(String mobile, int entry, Class<F> screen) {
        G.editor.putBoolean("is_first_run", false).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = follow(LoginActivity.class);
        type(login.findViewById(R.id.login_phone_edtTxt), mobile);
        click(login.findViewById(R.id.login_btn_login));
        SignupActivity signup = follow(SignupActivity.class);
        String[] code = new String[1];
        waitFor(() -> {
            synchronized (state()) {
                return (code[0] = state().codes.get(mobile)) != null;
            }
        });
        type(signup.findViewById(R.id.signup_verfication_code_edtTxt), code[0]);
        type(signup.findViewById(R.id.signup_password_edtText), "5678");
        click(signup.findViewById(R.id.signup_btn_signup));
        main = follow(MainActivity.class);
        settle();
        return openCentreMenu(entry, screen);
    }

    private <F extends Fragment> F openCentreMenu(int entry, Class<F> screen) {
        click(main.findViewById(R.id.fabMain));
        click(main.findViewById(entry));
        return waitForFragment(screen);
    }

    static View view(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    /** In the date picker (day, month, year) sets day and month and taps OK; returns the year. */
    static int pickDate(int day, int month) {
        List<NumberPicker> pickers = new ArrayList<>();
        collect(lastDialog().getWindow().getDecorView(), pickers);
        pickers.get(1).setValue(month);
        pickers.get(0).setValue(day);
        confirmDialog();
        return pickers.get(2).getValue();
    }

    private static void collect(View view, List<NumberPicker> into) {
        if (view instanceof NumberPicker) {
            into.add((NumberPicker) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** A sell receipt's confirm as a member with status 3 or 2: a dialog stops it, nothing is sent. */
    static void assertSellingStopped(View confirm, String member) {
        int before = factorCount();
        click(confirm);
        assertEquals("تکمیل پروفایل", dialogTitle());
        assertEquals(member.equals("09122222222") ? "جهت واریز مبلغ به حساب و استفاده از تمامی امکانات لازم است پروفایل شما تکمیل گردد"
                : "پروفایل شما در دست بررسی است ", text(lastDialog().findViewById(android.R.id.message)));
        settle();
        assertEquals(before, factorCount());
    }

    /** Confirms the receipt and its dialog, and waits for the new order on the server. */
    static State.Factor confirmOrder(View confirm) {
        int before = factorCount();
        click(confirm);
        confirmDialog();
        waitFor(() -> factorCount() == before + 1);
        synchronized (state()) {
            return state().factors.get(before);
        }
    }

    static int factorCount() {
        synchronized (state()) {
            return state().factors.size();
        }
    }

    static long wallet(String mobile) {
        synchronized (state()) {
            return state().members.get(mobile).wallet;
        }
    }
}
