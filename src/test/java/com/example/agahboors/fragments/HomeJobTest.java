/*
 * Robolectric tests of the home screen, driving the app against a stub server whose state is
 * shared with the test. The first test seeds a banner address, signs a member in, and checks the
 * header, the banner's link and the order rows. The second test closes one order on the server,
 * plays a pull-to-refresh, and then applies the filter dialog, checking the list after each
 * reload. Both tests read HomeFragment's static filters, so the reset around each test keeps one
 * test's choices out of the next.
 */
package com.example.agahboors.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.agahboors.JobTestBase;
import com.example.agahboors.R;
import com.example.agahboors.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The orders on Home. */
public class HomeJobTest extends JobTestBase {

    /** The filters are static: each test starts, and leaves them, as a fresh start has them. */
    @Before
    @After
    public void noFilterChosen() {
        HomeFragment.set_order_type(-1);
        HomeFragment.set_product_type(-1);
        HomeFragment.set_sort_type(-1);
        HomeFragment.set_product_filter_month(-1);
    }


    /**
     * Looks the home list up through the activity, so the lambdas passed to waitFor can poll it.
     */
    static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.recycler_fragment_home);
    }

    @Test
    public void homeListsTheOpenOrdersWithHeaderAndBanner() {
        // Every change to the server state in these tests is made while holding its lock.
        synchronized (state()) {
            // Set before the activity opens, so the settings the app fetches already carry a
            // banner image served by the stub server.
            state().settings.put("ads_img", server.baseUrl() + "banner.png");
        }
        MainActivity main = openSignedIn("09121111111");
        HomeFragment home = currentFragment(HomeFragment.class);
        View v = home.requireView();
        assertEquals(state().settings.get("header_description"), text(v.findViewById(R.id.fragment_home_txt_header_description)));
        View banner = v.findViewById(R.id.img_ads);
        assertEquals(View.VISIBLE, banner.getVisibility());
        click(banner);
        // Robolectric records each started activity, and this takes the one the banner tap
        // launched.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://app.loyalty.example/ads", opened.getDataString());

        RecyclerView list = list(main);
        // The list fills asynchronously after the server answers, so this polls until all eight
        // rows are bound.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8);
        // newest first: 8 is a points buy order, 7 a credit sell order, 3 a loan sell order
        assertEquals("خرید امتیاز باشگاه آگاه", rowText(list, 0, R.id.item_home_txt_package));
        // Points orders show their unit cost in rials, while credit and loan rows below show
        // totals in toman.
        assertEquals("قیمت هر امتیاز : 1,000 ریال ", rowText(list, 0, R.id.item_home_txt_cost));
        assertEquals("تعداد امتیاز : 2,000", rowText(list, 0, R.id.item_home_txt_count_month));
        assertEquals("فروشنده ام", rowText(list, 0, R.id.item_home_btn_action));
        assertEquals("فروش اعتبار باشگاه آگاه", rowText(list, 1, R.id.item_home_txt_package));
        assertEquals("1 ماهه ", rowText(list, 1, R.id.item_home_txt_count_month));
        assertEquals("مبلغ کل : 350,000 تومان (75%)", rowText(list, 1, R.id.item_home_txt_price));
        assertEquals("1405-10-20", rowText(list, 1, R.id.item_home_txt_date));
        assertEquals("خریدارم", rowText(list, 1, R.id.item_home_btn_action));
        // With eight rows running from order 8 down, row 5 holds order 3.
        assertEquals("فروش وام بانک رسالت", rowText(list, 5, R.id.item_home_txt_package));
        assertEquals("مبلغ کل : 2,000,000 تومان ", rowText(list, 5, R.id.item_home_txt_price));
        // A credit order's cost field holds words, not a formatted number.
        assertEquals("پنج میلیون تومان", rowText(list, 1, R.id.item_home_txt_cost));
    }

    @Test
    public void pullToRefreshAndTheFilterDialogReload() {
        MainActivity main = openSignedIn("09121111111");
        RecyclerView list = list(main);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8);
        synchronized (state()) {
            // Index 7 is order 8; a status of "0" takes it out of the open orders, so the reload
            // must show 7 rows, not 8.
            state().factors.get(7).status = "0";
        }
        SwipeRefreshLayout refresh = main.findViewById(R.id.fragment_home_refresh_layout);
        // the layout calls its listener at the end of the pull's spinner animation, which needs
        // frames drawn; Robolectric draws none, so the pull's end is played by calling it
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 7);

        click(main.findViewById(R.id.toolbar_img_filter));
        AlertDialog dialog = lastDialog();
        ((Spinner) dialog.findViewById(R.id.dialog_filter_spinner_product_type_filter)).setSelection(1);
        // Lets the spinner's selection callback run, which is what reveals the month spinner
        // checked next.
        settle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_filter_layout_spinner_product_type_filter_month).getVisibility());
        ((Spinner) dialog.findViewById(R.id.dialog_filter_spinner_product_type_filter_month)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.dialog_filter_spinner_order_type_filter)).setSelection(2);
        ((Spinner) dialog.findViewById(R.id.dialog_filter_spinner_show_type_filter)).setSelection(1);
        settle();
        click(dialog.findViewById(R.id.dialog_filter_btn_apply));
        // the one-month credit sell orders, cheapest first
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Order 1 comes before order 7, so under this sort order 1 is the cheaper of the two;
        // order 8 is already gone.
        assertEquals("کد فاکتور : 1", rowText(list, 0, R.id.item_home_txt_id));
        assertEquals("کد فاکتور : 7", rowText(list, 1, R.id.item_home_txt_id));
    }
}
