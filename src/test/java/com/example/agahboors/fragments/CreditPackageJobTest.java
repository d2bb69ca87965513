/*
 * Walks the credit-package order flow. It goes from the centre menu to the packages screen, picks
 * buy or sell and a product in step one, fills price, date and club details in step two, then
 * confirms on the receipt. Each test checks what the receipt shows, the State.Factor the stub
 * server stores, the member's server wallet and the wallet cached in preferences under
 * USER_WALLET. Refusals are checked where each can happen: validation toasts in step two, the
 * receipt's wallet and profile-status stops, and a server refusal after the app's own checks
 * passed.
 */
package com.example.agahboors.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.example.agahboors.R;
import com.example.agahboors.stubserver.State;
import com.example.agahboors.utils.G;

import org.junit.Test;

public class CreditPackageJobTest extends OrderJobTestBase {
    /**
     * Most tests use this member. Step two prefills its club code AB1234 and its account name, and
     * its wallet is 50,000,000 before any order.
     */
    static final String MEMBER = "09121111111";

    /** From the credit packages screen, buy or sell, to the second step for a product of the grid. */
    static BuySellCreditPackageStepTwoFragment stepTwo(CreditPackagesFragment packages, boolean buy, int product) {
        click(view(packages, buy ? R.id.txt_buy_credit_package : R.id.txt_sell_credit_package));
        BuySellCreditPackageStepOneFragment one = waitForFragment(BuySellCreditPackageStepOneFragment.class);
        click(row(view(one, R.id.fragment_sell_buy_loan_credit_package_recycler), product).findViewById(R.id.item_product_txt_product));
        return waitForFragment(BuySellCreditPackageStepTwoFragment.class);
    }

    /**
     * Signs in the given member and reaches the packages screen through the first centre-menu
     * button.
     */
    BuySellCreditPackageStepTwoFragment openStepTwo(String mobile, boolean buy, int product) {
        return stepTwo(openFromCentreMenu(mobile, R.id.myfab_one, CreditPackagesFragment.class), buy, product);
    }

    @Test
    public void buyingAPackageRecordsTheOrderAndDebitsTheWallet() {
        BuySellCreditPackageStepTwoFragment two = openStepTwo(MEMBER, true, 1);
        // Step two lists earlier prices for the chosen product. It also prefills the club code,
        // split into two letters and four digits, and the account name from the member's profile.
        assertEquals("700,000 تومان - 1 مرتبه ", rowText(view(two, R.id.buy_sell_credit_package_step_two_recycler), 0,
                R.id.item_most_transfer_price_txt_description));
        assertEquals("AB", text(view(two, R.id.buy_sell_credit_package_step_two_agah_code_edt_text)));
        assertEquals("1234", text(view(two, R.id.buy_sell_credit_package_step_two_agah_code_edt_digit)));
        assertEquals("علی رضایی", text(view(two, R.id.buy_sell_credit_package_step_two_edt_agah_name)));
        type(view(two, R.id.buy_sell_credit_package_step_two_edt_price), "600000");
        click(view(two, R.id.buy_sell_credit_package_step_two_submission_date_layout));
        // pickDate(5, 3) chooses a date and returns its year. The field then reads year-3-5, with
        // no zero padding.
        int year = pickDate(5, 3);
        assertEquals(year + "-3-5", text(view(two, R.id.buy_sell_credit_package_step_two_edt_submission_date)));
        click(view(two, R.id.buy_sell_credit_package_step_two_btn_next));

        CreditPackageAndLoanReciptFragment receipt = waitForFragment(CreditPackageAndLoanReciptFragment.class);
        // A buy adds a 1% fee: 600,000 × 1% = 6,000, for a final price of 606,000. The final
        // amount, not the price, leaves the wallet: 50,000,000 − 606,000 = 49,394,000.
        assertEquals("کارمزد خرید : 6000 تومان ", text(view(receipt, R.id.credit_package_and_loan_recipt_package_wage)));
        assertEquals("مبلغ نهایی : 606,000 تومان ", text(view(receipt, R.id.credit_package_and_loan_recipt_package_final_price)));
        State.Factor order = confirmOrder(view(receipt, R.id.credit_package_and_loan_recipt_btn_confirm));
        // order_type "1" marks a buy. The club code is stored joined, AB + 1234 = AB1234.
        assertEquals("1", order.order_type);
        assertEquals("2", order.product_id);
        assertEquals(600000, order.price);
        assertEquals(year + "-3-5", order.submission_date);
        assertEquals("AB1234", order.owner_meta.agah_code);
        assertEquals("علی رضایی", order.owner_meta.agah_name);
        assertEquals(50000000 - 606000, wallet(MEMBER));
        // The cached wallet changes only after the order has gone through, so the test waits for
        // it rather than reading it at once.
        waitFor(() -> G.preferences.getLong("USER_WALLET", 0) == 50000000 - 606000);
        // On success the app moves to HistoryFragment, where the new order is the top row.
        HistoryFragment history = waitForFragment(HistoryFragment.class);
        assertEquals("کد فاکتور : " + order.id, rowText(view(history, R.id.recycler_fragment_history), 0, R.id.item_my_factor1_id));

        // When another member signs in, the new buy order is the first row of the home list and is
        // shown with its full price.
        main = openSignedIn("09124444444");
        View listed = row(main.findViewById(R.id.recycler_fragment_home), 0);
        assertEquals("مبلغ کل : 600,000 تومان (20%)", text(listed.findViewById(R.id.item_home_txt_price)));
        assertEquals("فروشنده ام", text(listed.findViewById(R.id.item_home_btn_action)));
    }

