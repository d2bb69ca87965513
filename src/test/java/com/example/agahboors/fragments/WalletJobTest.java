/*
 * Drives the wallet tab for a signed-in member through the JobTestBase helpers. It changes or
 * reads the server-side State under that object's lock to set up each case and to check what the
 * app recorded. For an online charge, the test types an amount and picks a payment way in a
 * dialog; the app saves the authority and price in G.preferences and launches a VIEW intent. The
 * test then comes back through the callback link into a new MainActivity, and the outcome depends
 * on whether State lists that authority as paid. Withdrawals are checked against a minimum, the
 * balance and the member's profile state before anything reaches the server.
 */
package com.example.agahboors.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.example.agahboors.JobTestBase;
import com.example.agahboors.R;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.stubserver.State;
import com.example.agahboors.utils.G;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The wallet tab: balance and refresh, charging (gateway or card to card), withdrawal. */
public class WalletJobTest extends JobTestBase {

    /**
     * Signs the given member in, switches the bottom navigation to the wallet, and returns the
     * wallet fragment's root view once that fragment is shown.
     */
    private static View openWallet(String mobile) {
        MainActivity main = openSignedIn(mobile);
        click(main.findViewById(R.id.nav_wallet));
        return waitForFragment(WalletFragment.class).requireView();
    }

    private static String balance(View wallet) {
        return text(wallet.findViewById(R.id.wallet_fragment_txt_current_wallet_ammount));
    }

    /**
     * Robolectric records activities started through the application instead of launching them.
     * This takes the next recorded one off the list, or gives null when none was started, which
     * the settings test relies on.
     */
    private static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Types the amount, taps charge and picks a way to pay in the dialog that opens. */
    private static void charge(View wallet, String amount, int method) {
        type(wallet.findViewById(R.id.fragment_wallet_edt_price), amount);
        click(wallet.findViewById(R.id.fragment_wallet_btn_charge_walllet));
        // The payment-way dialog exists only after the charge tap, so lastDialog is read after the
        // click and the button is found by the id passed in.
        click(lastDialog().findViewById(method));
    }

