/*
 * Drives the history tab, which lists the signed-in member's orders from the stub server. It
 * covers row texts and buttons by status, the seller and buyer confirmation steps, cancelling, the
 * product and side filters, and the dialog for a member without a profile. Rows come in two
 * layouts, read through the item_my_factor1 or item_my_factor2 views. Helpers find a row by order
 * id, so tests do not depend on positions. Server orders are changed directly in State.factors
 * while the lock on state() is held, to set up cases such as an order another member has answered.
 */
package com.example.agahboors.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.agahboors.JobTestBase;
import com.example.agahboors.R;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.adapters.HistroyFramentMyFactorRecyclerAdapter;
import com.example.agahboors.stubserver.State;
import com.example.agahboors.utils.G;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** My orders on the history tab, their filters, confirming and cancelling. */
public class HistoryJobTest extends JobTestBase {

    /** Opens the history tab and waits for the given rows (order ids, top first). */
    private static MainActivity openHistory(String mobile, String... ids) {
        // Waits until the shown ids equal the expected ones exactly and in order, so a test starts
        // only after the list has loaded.
        MainActivity main = openSignedIn(mobile);
        click(main.findViewById(R.id.nav_history));
        waitForFragment(HistoryFragment.class);
        waitFor(() -> ids(main).equals(List.of(ids)));
        return main;
    }

    /** The order ids of the rows shown, top first. */
    private static List<String> ids(MainActivity main) {
        List<String> ids = new ArrayList<>();
        for (View row : rows(main.findViewById(R.id.recycler_fragment_history))) {
            View id = row.findViewById(R.id.item_my_factor1_id);
            // A row with no factor1 id view uses the second layout. The label prefix is stripped
            // so only the id remains.
            ids.add(text(id != null ? id : row.findViewById(R.id.item_my_factor2_id)).replace("کد فاکتور : ", ""));
        }
        return ids;
    }

    private static View row(MainActivity main, String id) {
        List<View> rows = rows(main.findViewById(R.id.recycler_fragment_history));
        // For an id not on screen, indexOf gives −1 and get throws, so this is only called for
        // shown rows.
        return rows.get(ids(main).indexOf(id));
    }

    /** Binds the row of one order to the order at another position, as scrolling reuses rows. */
    private static View rebind(MainActivity main, String id, int position) {
        // Calls the adapter's bind directly on a holder already in use. The row keeps whatever the
        // previous order left, so the test sees whether binding resets it.
        RecyclerView list = main.findViewById(R.id.recycler_fragment_history);
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row(main, id));
        ((HistroyFramentMyFactorRecyclerAdapter) list.getAdapter()).onBindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Searches the server's orders by id and fails the test if none matches. Every caller holds
     * the lock on state() while this reads the list.
     */
    private static State.Factor factor(long id) {
        for (State.Factor f : state().factors) {
            if (f.id == id) return f;
        }
        throw new AssertionError("no order " + id);
    }

    /** 09125555555 has bought seller 09124444444's order 1 (as buyer_request leaves it). */
    private static void buyerAnswersOrderOne() {
        synchronized (state()) {
            State.Meta buyer = new State.Meta();
            // Sets up what a buyer's answer leaves on order 1: the buyer as counterparty with its
            // details, and status "2", under which the seller is asked to confirm.
            buyer.id = 501;
            buyer.final_price = 300000;
            buyer.agah_name = "زهرا محمدی";
            buyer.agah_code = "GH3456";
            State.Factor f = factor(1);
            f.counterparty = "09125555555";
            f.counterparty_meta = buyer;
            f.status = "2";
        }
    }