    /** Sign-up stores no club code: the step leaves the code empty and asks for it; a new wallet is short. */
    @Test
    public void aJustSignedUpMemberIsAskedForTheClubCodeAndStoppedByTheWallet() {
        // Uses product 0, reached through a fresh sign-up instead of a seeded member.
        BuySellCreditPackageStepTwoFragment two = stepTwo(signUpAndOpen("09129999999", R.id.myfab_one, CreditPackagesFragment.class), true, 0);
        View letters = view(two, R.id.buy_sell_credit_package_step_two_agah_code_edt_text);
        View digits = view(two, R.id.buy_sell_credit_package_step_two_agah_code_edt_digit);
        assertEquals("", text(letters));
        assertEquals("", text(digits));
        View price = view(two, R.id.buy_sell_credit_package_step_two_edt_price);
        View next = view(two, R.id.buy_sell_credit_package_step_two_btn_next);
        // The price must lie between 200,000 and 400,000. 199,999 is below the range.
        // 4,000,000,000 is above it and also above int's maximum of 2,147,483,647, yet it still
        // gets the range message. 400,000 passes, so the upper bound is inclusive.
        type(price, "199999");
        assertEquals("قیمت باید بین 200000 و 400000 تومان باشد", waitForToast(() -> click(next)));
        type(price, "4000000000");
        assertEquals("قیمت باید بین 200000 و 400000 تومان باشد", waitForToast(() -> click(next)));
        type(price, "400000");
        // The toasts follow the order of the checks: price, date, a two-letter and four-digit club
        // code, then a Persian account name. Each step fixes one field and expects the next
        // message.
        assertEquals("لطفا تاریخ را انتخاب نمایید", waitForToast(() -> click(next)));
        click(view(two, R.id.buy_sell_credit_package_step_two_submission_date_layout));
        pickDate(1, 1);
        assertEquals("لطفا کد باشگاه را وارد نمایید", waitForToast(() -> click(next)));
        type(letters, "AB");
        type(digits, "123");
        assertEquals(" بخش عددی کد باشگاه آگاه باید ۴ رقم باشد", waitForToast(() -> click(next)));
        type(digits, "1234");
        assertEquals("لطفا نام صاحب حساب را فارسی وارد نمایید", waitForToast(() -> click(next)));
        type(view(two, R.id.buy_sell_credit_package_step_two_edt_agah_name), "سارا نوری");
        click(next);

        CreditPackageAndLoanReciptFragment receipt = waitForFragment(CreditPackageAndLoanReciptFragment.class);
        // The receipt's own wallet check stops the buy in a dialog before anything is sent, so the
        // server's order count is unchanged.
        int before = factorCount();
        click(view(receipt, R.id.credit_package_and_loan_recipt_btn_confirm));
        confirmDialog();
        assertEquals("موجودی کیف پول کافی نمی باشد", dialogTitle());
        settle();
        assertEquals(before, factorCount());
    }

