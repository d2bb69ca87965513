/*
 * Tests of buying and selling a loan, from the centre menu's loan entry through step one's product
 * list, step two's form, the receipt and its confirm dialog. After confirming, they read the new
 * order from the stub server's state, the member's wallet there and in the app's preferences, and
 * the history screen the app moves to. A further test checks the form's validation order, and
 * another leaves step two before its price list arrives. Helpers come from OrderJobTestBase and
 * share its main field.
 */
package com.example.agahboors.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.example.agahboors.R;
import com.example.agahboors.stubserver.State;
import com.example.agahboors.utils.G;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoanJobTest extends OrderJobTestBase {
    /**
     * An approved member; the wallet assertions show a starting balance of 50,000,000.
     */
    static final String MEMBER = "09121111111";

    /** From the centre menu's loan entry, buy or sell, to the second step for the first loan. */
    BuySellLoanStepTwoFragment openStepTwo(String mobile, boolean buy) {
        LoanFragment loans = openFromCentreMenu(mobile, R.id.myfab_two, LoanFragment.class);
        click(view(loans, buy ? R.id.loan_fragment_txt_buy_loan : R.id.loan_fragment_txt_sell_loan));
        BuySellLoanStepOneFragment one = waitForFragment(BuySellLoanStepOneFragment.class);
        // Taps the first loan product, which leads to step two for that loan.
        click(row(view(one, R.id.fragment_sell_buy_loan_credit_package_recycler), 0).findViewById(R.id.item_product_txt_product));
        return waitForFragment(BuySellLoanStepTwoFragment.class);
    }

    @Test
    public void buyingALoanRecordsTheOrderAndDebitsTheWallet() {
        synchronized (state()) {
            // Factor index 2 is order 3; an odd price shows the thousands separators in step two's
            // most-transferred-price row.
            state().factors.get(2).price = 20000001; // order 3, the one asked for this loan
        }
        BuySellLoanStepTwoFragment two = openStepTwo(MEMBER, true);
        assertEquals("20,000,001 تومان - 1 مرتبه ", rowText(view(two, R.id.buy_sell_loan_step_two_recycler), 0,
                R.id.item_most_transfer_price_txt_description));
        // For loans, step two hides the club code field and fills the national code from the
        // member's profile.
        assertEquals(View.GONE, view(two, R.id.buy_sell_loan_step_two_view_agah_code).getVisibility());
        assertEquals("0012345678", text(view(two, R.id.buy_sell_loan_step_two_edt_melli_code)));
        String date = text(view(two, R.id.buy_sell_loan_step_two_edt_submission_date));
        assertTrue(date, date.matches("1[0-9]{3}-[0-9]{1,2}-[0-9]{1,2}"));
        type(view(two, R.id.buy_sell_loan_step_two_edt_price), "2000000");
        type(view(two, R.id.buy_sell_loan_step_two_edt_account_number), "9876543210");
        click(view(two, R.id.buy_sell_loan_step_two_btn_next));

        CreditPackageAndLoanReciptFragment receipt = waitForFragment(CreditPackageAndLoanReciptFragment.class);
        assertEquals("خرید وام بانک رسالت", text(view(receipt, R.id.credit_package_and_loan_recipt_txt_title)));
        // The fee is 1% of the typed price: 2,000,000 × 1% = 20,000, so the final amount is
        // 2,020,000.
        assertEquals("کارمزد خرید : 20000 تومان ", text(view(receipt, R.id.credit_package_and_loan_recipt_package_wage)));
        assertEquals("مبلغ نهایی : 2,020,000 تومان ", text(view(receipt, R.id.credit_package_and_loan_recipt_package_final_price)));
        State.Factor order = confirmOrder(view(receipt, R.id.credit_package_and_loan_recipt_btn_confirm));
        // Order type "1" is a buy, and "2" a sell, as the sell test shows.
        assertEquals("1", order.order_type);
        assertEquals("4", order.product_id);
        assertEquals(2000000, order.price);
        assertEquals(date, order.submission_date);
        // For a loan, the national code is stored in the club code field of the owner's metadata.
        assertEquals("0012345678", order.owner_meta.agah_code);
        assertEquals("9876543210", order.owner_meta.account_number);
        assertEquals(50000000 - 2020000, wallet(MEMBER));
        // The server debits at once, but the app's cached wallet is updated asynchronously, hence
        // the wait.
        waitFor(() -> G.preferences.getLong("USER_WALLET", 0) == 50000000 - 2020000);

        // After confirming, the app moves to history with the new order in the first row.
        HistoryFragment history = waitForFragment(HistoryFragment.class);
        View mine = row(view(history, R.id.recycler_fragment_history), 0);
        assertEquals("کد فاکتور : " + order.id, text(mine.findViewById(R.id.item_my_factor1_id)));
        assertEquals("کد ملی : 0012345678", text(mine.findViewById(R.id.item_my_factor1_agah_code)));
        assertEquals("شماره حساب : 9876543210", text(mine.findViewById(R.id.item_my_factor1_txt_account_number)));
    }

    @Test
    public void theLoanStepChecksPriceNationalCodeAndAccountNumber() {
        BuySellLoanStepTwoFragment two = openStepTwo(MEMBER, true);
        View next = view(two, R.id.buy_sell_loan_step_two_btn_next);
        type(view(two, R.id.buy_sell_loan_step_two_edt_price), "3000001");
        // The allowed range is 1,500,000 to 3,000,000, and this is one over.
        assertEquals("قیمت باید بین 1500000 و 3000000 تومان باشد", waitForToast(() -> click(next)));
        // 30,000,000,000 is larger than an int can hold, yet it still gets the range message.
        type(view(two, R.id.buy_sell_loan_step_two_edt_price), "30000000000");
        assertEquals("قیمت باید بین 1500000 و 3000000 تومان باشد", waitForToast(() -> click(next)));
        type(view(two, R.id.buy_sell_loan_step_two_edt_price), "1500000");
        // Once the price passes, the empty account number is reported before the national code is
        // looked at.
        assertEquals("شماره حساب نباید خالی باشد", waitForToast(() -> click(next)));
        // Nine digits, one short of the ten required.
        type(view(two, R.id.buy_sell_loan_step_two_edt_melli_code), "001234567");
        type(view(two, R.id.buy_sell_loan_step_two_edt_account_number), "9876543210");
        assertEquals("کد ملی باید ۱۰ رقم باشد", waitForToast(() -> click(next)));
        // No input passed, so the screen never left step two.
        assertSame(two, currentFragment(BuySellLoanStepTwoFragment.class));
    }

    /** Back from step two while its price list is still on the way: step one shows, and no error. */
    @Test
    public void leavingStepTwoBeforeItsListArrivesShowsNoError() {
        LoanFragment loans = openFromCentreMenu(MEMBER, R.id.myfab_two, LoanFragment.class);
        click(view(loans, R.id.loan_fragment_txt_buy_loan));
        View product = row(view(waitForFragment(BuySellLoanStepOneFragment.class), R.id.fragment_sell_buy_loan_credit_package_recycler), 0);
        // Clears earlier toasts, so that lastToast only sees those raised after leaving.
        ShadowToast.reset();
        // The lock is held while step two opens and is left, so the server cannot answer step
        // two's list request until after back has been pressed.
        synchronized (state()) {
            click(product.findViewById(R.id.item_product_txt_product));
            waitForFragment(BuySellLoanStepTwoFragment.class);
            main.onBackPressed();
        }
        // Lets the delayed response arrive after the lock is released.
        settle();
        // Serves as the check that step one is on top again.
        currentFragment(BuySellLoanStepOneFragment.class);
        assertNull(lastToast());
    }

    @Test
    public void sellingALoanRecordsTheOrderWithoutTouchingTheWallet() {
        // A seller whose wallet, by the final assertion, is 20,000,000 and stays so.
        String seller = "09124444444";
        BuySellLoanStepTwoFragment two = openStepTwo(seller, false);
        // When selling, step two hides the national code and asks for no account number, so only
        // the price is typed.
        assertEquals(View.GONE, view(two, R.id.buy_sell_loan_step_two_view_melli_code).getVisibility());
        String date = text(view(two, R.id.buy_sell_loan_step_two_edt_submission_date));
        type(view(two, R.id.buy_sell_loan_step_two_edt_price), "1800000");
        click(view(two, R.id.buy_sell_loan_step_two_btn_next));

        CreditPackageAndLoanReciptFragment receipt = waitForFragment(CreditPackageAndLoanReciptFragment.class);
        // For a sale the 1% fee is taken off: 1,800,000 − 18,000 = 1,782,000.
        assertEquals("مبلغ نهایی : 1,782,000 تومان ", text(view(receipt, R.id.credit_package_and_loan_recipt_package_final_price)));
        State.Factor order = confirmOrder(view(receipt, R.id.credit_package_and_loan_recipt_btn_confirm));
        assertEquals("2", order.order_type);
        assertEquals(1800000, order.price);
        assertEquals(date, order.submission_date);
        assertEquals(20000000, wallet(seller));
        HistoryFragment history = waitForFragment(HistoryFragment.class);
        assertEquals("کد فاکتور : " + order.id, rowText(view(history, R.id.recycler_fragment_history), 0, R.id.item_my_factor1_id));
    }
}
