/*
 * Tests the free-charge request from the More screen, which sends a club code and a full name for
 * the signed-in member. A request that is sent is stored in State.chargeMessages with the code's
 * parts joined, e.g. XY + 9876 = XY9876.
 */
package com.example.agahboors.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.example.agahboors.R;
import com.example.agahboors.stubserver.State;

import org.junit.Test;

public class FreeChargeJobTest extends MoreScreenTestBase {

    private static View openForm() {
        click(openMore("09121111111").requireView().findViewById(R.id.more_fragment_enter_refferal_code_free_charge_layout));
        return waitForFragment(EnterReferralCodeFreeChargeFragment.class).requireView();
    }

    /**
     * Retypes all three fields each time, so one form serves every case.
     */
    private static String send(View form, String letters, String digits, String name) {
        type(form.findViewById(R.id.fragment_free_charge_agah_code_edt_text), letters);
        type(form.findViewById(R.id.fragment_free_charge_agah_code_edt_digit), digits);
        type(form.findViewById(R.id.fragment_free_charge_edt_name), name);
        return waitForToast(() -> click(form.findViewById(R.id.fragment_free_charge_btn_confirm)));
    }

    @Test
    public void clubCodeAndNameAreSent() {
        assertEquals("درخواست شارژ رایگان شما ثبت شد", send(openForm(), "XY", "9876", "سارا کریمی"));
        synchronized (state()) {
            State.ChargeMessage message = state().chargeMessages.get(0);
            assertEquals("09121111111", message.mobile_number);
            assertEquals("XY9876", message.agah_code);
            assertEquals("سارا کریمی", message.full_name);
        }
        currentFragment(HomeFragment.class);
    }

    @Test
    public void codeAndNameAreCheckedBeforeSending() {
        View form = openForm();
        // The checks run in this order: code present, four-digit part, then the two-English-letter
        // part, so X1 with valid digits reaches the letter rule. The name must have at least 5
        // letters and be Persian.
        assertEquals("لطفا کد باشگاه را وارد نمایید", send(form, "", "", "سارا کریمی"));
        assertEquals(" بخش عددی کد باشگاه آگاه باید ۴ رقم باشد", send(form, "XY", "987", "سارا کریمی"));
        assertEquals("بخش حروفی کد باشگاه آگاه باید ۲ حرف انگلیسی باشد", send(form, "X1", "9876", "سارا کریمی"));
        assertEquals("نام و نام خانوادگی باید حداقل ۵ حرف باشد", send(form, "XY", "9876", "سار"));
        assertEquals("لطفا نام و نام خانوادگی را فارسی وارد نمایید", send(form, "XY", "9876", "Sara Karimi"));
        // No refused request reaches the server's list.
        synchronized (state()) {
            assertTrue(state().chargeMessages.isEmpty());
        }
    }
}
