/*
 * Tests answering an order from the Home list. Each test opens main as one stub member, finds the
 * Home row whose id label matches the order, taps its action button, then goes through the buyer
 * request form, the receipt and its confirm dialog. Outcomes are read from the stub server's
 * factor and member records under the state lock and from the stored wallet. The cases are a
 * wallet-paid buy, a loan buy with a national code, a sell, new or under-review members turned
 * away, a short wallet, and a server refusal.
 */
package com.example.agahboors.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.agahboors.JobTestBase;
import com.example.agahboors.R;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.stubserver.State;
import com.example.agahboors.utils.G;

import org.junit.Test;

/** Answering an order listed on Home. */
public class AnswerOrderJobTest extends JobTestBase {

    /** Opens the app and taps the answer button of the Home row of order id. */
    private static MainActivity answer(String mobile, long id) {
        MainActivity main = openSignedIn(mobile);
        tapAnswer(main, id);
        return main;
    }

    /**
     * Waits until the Home list has rows, then compares each row's id label with "کد فاکتور : "
     * plus the id; fails the test if no row matches.
     */
    private static void tapAnswer(MainActivity main, long id) {
        RecyclerView list = main.findViewById(R.id.recycler_fragment_home);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (text(row.findViewById(R.id.item_home_txt_id)).equals("کد فاکتور : " + id)) {
                click(row.findViewById(R.id.item_home_btn_action));
                return;
            }
        }
        fail("no row for order " + id);
    }

    /**
     * Looks up the factor by id while holding the lock; an unknown id fails the test.
     */
    private static State.Factor order(long id) {
        synchronized (state()) {
            for (State.Factor f : state().factors) {
                if (f.id == id) return f;
            }
        }
        throw new AssertionError();
    }

    /** Taps the receipt's confirm button and the confirmation dialog's yes. */
    private static void confirmReceipt() {
        BuyerSellerRequestReciptFragment receipt = currentFragment(BuyerSellerRequestReciptFragment.class);
        click(receipt.requireView().findViewById(R.id.buyer_seller_request_recipt_btn_confirm));
        confirmDialog();
    }

    @Test
    public void buyerAnswersASellOrderAndPaysFromTheWallet() {
        MainActivity main = answer("09121111111", 1);
        BuyerRequestFragment request = currentFragment(BuyerRequestFragment.class);
        View v = request.requireView();
        // The form is expected to show the club letters and the member's name already filled in.
        assertEquals("AB", text(v.findViewById(R.id.fragment_buyer_request_edt_agah_code_edt_text)));
        assertEquals("علی رضایی", text(v.findViewById(R.id.fragment_buyer_request_edt_agah_name)));
        click(v.findViewById(R.id.fragment_buyer_request_btn_next));
        BuyerSellerRequestReciptFragment receipt = currentFragment(BuyerSellerRequestReciptFragment.class);
        // The receipt's final price of 303,000 is the amount debited below: 50,000,000 − 303,000 =
        // 49,697,000.
        assertEquals("مبلغ نهایی : 303,000 تومان ", text(receipt.requireView().findViewById(R.id.buyer_seller_request_recipt_txt_final_price)));
        confirmReceipt();
        waitForFragment(HistoryFragment.class);
        assertEquals(49697000L, G.preferences.getLong("USER_WALLET", 0));
        State.Factor f = order(1);
        synchronized (state()) {
            assertEquals("09121111111", f.counterparty);
            // The server record joins the two club code parts, AB and 1234.
            assertEquals("AB1234", f.counterparty_meta.agah_code);
            assertEquals("علی رضایی", f.counterparty_meta.agah_name);
            assertEquals(49697000L, state().members.get("09121111111").wallet);
        }
        RecyclerView history = main.findViewById(R.id.recycler_fragment_history);
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getItemCount() == 1);
        // The answered order is the only row expected in the history list.
        assertEquals("کد فاکتور : 1", text(row(history, 0).findViewById(R.id.item_my_factor1_id)));
    }

    @Test
    public void loanBuyerGivesNationalCodeAndAccount() {
        answer("09121111111", 3);
        View v = currentFragment(BuyerRequestFragment.class).requireView();
        // Five digits is refused; the national code must be ten digits.
        type(v.findViewById(R.id.fragment_buyer_request_edt_melli_code), "12345");
        click(v.findViewById(R.id.fragment_buyer_request_btn_next));
        assertEquals("کد ملی باید ۱۰ رقم باشد", lastToast());
        type(v.findViewById(R.id.fragment_buyer_request_edt_melli_code), "0012345678");
        click(v.findViewById(R.id.fragment_buyer_request_btn_next));
        confirmReceipt();
        waitForFragment(HistoryFragment.class);
        synchronized (state()) {
            State.Meta meta = order(3).counterparty_meta;
            // For a loan order, the national code is stored in the agah_code field, alongside the
            // member's account number.
            assertEquals("0012345678", meta.agah_code);
            assertEquals("1234567890", meta.account_number);
        }
    }

    @Test
    public void sellerAnswersABuyOrder() {
        answer("09121111111", 2);
        confirmReceipt();
        waitForFragment(HistoryFragment.class);
        synchronized (state()) {
            assertEquals("09121111111", order(2).counterparty);
            // Selling leaves the wallet unchanged at 50,000,000; the order's status is expected to
            // read "2".
            assertEquals("2", order(2).status);
            assertEquals(50000000L, state().members.get("09121111111").wallet);
        }
    }

    @Test
    public void newMemberIsSentToTheProfileInsteadOfSelling() {
        answer("09122222222", 2);
        AlertDialog dialog = lastDialog();
        assertEquals("جهت واریز مبلغ به حساب و استفاده از تمامی امکانات لازم است پروفایل شما تکمیل گردد", message(dialog));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        currentFragment(EditProfileFragment.class);
        assertNull(order(2).counterparty);
    }

    @Test
    public void memberUnderReviewCannotSellAndAShortWalletCannotBuy() {
        MainActivity main = answer("09123333333", 2);
        assertEquals("پروفایل شما در دست بررسی است ", message(lastDialog()));
        // The negative button closes the under-review dialog, and the same main screen is reused
        // for order 3.
        click(lastDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertNull(order(2).counterparty);

        // loan order 3 costs 2,020,000 with the fee; the wallet holds 1,000,000
        tapAnswer(main, 3);
        click(currentFragment(BuyerRequestFragment.class).requireView().findViewById(R.id.fragment_buyer_request_btn_next));
        confirmReceipt();
        // The refusal comes as a dialog title; no answer is sent, so there is no counterparty and
        // the wallet keeps 1,000,000.
        assertEquals("موجودی کیف پول کافی نمی باشد", dialogTitle());
        settle();
        assertNull(order(3).counterparty);
        assertEquals(1000000L, G.preferences.getLong("USER_WALLET", 0));
    }

    @Test
    public void serverRefusalIsShownAndNothingIsDebited() {
        // The server's refusal arrives as a toast, the receipt stays current, and the wallet keeps
        // 20,000,000.
        answer("09124444444", 1);
        click(currentFragment(BuyerRequestFragment.class).requireView().findViewById(R.id.fragment_buyer_request_btn_next));
        String toast = waitForToast(AnswerOrderJobTest::confirmReceipt);
        assertEquals("نمی توانید به سفارش خودتان پاسخ دهید", toast);
        currentFragment(BuyerSellerRequestReciptFragment.class);
        assertEquals(20000000L, G.preferences.getLong("USER_WALLET", 0));
    }

    /**
     * Reads a dialog's message text through the platform view android.R.id.message.
     */
    private static String message(AlertDialog dialog) {
        return text(dialog.findViewById(android.R.id.message));
    }
}