    @Test
    public void sellingAPackageRecordsTheOrderWithoutTouchingTheWallet() {
        String seller = "09124444444";
        BuySellCreditPackageStepTwoFragment two = openStepTwo(seller, false, 0);
        // A sell hides the club-code fields and passes without a date.
        assertEquals(View.GONE, view(two, R.id.buy_sell_credit_package_step_two_view_agah_code).getVisibility());
        type(view(two, R.id.buy_sell_credit_package_step_two_edt_price), "300000");
        click(view(two, R.id.buy_sell_credit_package_step_two_btn_next));

        CreditPackageAndLoanReciptFragment receipt = waitForFragment(CreditPackageAndLoanReciptFragment.class);
        // A sell takes the 1% fee out of the price: 300,000 − 3,000 = 297,000. The seller's wallet
        // stays at 20,000,000 on the server and in preferences.
        assertEquals("کارمزد فروش : 3000 تومان ", text(view(receipt, R.id.credit_package_and_loan_recipt_package_wage)));
        assertEquals("مبلغ نهایی : 297,000 تومان ", text(view(receipt, R.id.credit_package_and_loan_recipt_package_final_price)));
        State.Factor order = confirmOrder(view(receipt, R.id.credit_package_and_loan_recipt_btn_confirm));
        assertEquals("2", order.order_type);
        assertEquals("1", order.product_id);
        assertEquals(300000, order.price);
        assertEquals(20000000, wallet(seller));
        HistoryFragment history = waitForFragment(HistoryFragment.class);
        assertEquals("کد فاکتور : " + order.id, rowText(view(history, R.id.recycler_fragment_history), 0, R.id.item_my_factor1_id));
        assertEquals(20000000, G.preferences.getLong("USER_WALLET", 0));
    }

    /** Status 3 (profile incomplete) and 2 (under review) stop a sell at the receipt (credit and loan). */
    @Test
    public void membersWithoutAnApprovedProfileCannotSell() {
        // Step two accepts the same input the approved seller used, so both members are stopped
        // only at the receipt's confirm.
        for (String member : new String[]{"09122222222", "09123333333"}) {
            BuySellCreditPackageStepTwoFragment two = openStepTwo(member, false, 0);
            type(view(two, R.id.buy_sell_credit_package_step_two_edt_price), "300000");
            click(view(two, R.id.buy_sell_credit_package_step_two_btn_next));
            CreditPackageAndLoanReciptFragment receipt = waitForFragment(CreditPackageAndLoanReciptFragment.class);
            assertSellingStopped(view(receipt, R.id.credit_package_and_loan_recipt_btn_confirm), member);
        }
    }

    /** The wallet the app holds is out of date: the server refuses, the app shows why and keeps its balance. */
    @Test
    public void aRefusedOrderShowsTheServersReason() {
        // Lowers the server's wallet after step two is open. The app's cached 50,000,000 still
        // passes its own check, so only the server refuses.
        BuySellCreditPackageStepTwoFragment two = openStepTwo(MEMBER, true, 0);
        synchronized (state()) {
            state().members.get(MEMBER).wallet = 100000;
        }
        type(view(two, R.id.buy_sell_credit_package_step_two_edt_price), "300000");
        click(view(two, R.id.buy_sell_credit_package_step_two_submission_date_layout));
        pickDate(1, 1);
        click(view(two, R.id.buy_sell_credit_package_step_two_btn_next));
        CreditPackageAndLoanReciptFragment receipt = waitForFragment(CreditPackageAndLoanReciptFragment.class);
        int before = factorCount();
        click(view(receipt, R.id.credit_package_and_loan_recipt_btn_confirm));
        // The server's reason appears as a toast after the confirm dialog. No order is added, the
        // cached wallet is untouched, and the receipt stays current.
        assertEquals("موجودی کیف پول شما کافی نیست", waitForToast(OrderJobTestBase::confirmDialog));
        assertEquals(before, factorCount());
        assertEquals(50000000, G.preferences.getLong("USER_WALLET", 0));
        assertSame(receipt, currentFragment(CreditPackageAndLoanReciptFragment.class));
    }
}