    @Test
    public void sellerConfirmsTheTransferWithATrackingCode() {
        buyerAnswersOrderOne();
        MainActivity main = openHistory("09124444444", "8", "7", "5", "3", "1");
        // Order 7 is still open and offers cancelling. Order 1 has been answered, so it asks this
        // seller to confirm and shows the buyer's club code.
        View open = row(main, "7");
        assertEquals("در انتظار مشتری", text(open.findViewById(R.id.item_my_factor1_status)));
        assertEquals("لغو سفارش", text(open.findViewById(R.id.item_my_factor1_btn_action)));
        View answered = row(main, "1");
        assertEquals("در انتظار تایید شما", text(answered.findViewById(R.id.item_my_factor1_status)));
        assertEquals("کد باشگاه : GH3456", text(answered.findViewById(R.id.item_my_factor1_agah_code)));

        click(answered.findViewById(R.id.item_my_factor1_btn_action));
        AlertDialog dialog = lastDialog();
        // Confirming with no tracking code is refused with a toast and the dialog stays, so the
        // same dialog takes the code next.
        assertEquals("لطفا کد رهگیری را به طور صحیح وارد کنید",
                waitForToast(() -> click(dialog.findViewById(R.id.dialog_get_tracking_btn_confirm))));
        type(dialog.findViewById(R.id.dialog_get_tracking_edt_text), "TRK-9");
        assertEquals("تایید شما ثبت شد، منتظر تایید طرف مقابل باشید",
                waitForToast(() -> click(dialog.findViewById(R.id.dialog_get_tracking_btn_confirm))));

        // Once the seller has confirmed, the row is redrawn in the second layout, which carries
        // the tracking code.
        waitFor(() -> row(main, "1").findViewById(R.id.item_my_factor2_status) != null);
        View waiting = row(main, "1");
        assertEquals("در انتظار تایید\n  طرف مقابل", text(waiting.findViewById(R.id.item_my_factor2_status)));
        assertEquals("کد پیگیری : TRK-9", text(waiting.findViewById(R.id.item_my_factor2_tracking_code)));
        synchronized (state()) {
            assertTrue(factor(1).owner_meta.confirmed);
            assertEquals("TRK-9", factor(1).tracking_code);
        }
    }

    @Test
    public void buyersConfirmationNeedsNoCodeAndCompletesTheOrder() {
        buyerAnswersOrderOne();
        // Marks the seller's side as already confirmed, so only the buyer's step is left.
        synchronized (state()) {
            factor(1).owner_meta.confirmed = true;
            factor(1).tracking_code = "TRK-9";
        }
        MainActivity main = openHistory("09125555555", "6", "4", "2", "1");
        View answered = row(main, "1");
        assertEquals("تایید انتقال توسط خریدار", text(answered.findViewById(R.id.item_my_factor1_btn_action)));

        // Resetting dialogs first lets the test show that the buyer's tap completes the order at
        // once, with no tracking-code dialog.
        ShadowDialog.reset();
        assertEquals("سفارش با موفقیت تکمیل شد",
                waitForToast(() -> click(answered.findViewById(R.id.item_my_factor1_btn_action))));
        assertNull(ShadowDialog.getLatestDialog());
        waitFor(() -> row(main, "1").findViewById(R.id.item_my_factor2_status) != null);
        assertEquals("خریداری شده", text(row(main, "1").findViewById(R.id.item_my_factor2_status)));
        synchronized (state()) {
            assertEquals("1", factor(1).status);
            // Completion sets status "1" and credits the seller the buyer's 300,000 less the 1%
            // sell fee: 300,000 − 3,000 = 297,000.
            assertEquals(20000000 + 297000, state().members.get("09124444444").wallet);
        }
    }