    /** The gateway sends the user back through its callback URL, which the manifest gives to MainActivity. */
    private static MainActivity backFromGateway() {
        // Rebuilds the return link with the authority the app saved before leaving. Status=OK
        // alone does not decide the result: the first two tests send the same status and get
        // failure and success.
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("agah://agah?Authority="
                + G.preferences.getString("last_authority", "") + "&Status=OK"));
        // Confirms that the manifest routes this link to MainActivity before building it, so a
        // changed intent filter fails here rather than as a confusing later error.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(callback, 0).activityInfo.name);
        // setup takes the new activity through create, start and resume with the callback intent
        // as its launch intent.
        return Robolectric.buildActivity(MainActivity.class, callback).setup().get();
    }

    @Test
    public void balanceRefreshesAndAnOnlineChargeComesBackUnpaid() throws Exception {
        View wallet = openWallet("09121111111");
        // The seeded balance is 50,000,000; the paid-charge and withdrawal tests work their
        // expected totals from it.
        assertEquals("50,000,000 تومان", balance(wallet));
        assertEquals("برداشت از کیف پول حداکثر تا ۴۸ ساعت کاری به حساب شما واریز می شود",
                text(wallet.findViewById(R.id.fragment_wallet_txt_justify)));
        // The stub server also reads this State, so the balance is changed only while holding its
        // lock.
        synchronized (state()) {
            state().members.get("09121111111").wallet = 50500000;
        }
        // Only the server value changed, so 50,500,000 can appear only if pull-to-refresh fetches
        // the balance again.
        pullToRefresh(wallet.findViewById(R.id.fragment_wallet_refresh_layout));
        waitFor(() -> balance(wallet).equals("50,500,000 تومان"));

        charge(wallet, "25000", R.id.dialog_choose_payment_btn_online);
        // The field shows the amount with a grouping comma, while last_price keeps the bare digits
        // 25000.
        assertEquals("25,000", text(wallet.findViewById(R.id.fragment_wallet_edt_price)));
        Intent gateway = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gateway.getAction());
        // The gateway URL must end with the authority saved in preferences, which ties the
        // launched page to the value backFromGateway sends back.
        String authority = G.preferences.getString("last_authority", "");
        assertTrue(gateway.getData().toString().endsWith(authority));
        assertEquals("25000", G.preferences.getString("last_price", ""));

        // No authority was marked paid, so the return fails. The app shows the failure toast, goes
        // back to the wallet tab and resets last_authority to NULL, and both the stored and the
        // server balance stay at 50,500,000.
        assertEquals("خطا در پرداخت: پرداخت تایید نشد", waitForToast(WalletJobTest::backFromGateway));
        waitForFragment(WalletFragment.class);
        assertEquals(R.id.nav_wallet, ((BottomNavigationView) G.curentActivity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertEquals("NULL", G.preferences.getString("last_authority", ""));
        assertEquals(50500000, G.preferences.getLong("USER_WALLET", 0));
        synchronized (state()) {
            assertEquals(50500000, state().members.get("09121111111").wallet);
        }
    }

    @Test
    public void aPaymentTheGatewayConfirmedIsCredited() {
        View wallet = openWallet("09121111111");
        charge(wallet, "25000", R.id.dialog_choose_payment_btn_online);
        synchronized (state()) {
            // Marking the saved authority as paid before returning makes the same Status=OK
            // callback credit the wallet this time.
            state().paidAuthorities.add(G.preferences.getString("last_authority", ""));
        }
        assertEquals("کیف پول شما با موفقیت شارژ شد", waitForToast(WalletJobTest::backFromGateway));
        View shown = waitForFragment(WalletFragment.class).requireView();
        // 50,000,000 plus the 25,000 charge gives 50,025,000, both on screen and on the server.
        assertEquals("50,025,000 تومان", balance(shown));
        assertEquals("NULL", G.preferences.getString("last_authority", ""));
        synchronized (state()) {
            assertEquals(50025000, state().members.get("09121111111").wallet);
        }
    }

    @Test
    public void chargeNeedsFiveHundredAndFollowsTheSettings() {
        synchronized (state()) {
            // Online payment is switched off in the server settings before the wallet opens; the
            // card-to-card way is not governed by this setting.
            state().settings.put("enable_online_payment", "0");
        }
        View wallet = openWallet("09121111111");
        // 400 is under the 500 minimum, so the charge tap ends in the minimum-amount toast.
        type(wallet.findViewById(R.id.fragment_wallet_edt_price), "400");
        assertEquals("حداقل مبلغ ۵۰۰ تومان می باشد ",
                waitForToast(() -> click(wallet.findViewById(R.id.fragment_wallet_btn_charge_walllet))));

        // With the gateway off, picking online payment shows a toast, starts no activity and
        // stores no authority, so reading last_authority with NULL as the default still gives
        // NULL.
        assertEquals("درگاه در حال حاضر فعال نیست ",
                waitForToast(() -> charge(wallet, "25000", R.id.dialog_choose_payment_btn_online)));
        assertNull(nextStartedActivity());
        assertEquals("NULL", G.preferences.getString("last_authority", "NULL"));

        // Card to card is then picked from the payment dialog, and it opens a VIEW intent for a
        // fixed web address instead of the gateway.
        click(lastDialog().findViewById(R.id.dialog_choose_payment_btn_card_to_card));
        Intent cardToCard = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, cardToCard.getAction());
        assertEquals("https://app.loyalty.example/card-to-card", cardToCard.getDataString());
    }

    @Test
    public void aWithdrawalIsSentDebitedAndListed() {
        View wallet = openWallet("09121111111");
        type(wallet.findViewById(R.id.edt_money_request_price), "20000");
        assertEquals("درخواست برداشت شما ثبت شد و پس از بررسی واریز خواهد شد",
                waitForToast(() -> click(wallet.findViewById(R.id.fragment_wallet_btn_request_money))));
        // The shown balance drops at once by the requested 20,000. The server holds the new
        // request at index 1, after the seeded one, with status 2, which the list shows as
        // pending.
        assertEquals("49,980,000 تومان", balance(wallet));
        synchronized (state()) {
            assertEquals(49980000, state().members.get("09121111111").wallet);
            State.WalletRequest request = state().walletRequests.get("09121111111").get(1);
            assertEquals(20000, request.price);
            assertEquals("2", request.status);
        }

        click(wallet.findViewById(R.id.wallet_fragment_txt_view_requests));
        View requests = waitForFragment(WalletRequestHistoryFragment.class).requireView();
        waitFor(() -> rows(requests.findViewById(R.id.fragment_wallet_request_history_recycler)).size() == 2);
        // The seeded request is row 0, so the new one is read from row 1.
        View row = rows(requests.findViewById(R.id.fragment_wallet_request_history_recycler)).get(1);
        assertEquals("20,000 تومان", text(row.findViewById(R.id.item_wallet_request_price)));
        assertEquals("وضعیت :  در حال بررسی", text(row.findViewById(R.id.item_wallet_request_status)));
    }

    @Test
    public void aWithdrawalOutsideTenThousandAndTheBalanceIsNotSent() {
        View wallet = openWallet("09121111111");
        // 9999 is one below the 10,000 minimum.
        type(wallet.findViewById(R.id.edt_money_request_price), "9999");
        assertEquals("حداقل مبلغ ۱۰,۰۰۰ تومان می باشد ",
                waitForToast(() -> click(wallet.findViewById(R.id.fragment_wallet_btn_request_money))));
        // 50,000,001 is one over the 50,000,000 balance.
        type(wallet.findViewById(R.id.edt_money_request_price), "50000001");
        assertEquals("مبلغ درخواستی باید کمتر از موجودی کیف پول باشد ",
                waitForToast(() -> click(wallet.findViewById(R.id.fragment_wallet_btn_request_money))));
        // 5,000,000,000 is beyond the int range, yet it still reaches the balance check and gets
        // the same toast.
        type(wallet.findViewById(R.id.edt_money_request_price), "5000000000");
        assertEquals("مبلغ درخواستی باید کمتر از موجودی کیف پول باشد ",
                waitForToast(() -> click(wallet.findViewById(R.id.fragment_wallet_btn_request_money))));
        // settle lets anything the taps might have sent reach the server before counting, and only
        // the seeded request may be there.
        settle();
        synchronized (state()) {
            assertEquals(1, state().walletRequests.get("09121111111").size());
        }
    }

    @Test
    public void aMemberWithoutAnApprovedProfileIsStopped() {
        // This member's profile is not complete, so the withdrawal tap opens a dialog asking to
        // complete it instead of sending a request.
        View wallet = openWallet("09122222222");
        type(wallet.findViewById(R.id.edt_money_request_price), "20000");
        click(wallet.findViewById(R.id.fragment_wallet_btn_request_money));
        assertEquals("جهت واریز مبلغ به حساب و استفاده از تمامی امکانات لازم است پروفایل شما تکمیل گردد",
                text(lastDialog().findViewById(android.R.id.message)));

        // A second member whose profile is still pending gets a different dialog message.
        View underReview = openWallet("09123333333");
        type(underReview.findViewById(R.id.edt_money_request_price), "20000");
        click(underReview.findViewById(R.id.fragment_wallet_btn_request_money));
        AlertDialog dialog = lastDialog();
        assertEquals("پروفایل شما در دست بررسی است ", text(dialog.findViewById(android.R.id.message)));
        settle();
        synchronized (state()) {
            // Neither member has a request list on the server, and the first one keeps the
            // 2,000,000 balance.
            assertNull(state().walletRequests.get("09122222222"));
            assertNull(state().walletRequests.get("09123333333"));
            assertEquals(2000000, state().members.get("09122222222").wallet);
        }
    }
}
