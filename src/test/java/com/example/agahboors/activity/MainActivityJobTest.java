/*
 * Exercises the signed-in main screen through its bottom tabs, the centre floating menu, the
 * toolbar, a first-run guided tour, a profile-completion dialog for a new member, and the check of
 * a wallet charge left pending before start-up. Navigation is judged by which fragment is current
 * after each tap. The tour is judged by the prompt views attached to the window's decor view. The
 * charge is judged by the stored last_authority turning into "NULL" and by the wallet, both
 * locally and in stub-server state.
 */
package com.example.agahboors.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.example.agahboors.JobTestBase;
import com.example.agahboors.R;
import com.example.agahboors.fragments.BuySellPointsStepOneFragment;
import com.example.agahboors.fragments.CommentsListFragment;
import com.example.agahboors.fragments.CreditPackagesFragment;
import com.example.agahboors.fragments.EditProfileFragment;
import com.example.agahboors.fragments.HistoryFragment;
import com.example.agahboors.fragments.HomeFragment;
import com.example.agahboors.fragments.LoanFragment;
import com.example.agahboors.fragments.MoreFragment;
import com.example.agahboors.fragments.PointsFragment;
import com.example.agahboors.fragments.WalletFragment;
import com.example.agahboors.fragments.WalletHistoryFragment;
import com.example.agahboors.utils.G;

import org.junit.Test;
import org.robolectric.Robolectric;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/** The main screen's navigation, guided tour, profile prompt and pending wallet charge. */
public class MainActivityJobTest extends JobTestBase {

    /**
     * Taps the bottom navigation item with the given menu id, as a user would, instead of
     * selecting it in code.
     */
    private static void tapTab(MainActivity main, int itemId) {
        click(main.bottom_nav.findViewById(itemId));
    }

    /**
     * Treats the first ImageButton child of the toolbar as the up arrow and taps it; fails the
     * test if the toolbar has no such child.
     */
    private static void tapUp(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                click(toolbar.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no up arrow");
    }

    @Test
    public void tabsKeepTheirStacksAndTheCentreMenuOpensItsScreens() {
        MainActivity main = openSignedIn("09121111111");
        currentFragment(HomeFragment.class);
        tapTab(main, R.id.nav_history);
        currentFragment(HistoryFragment.class);
        tapTab(main, R.id.nav_wallet);
        WalletFragment wallet = currentFragment(WalletFragment.class);
        click(wallet.requireView().findViewById(R.id.wallet_fragment_txt_wallet_history));
        currentFragment(WalletHistoryFragment.class);
        tapTab(main, R.id.nav_more);
        currentFragment(MoreFragment.class);
        // Wallet History was opened inside the Wallet tab, so coming back to Wallet from More must
        // show it again; each tab keeps its own back stack.
        tapTab(main, R.id.nav_wallet);
        currentFragment(WalletHistoryFragment.class);
        // Up then pops the Wallet tab's own stack back to the Wallet screen.
        tapUp(main);
        currentFragment(WalletFragment.class);

        // The centre button shows the container holding three menu items, and it is tapped again
        // before each item is chosen.
        click(main.findViewById(R.id.fabMain));
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_center_bottom_nav_container).getVisibility());
        click(main.findViewById(R.id.myfab_one));
        currentFragment(CreditPackagesFragment.class);
        click(main.findViewById(R.id.fabMain));
        click(main.findViewById(R.id.myfab_two));
        currentFragment(LoanFragment.class);
        click(main.findViewById(R.id.fabMain));
        click(main.findViewById(R.id.myfab_three));
        PointsFragment points = currentFragment(PointsFragment.class);
        click(points.requireView().findViewById(R.id.points_fragment_txt_buy_point));
        currentFragment(BuySellPointsStepOneFragment.class);
        // Two back presses undo the two forward steps: first back to Points, then back to Home.
        main.onBackPressed();
        settle();
        currentFragment(PointsFragment.class);
        main.onBackPressed();
        settle();
        currentFragment(HomeFragment.class);
        // tapping Home again on a screen above Home goes back to Home
        click(main.findViewById(R.id.toolbar_img_comment));
        currentFragment(CommentsListFragment.class);
        tapTab(main, R.id.nav_home);
        currentFragment(HomeFragment.class);
    }

    @Test
    public void firstRunShowsTheGuidedTour() {
        // is_first_run is left unset here, and the test expects it to be false once the main
        // screen has settled.
        storeSignIn("09121111111", "1234");
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = follow(MainActivity.class);
        settle();
        assertFalse(G.preferences.getBoolean("is_first_run", true));
        // There are six prompts, in this order; the leading and trailing spaces belong to the
        // expected text and must match exactly.
        String[] steps = {"به راهنما خوش آمدید :)", "گزینه فیلتر درخواست ها", " مشاهده تاریخچه خرید و فروش",
                "  خرید و فروش امتیاز,وام بانک رسالت و اعتبار باشگاه آگاه", " کیف پول ", " امکانات بیشتر  "};
        for (String step : steps) {
            MaterialTapTargetPrompt.PromptView prompt = prompt(main);
            assertEquals(step, prompt.getPromptOptions().getPrimaryText().toString());
            // a tap beside the highlighted item moves the tour on
            long t = SystemClock.uptimeMillis();
            // A single ACTION_DOWN at point (1, 1) of the prompt view is enough, and no up event
            // is sent.
            prompt.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            settle();
        }
        // After the sixth step, no prompt view is left on the window.
        assertNull(prompt(main));
    }

    /**
     * Searches the decor view's children from last to first, so the most recently added prompt is
     * returned; returns null when none is attached.
     */
    private static MaterialTapTargetPrompt.PromptView prompt(MainActivity main) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof MaterialTapTargetPrompt.PromptView) {
                return (MaterialTapTargetPrompt.PromptView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void newMemberIsAskedToCompleteTheProfile() {
        // This member is expected to get the profile dialog on opening, and its positive button
        // leads to profile editing.
        openSignedIn("09122222222");
        AlertDialog dialog = lastDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        currentFragment(EditProfileFragment.class);
    }

    @Test
    public void pendingWalletChargeIsConfirmedWithTheServer() {
        // Seeds a pending charge, an authority and a price, before the main screen starts.
        G.editor.putString("last_authority", "A0000123").putString("last_price", "150000").commit();
        MainActivity main = openSignedIn("09121111111");
        // The authority is reset to "NULL" once it has been checked. The server has not marked it
        // as paid, so an error toast follows, the wallet tab opens, and the wallet stays at
        // 50,000,000.
        waitFor(() -> "NULL".equals(G.preferences.getString("last_authority", "")));
        assertTrue(lastToast().startsWith("خطا در پرداخت"));
        currentFragment(WalletFragment.class);
        assertEquals(50000000L, G.preferences.getLong("USER_WALLET", 0));

        synchronized (state()) {
            // Marking the second authority as paid in the stub server makes the next check
            // succeed.
            state().paidAuthorities.add("A0000456");
        }
        // last_price is still 150000 from the first seed, and a freshly built main screen runs the
        // check again.
        G.editor.putString("last_authority", "A0000456").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "NULL".equals(G.preferences.getString("last_authority", "")));
        // 50,000,000 + 150,000 = 50,150,000, credited both in the local preference and in the
        // server's member record.
        assertEquals(50150000L, G.preferences.getLong("USER_WALLET", 0));
        synchronized (state()) {
            assertEquals(50150000L, state().members.get("09121111111").wallet);
        }
    }
}