    @Test
    public void aRowReusedFromAnOpenOrderShowsTheOwnerOfTheNext() {
        MainActivity main = openHistory("09124444444", "8", "7", "5", "3", "1");
        // Order 7 is an open order with no buyer. Bound to position 0, order 8, its row must show
        // the account owner, club code and submission date again.
        View reused = rebind(main, "7", 0);
        assertEquals("نام صاحب حساب : حسین کریمی", text(reused.findViewById(R.id.item_my_factor1_agah_name)));
        assertEquals(View.VISIBLE, reused.findViewById(R.id.item_my_factor1_agah_name).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.item_my_factor1_agah_code).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.item_my_factor1_package_submission_date).getVisibility());
    }

    @Test
    public void aRowReusedForAnOrderWithoutTrackingCodeOrAccountShowsNeither() {
        buyerAnswersOrderOne();
        synchronized (state()) {
            factor(1).owner_meta.confirmed = true;
            factor(1).tracking_code = "TRK-9";
        }
        MainActivity main = openHistory("09125555555", "6", "4", "2", "1");
        // In this list position 0 is order 6. The rows of orders 1 and 4, rebound there, must hide
        // the tracking code and account number that order 6 lacks.
        assertEquals(View.GONE, rebind(main, "1", 0).findViewById(R.id.item_my_factor1_tracking_code).getVisibility());
        assertEquals(View.GONE, rebind(main, "4", 0).findViewById(R.id.item_my_factor1_txt_account_number).getVisibility());
    }

    @Test
    public void filtersAskTheServerForOneProductAndSide() {
        MainActivity main = openHistory("09124444444", "8", "7", "5", "3", "1");
        View screen = currentFragment(HistoryFragment.class).requireView();
        ((Spinner) screen.findViewById(R.id.fragment_history_spinner_items_filter)).setSelection(3);
        waitFor(() -> ids(main).equals(List.of("8", "5")));
        ((Spinner) screen.findViewById(R.id.fragment_history_spinner_sell_filter)).setSelection(1);
        waitFor(() -> ids(main).equals(List.of("8")));
        // the filters are kept for the whole app (static): back to all, for whoever comes next
        ((Spinner) screen.findViewById(R.id.fragment_history_spinner_items_filter)).setSelection(0);
        ((Spinner) screen.findViewById(R.id.fragment_history_spinner_sell_filter)).setSelection(0);
        waitFor(() -> ids(main).size() == 5);
    }

    @Test
    public void cancellingRefundsABuyOrderAndTakesItOffTheMarket() {
        synchronized (state()) {
            // The server wallet is set one above the cached 20,000,000, so the check shows the app
            // took the balance from the server's reply: 20,000,001 + 202,000 refunded =
            // 20,202,001.
            state().members.get("09124444444").wallet = 20000001;
        }
        MainActivity main = openHistory("09124444444", "8", "7", "5", "3", "1");
        assertEquals("سفارش شما لغو شد",
                waitForToast(() -> click(row(main, "8").findViewById(R.id.item_my_factor1_btn_action))));
        // A cancelled order leaves the list, and the server keeps it with status "0".
        waitFor(() -> !ids(main).contains("8"));
        assertEquals(20202001, G.preferences.getLong("USER_WALLET", 0));

        // a sell order held nothing, so nothing comes back
        assertEquals("سفارش شما لغو شد",
                waitForToast(() -> click(row(main, "7").findViewById(R.id.item_my_factor1_btn_action))));
        waitFor(() -> ids(main).equals(List.of("5", "3", "1")));
        assertEquals(20202001, G.preferences.getLong("USER_WALLET", 0));
        synchronized (state()) {
            assertEquals("0", factor(8).status);
            assertEquals("0", factor(7).status);
            assertEquals(20202001, state().members.get("09124444444").wallet);
        }
    }

    @Test
    public void aRefusedCancelLeavesThatRowsButtonUsable() {
        MainActivity main = openHistory("09124444444", "8", "7", "5", "3", "1");
        synchronized (state()) {
            factor(8).status = "2"; // someone answered it while the list was on screen
        }
        View button = row(main, "8").findViewById(R.id.item_my_factor1_btn_action);
        // The server refuses because the order has been answered. The button is enabled again and
        // the cached wallet is unchanged.
        assertEquals("این سفارش قابل لغو نیست", waitForToast(() -> click(button)));
        assertTrue(button.isEnabled());
        assertEquals(20000000, G.preferences.getLong("USER_WALLET", 0));

        // another row tapped before the first reply: each reply frees its own row's button
        View other = row(main, "7").findViewById(R.id.item_my_factor1_btn_action);
        // Toasts are counted from zero, and each of the two replies gives one, so waiting for 2
        // means both have arrived.
        ShadowToast.reset();
        synchronized (state()) {
            factor(7).status = "2";
            click(button);
            click(other);
        }
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(button.isEnabled());
        assertTrue(other.isEnabled());
    }

    @Test
    public void aMemberWithoutAProfileIsAskedToCompleteItAndGetsNoFilters() {
        // This member has no approved profile. Opening history shows the complete-profile dialog
        // and keeps both filter spinners hidden.
        openSignedIn("09122222222");
        click(G.curentActivity.findViewById(R.id.nav_history));
        View screen = waitForFragment(HistoryFragment.class).requireView();
        assertEquals("تکمیل پروفایل", dialogTitle());
        assertFalse(screen.findViewById(R.id.fragment_history_spinner_items_filter).isShown());
        assertFalse(screen.findViewById(R.id.fragment_history_spinner_sell_filter).isShown());
    }
}
