package com.example.agahboors.fragments;

import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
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
        click(main.findViewById(R.id.fabMain));
        click(main.findViewById(entry));
        return waitForFragment(screen);
    }

    /** A new member signs up from the start (splash, number, the code the server sent, a password) and opens the centre menu entry. */
    <F extends Fragment> F signUpAndOpen(String mobile, int entry, Class<F> screen) {
        G.editor.putBoolean("is_first_run", false).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = follow(LoginActivity.class);
        type(login.findViewById(R.id.login_phone_edtTxt), mobile);
        click(login.findViewById(R.id.login_btn_login));
        SignupActivity signup = follow(SignupActivity.class);
        waitFor(() -> {
            synchronized (state()) {
                return state().codes.containsKey(mobile);
            }
        });
        synchronized (state()) {
            type(signup.findViewById(R.id.signup_verfication_code_edtTxt), state().codes.get(mobile));
        }
        type(signup.findViewById(R.id.signup_password_edtText), "5678");
        click(signup.findViewById(R.id.signup_btn_signup));
        main = follow(MainActivity.class);
        settle();
        click(main.findViewById(R.id.fabMain));
        click(main.findViewById(entry));
        return waitForFragment(screen);
    }

    static View view(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    /** Waits for the list to be filled, lays it out and returns the row at position. */
    static View row(View list, int position) {
        RecyclerView recycler = (RecyclerView) list;
        waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        recycler.layout(0, 0, 1080, recycler.getMeasuredHeight());
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Taps the positive button of the dialog on screen. */
    static void confirmDialog() {
        click(lastDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static String dialogTitle() {
        return text(lastDialog().findViewById(androidx.appcompat.R.id.alertTitle));
    }

    /** In the date picker on screen, sets day and month, keeps its year and taps OK; returns the year. */
    static int pickDate(int day, int month) {
        AlertDialog picker = lastDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), pickers);
        pickers.get(1).setValue(month);
        pickers.get(0).setValue(day);
        int year = pickers.get(2).getValue();
        confirmDialog();
        return year;
    }

    private static void collect(View view, List<NumberPicker> into) {
        if (view instanceof NumberPicker) {
            into.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    static State.Factor newestFactor() {
        synchronized (state()) {
            return state().factors.get(state().factors.size() - 1);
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
