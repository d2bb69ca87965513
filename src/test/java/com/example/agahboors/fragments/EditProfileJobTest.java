/*
 * Tests the profile form opened from the More screen. A member without an approved profile fills
 * and sends it, while an approved member sees it read-only. fill types all six editable fields, so
 * each case overwrites the one before. A sent profile is checked on the stub server's member
 * record and in the status and card number cached in preferences. The status is 2 after a
 * successful send and 3 after the server refuses.
 */
package com.example.agahboors.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.example.agahboors.R;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.stubserver.State;
import com.example.agahboors.utils.G;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

public class EditProfileJobTest extends MoreScreenTestBase {

    private static View openForm(String mobile) {
        click(openMore(mobile).requireView().findViewById(R.id.more_fragment_edit_profile));
        return waitForFragment(EditProfileFragment.class).requireView();
    }

    private static void fill(View form, String name, String melli, String account, String card, String shaba, String bank) {
        type(form.findViewById(R.id.edit_profile_edt_name), name);
        type(form.findViewById(R.id.edit_profile_edt_melli_code), melli);
        type(form.findViewById(R.id.edit_profile_edt_account_number), account);
        type(form.findViewById(R.id.edit_profile_edt_card_number), card);
        type(form.findViewById(R.id.edit_profile_edt_sheba_number), shaba);
        type(form.findViewById(R.id.edit_profile_edt_bank_name), bank);
    }

    @Test
    public void newMemberSendsTheProfileAndGoesUnderReview() {
        View form = openForm("09122222222");
        // Card and shaba numbers are typed as plain digits, 16 and 24 long, the lengths the form
        // accepts.
        fill(form, "رضا نوری", "0056789012", "5678901234", "6037990000000001", "120170000005678901234567", "ملی");
        assertEquals("اطلاعات پروفایل ثبت شد و پس از بررسی تایید خواهد شد",
                waitForToast(() -> click(form.findViewById(R.id.edit_profile_btn_confirm))));

        synchronized (state()) {
            State.Member member = state().members.get("09122222222");
            assertEquals(2, member.status);
            assertEquals("رضا نوری", member.full_name);
            assertEquals("120170000005678901234567", member.shaba_number);
        }
        assertEquals(2, G.preferences.getInt("USER_STATUS", 0));
        assertEquals("6037990000000001", G.preferences.getString("USER_CARD_NUMBER", ""));
        // After sending, the app shows HomeFragment and the bottom navigation selects the home
        // item too.
        currentFragment(HomeFragment.class);
        BottomNavigationView nav = ((MainActivity) G.curentActivity).findViewById(R.id.bottom_navigation);
        assertEquals(R.id.nav_home, nav.getSelectedItemId());
    }

    @Test
    public void eachFieldIsCheckedBeforeSendingAndARefusalIsShown() {
        View form = openForm("09122222222");
        View confirm = form.findViewById(R.id.edit_profile_btn_confirm);
        String card = "6037990000000001";
        String shaba = "120170000005678901234567";
        // Each row holds the six field values and the expected toast, and breaks one rule. Name:
        // at least 5 characters, Persian letters only, so Latin text and a Persian digit fail.
        // National code: exactly 10 digits. Account number: not blank. Card: 16 digits. Shaba: 24
        // digits. Bank name: at least 3 characters.
        String[][] cases = {
                {"رضا", "0056789012", "1", card, shaba, "ملی", "نام و نام خانوادگی نباید کمتر از ۵ کاراکتر باشد"},
                {"Reza Nouri", "0056789012", "1", card, shaba, "ملی", "لطفا نام و نام خانوادگی را فارسی وارد نمایید"},
                {"رضا نوری۱", "0056789012", "1", card, shaba, "ملی", "لطفا نام و نام خانوادگی را فارسی وارد نمایید"},
                {"رضا نوری", "005678901", "1", card, shaba, "ملی", "کد ملی باید ۱۰ رقم باشد"},
                {"رضا نوری", "00567890a2", "1", card, shaba, "ملی", "کد ملی باید ۱۰ رقم باشد"},
                {"رضا نوری", "0056789012", " ", card, shaba, "ملی", "شماره حساب نباید خالی باشد"},
                {"رضا نوری", "0056789012", "1", "603799000000000", shaba, "ملی", "شماره کارت باید ۱۶ رقم باشد"},
                {"رضا نوری", "0056789012", "1", card, "12017000000567890123456", "ملی", "شماره شبا باید ۲۴ رقم باشد"},
                {"رضا نوری", "0056789012", "1", card, shaba, "مل", "نام بانک نباید کمتر از ۳ رقم باشد"},
        };
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2], c[3], c[4], c[5]);
            // The name and national code label each assertion so a failing row can be told apart.
            // An account number of "1" gets past that field, so it is only checked for blankness.
            assertEquals(c[0] + " " + c[1], c[6], waitForToast(() -> click(confirm)));
        }
        // Changing the stored password makes the server refuse a profile that passes every check
        // in the form. The refusal is shown, and the status on both sides is 3.
        synchronized (state()) {
            state().members.get("09122222222").password = "changed";
        }
        fill(form, "رضا نوری", "0056789012", "1", card, shaba, "ملی");
        assertEquals("رمز عبور اشتباه است، ", waitForToast(() -> click(confirm)));
        synchronized (state()) {
            assertEquals(3, state().members.get("09122222222").status);
        }
        assertEquals(3, G.preferences.getInt("USER_STATUS", 0));
    }

    @Test
    public void approvedMemberOnlyViewsTheProfile() {
        // An approved member's form is read-only: confirm is hidden, fields are disabled, and the
        // national code and mobile are filled from the profile.
        View form = openForm("09121111111");
        assertEquals(View.GONE, form.findViewById(R.id.edit_profile_btn_confirm).getVisibility());
        assertFalse(form.findViewById(R.id.edit_profile_edt_name).isEnabled());
        assertEquals("0012345678", text(form.findViewById(R.id.edit_profile_edt_melli_code)));
        assertEquals("09121111111", text(form.findViewById(R.id.edit_profile_edt_phone)));
    }
}
