/*
 * Tests the referral-code card on the More screen. A member with no inviter sends another member's
 * code and is linked to that member, after which the card is hidden. Malformed, own and unknown
 * codes are refused with toasts and leave invited_by null. openForm asserts the card is visible
 * before tapping it.
 */
package com.example.agahboors.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.example.agahboors.R;
import com.example.agahboors.utils.G;

import org.junit.Test;

public class EnterReferralCodeJobTest extends MoreScreenTestBase {

    private static View openForm(View more) {
        View card = more.findViewById(R.id.more_fragment_enter_refferal_code_layout);
        assertEquals(View.VISIBLE, card.getVisibility());
        click(card);
        return waitForFragment(EnterReferralCodeFragment.class).requireView();
    }

    private static String send(View form, String code) {
        type(form.findViewById(R.id.fragment_enter_referral_code_edt_referral_code), code);
        return waitForToast(() -> click(form.findViewById(R.id.fragment_enter_referral_code_btn_confirm)));
    }

    @Test
    public void anotherMembersCodeLinksThemAndTheCardGoes() {
        View more = openMore("09125555555").requireView();
        // The server records 09121111111, the owner of this code, as the inviter.
        assertEquals("کد معرف با موفقیت ثبت شد", send(openForm(more), "Ali12345"));
        synchronized (state()) {
            assertEquals("09121111111", state().members.get("09125555555").invited_by);
        }
        currentFragment(HomeFragment.class);

        click(G.curentActivity.findViewById(R.id.nav_more));
        assertEquals(View.GONE, waitForFragment(MoreFragment.class).requireView()
                .findViewById(R.id.more_fragment_enter_refferal_code_layout).getVisibility());
    }

    @Test
    public void badOwnOrUnknownCodesAreRefused() {
        // The code must be exactly 8 letters and digits, so 7 characters or a hyphen break the
        // rule. Those checks come before the member's own code and a code no member has are
        // refused.
        View form = openForm(openMore("09125555555").requireView());
        assertEquals("لطفا شناسه دعوت کننده را وارد نمایید", send(form, ""));
        String rule = "شناسه دعوت کننده باید شامل ۸ کاراکتر (شامل عدد و حروف انگلیسی) باشد";
        assertEquals(rule, send(form, "Ali1234"));
        assertEquals(rule, send(form, "Ali-1234"));
        assertEquals("نمی توانید کد معرف خودتان را وارد کنید", send(form, "Buy56789"));
        assertEquals("کد معرف نامعتبر است", send(form, "Zzz99999"));
        synchronized (state()) {
            assertNull(state().members.get("09125555555").invited_by);
        }
    }

    @Test
    public void invitedMemberHasNoCard() {
        // A member who already has an inviter gets no card.
        assertEquals(View.GONE, openMore("09123333333").requireView()
                .findViewById(R.id.more_fragment_enter_refferal_code_layout).getVisibility());
    }
}
