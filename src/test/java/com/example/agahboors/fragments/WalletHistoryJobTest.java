/*
 * Signs a member in, opens the wallet tab and moves from it to the wallet log. It then checks the
 * two rows the server lists for that member. The newer withdrawal debit comes first, followed by
 * the older credit, and each row shows its direction word, amount, time and description.
 */
package com.example.agahboors.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.example.agahboors.JobTestBase;
import com.example.agahboors.R;
import com.example.agahboors.activity.MainActivity;

import org.junit.Test;

import java.util.List;

/** The wallet log, opened from the wallet tab. */
public class WalletHistoryJobTest extends JobTestBase {

    @Test
    public void theLogShowsNewestFirstWithItsDirectionAndAmount() {
        MainActivity main = openSignedIn("09121111111");
        click(main.findViewById(R.id.nav_wallet));
        click(waitForFragment(WalletFragment.class).requireView().findViewById(R.id.wallet_fragment_txt_wallet_history));
        View screen = waitForFragment(WalletHistoryFragment.class).requireView();
        // The log loads after the screen is shown, so rows are read only once the recycler holds
        // both of them; reading them at once could find an empty list.
        waitFor(() -> rows(screen.findViewById(R.id.fragment_wallet_history_recycler)).size() == 2);

        List<View> rows = rows(screen.findViewById(R.id.fragment_wallet_history_recycler));
        assertEquals("کاهش", text(rows.get(0).findViewById(R.id.wallet_history_txt_price_status)));
        // Amounts are grouped by thousands and have a trailing space after the currency word, so
        // the expected strings keep that space.
        assertEquals("10,000,000 تومان ", text(rows.get(0).findViewById(R.id.wallet_history_txt_price)));
        assertEquals("2025-04-01 14:05", text(rows.get(0).findViewById(R.id.wallet_history_txt_date)));
        assertEquals("درخواست برداشت از کیف پول", text(rows.get(0).findViewById(R.id.wallet_history_txt_descripsion)));
        assertEquals("افزایش", text(rows.get(1).findViewById(R.id.wallet_history_txt_price_status)));
        assertEquals("60,000,000 تومان ", text(rows.get(1).findViewById(R.id.wallet_history_txt_price)));
        assertEquals("2025-03-30 10:30", text(rows.get(1).findViewById(R.id.wallet_history_txt_date)));
    }
}
