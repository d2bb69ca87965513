/*
 * Adds two withdrawal requests to the first member's server list, then opens the request history
 * from the wallet tab. It checks how each row shows the price, status, times and description. The
 * seeded request comes first and the added ones follow in insertion order, so the three rows are
 * compared by index.
 */
package com.example.agahboors.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.example.agahboors.JobTestBase;
import com.example.agahboors.R;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.stubserver.State;

import org.junit.Test;

import java.util.List;

/** The withdrawal requests, opened from the wallet tab. */
public class WalletRequestHistoryJobTest extends JobTestBase {

    /**
     * Appends to the member's existing list, so it must run under the State lock and only for a
     * member who already has a list; a missing list would make the add throw a
     * NullPointerException.
     */
    private static void addRequest(long price, String requestTime, String checkTime, String description, String status) {
        State.WalletRequest request = new State.WalletRequest();
        request.price = price;
        request.request_time = requestTime;
        request.check_time = checkTime;
        request.description = description;
        request.status = status;
        state().walletRequests.get("09121111111").add(request);
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    @Test
    public void eachRequestShowsItsStatusAndTimes() {
        synchronized (state()) {
            // Status 2 shows as pending and status 0 as not paid. The empty check time and the
            // null description exercise how missing values are shown.
            addRequest(20000, "2025-04-05 09:00", "", null, "2");
            // 20000001 also checks thousands grouping past the millions, which appears as
            // 20,000,001.
            addRequest(20000001, "2025-04-03 08:00", "2025-04-04 12:30", "شماره شبا نامعتبر", "0");
        }
        MainActivity main = openSignedIn("09121111111");
        click(main.findViewById(R.id.nav_wallet));
        click(waitForFragment(WalletFragment.class).requireView().findViewById(R.id.wallet_fragment_txt_view_requests));
        View screen = waitForFragment(WalletRequestHistoryFragment.class).requireView();
        waitFor(() -> rows(screen.findViewById(R.id.fragment_wallet_request_history_recycler)).size() == 3);
        List<View> rows = rows(screen.findViewById(R.id.fragment_wallet_request_history_recycler));

        View paid = rows.get(0);
        assertEquals("10,000,000 تومان", text(paid, R.id.item_wallet_request_price));
        assertEquals("وضعیت :  واریز شده", text(paid, R.id.item_wallet_request_status));
        // The seeded request is a paid one and carries its own check time.
        assertEquals("زمان بررسی : 2025-04-02 10:00", text(paid, R.id.item_wallet_request_check_time));

        View underReview = rows.get(1);
        assertEquals("وضعیت :  در حال بررسی", text(underReview, R.id.item_wallet_request_status));
        assertEquals("زمان درخواست : 2025-04-05 09:00", text(underReview, R.id.item_wallet_request_request_time));
        // An empty check time leaves the whole line blank, label included, while a null
        // description is replaced by a fixed text.
        assertEquals("", text(underReview, R.id.item_wallet_request_check_time));
        assertEquals("توضیحی درج نشده", text(underReview, R.id.item_wallet_request_description));

        View notPaid = rows.get(2);
        assertEquals("20,000,001 تومان", text(notPaid, R.id.item_wallet_request_price));
        assertEquals("وضعیت :  واریز نشده", text(notPaid, R.id.item_wallet_request_status));
        assertEquals("زمان بررسی : 2025-04-04 12:30", text(notPaid, R.id.item_wallet_request_check_time));
        assertEquals("شماره شبا نامعتبر", text(notPaid, R.id.item_wallet_request_description));
    }
}
