/*
 * Tests of buying and selling points, from the centre menu's points entry through step one's form,
 * the receipt and its confirm dialog, checked against the stub server's state. Prices are typed in
 * rials, while the wallet and the history use toman, ten rials each, so the tests trace that
 * conversion. One test walks every validation message of step one in order, then hits the wallet
 * check on the receipt; another shows unapproved members cannot sell.
 */
package com.example.agahboors.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.example.agahboors.R;
import com.example.agahboors.stubserver.State;
import com.example.agahboors.utils.G;

import org.junit.Test;

public class PointsJobTest extends OrderJobTestBase {

    /** From the centre menu's points entry, buy or sell, to the first step. */
    BuySellPointsStepOneFragment openStepOne(String mobile, boolean buy) {
        // The third centre menu entry opens the points screen.
        PointsFragment points = openFromCentreMenu(mobile, R.id.myfab_three, PointsFragment.class);
        click(view(points, buy ? R.id.points_fragment_txt_buy_point : R.id.points_fragment_txt_sell_point));
        return waitForFragment(BuySellPointsStepOneFragment.class);
    }

    /**
     * Fills the unit price in rials and the count, taps next, and waits for the receipt.
     */
    static PointRecieptFragment next(BuySellPointsStepOneFragment one, String price, String count) {
        type(view(one, R.id.buy_sell_points_edt_point_price), price);
        type(view(one, R.id.buy_sell_points_edt_point_count), count);
        click(view(one, R.id.buy_sell_points_btn_next));
        return waitForFragment(PointRecieptFragment.class);
    }

    @Test
    public void buyingPointsRecordsTheOrderAndDebitsTheWalletInToman() {
        String buyer = "09121111111";
        BuySellPointsStepOneFragment one = openStepOne(buyer, true);
        assertEquals("1,000 تومان - 1 مرتبه ", rowText(view(one, R.id.buy_sell_points_recycler), 0,
                R.id.item_most_transfer_price_txt_description));
        // The profile's club code AB1234 is split into its letters and digits and filled in for
        // the buyer.
        assertEquals("AB", text(view(one, R.id.buy_sell_points_step_one_agah_code_edt_text)));
        assertEquals("1234", text(view(one, R.id.buy_sell_points_step_one_agah_code_edt_digit)));

        PointRecieptFragment receipt = next(one, "1000", "500");
        assertEquals("قیمت هر امتیاز : 1,000 ریال ", text(view(receipt, R.id.points_recipt_txt_point_price)));
        assertEquals("کارمزد : 5000 ریال ", text(view(receipt, R.id.points_recipt_txt_point_wage)));
        // 1,000 rials × 500 = 500,000, plus a 1% fee of 5,000, gives 505,000 rials.
        assertEquals("مبلغ نهایی : 505,000ریال", text(view(receipt, R.id.points_recipt_txt_final_price)));
        State.Factor order = confirmOrder(view(receipt, R.id.fragment_points_recipt_btn_confirm));
        // Points orders carry product type "3".
        assertEquals("3", order.product_type);
        assertEquals(1000, order.cost);
        assertEquals(500, order.count);
        assertEquals("AB1234", order.owner_meta.agah_code);
        // 505,000 rials is 50,500 toman, the amount taken from the wallet.
        assertEquals(50000000 - 50500, wallet(buyer));
        waitFor(() -> G.preferences.getLong("USER_WALLET", 0) == 50000000 - 50500);

        HistoryFragment history = waitForFragment(HistoryFragment.class);
        View mine = row(view(history, R.id.recycler_fragment_history), 0);
        assertEquals("کد فاکتور : " + order.id, text(mine.findViewById(R.id.item_my_factor1_id)));
        // History shows the order's total without the fee: 500,000 rials = 50,000 toman.
        assertEquals("مبلغ کل : 50,000 تومان ", text(mine.findViewById(R.id.item_my_factor1_price)));
    }

    /** A new member (status 3, no club code, no name, wallet 2,000,000) meets every check of the step, then the wallet's. */
    @Test
    public void theStepChecksBoundsClubCodeAndNameAndTheReceiptTheWallet() {
        BuySellPointsStepOneFragment one = openStepOne("09122222222", true);
        View price = view(one, R.id.buy_sell_points_edt_point_price);
        View count = view(one, R.id.buy_sell_points_edt_point_count);
        View next = view(one, R.id.buy_sell_points_btn_next);
        // Unit price must lie in 500..2000 rials; 499 and 2001 sit just outside.
        type(price, "499");
        assertEquals("قیمت باید بین 500 و 2000 ریال باشد", waitForToast(() -> click(next)));
        type(price, "2001");
        assertEquals("قیمت باید بین 500 و 2000 ریال باشد", waitForToast(() -> click(next)));
        // A value beyond int range still gets the range message.
        type(price, "3000000000");
        assertEquals("قیمت باید بین 500 و 2000 ریال باشد", waitForToast(() -> click(next)));
        type(price, "2000");
        type(count, "99");
        // Counts must lie in 100..1,000,000.
        assertEquals("تعداد امتیاز باید بین 100 و 1000000 باشد", waitForToast(() -> click(next)));
        type(count, "10000");
        // The new member has no club code, so the field starts empty.
        assertEquals("لطفا کد باشگاه را وارد نمایید", waitForToast(() -> click(next)));
        type(view(one, R.id.buy_sell_points_step_one_agah_code_edt_digit), "1234");
        // The letters part must be two English letters; "A1" has a digit.
        type(view(one, R.id.buy_sell_points_step_one_agah_code_edt_text), "A1");
        assertEquals("بخش حروفی کد باشگاه آگاه باید ۲ حرف انگلیسی باشد", waitForToast(() -> click(next)));
        type(view(one, R.id.buy_sell_points_step_one_agah_code_edt_text), "AB");
        // The name is still empty here, and at least three letters are needed.
        assertEquals("نام صاحب حساب باید حداقل سه حرف باشد", waitForToast(() -> click(next)));
        type(view(one, R.id.buy_sell_points_edt_agah_name), "Sara");
        // A Latin name is refused; only Persian letters pass.
        assertEquals("لطفا نام صاحب حساب را فارسی وارد نمایید", waitForToast(() -> click(next)));
        type(view(one, R.id.buy_sell_points_edt_agah_name), "سارا نوری");
        click(next);

        PointRecieptFragment receipt = waitForFragment(PointRecieptFragment.class);
        int before = factorCount();
        click(view(receipt, R.id.fragment_points_recipt_btn_confirm));
        // Accepting the confirm dialog lets the wallet check run: 2,000 × 10,000 = 20,000,000
        // rials plus a 1% fee is 20,200,000 rials, that is 2,020,000 toman, more than the
        // 2,000,000 held.
        confirmDialog();
        assertEquals("موجودی کیف پول کافی نمی باشد", dialogTitle());
        settle();
        // The refusal sent nothing, so the server holds no new order.
        assertEquals(before, factorCount());
    }

    @Test
    public void sellingPointsRecordsTheOrderWithoutTouchingTheWallet() {
        String seller = "09124444444";
        BuySellPointsStepOneFragment one = openStepOne(seller, false);
        assertEquals(View.GONE, view(one, R.id.buy_sell_points_step_one_view_agah_code).getVisibility());
        PointRecieptFragment receipt = next(one, "1500", "2000");
        // 1,500 × 2,000 = 3,000,000 rials, less the 1% fee of 30,000, gives 2,970,000.
        assertEquals("مبلغ نهایی : 2,970,000ریال", text(view(receipt, R.id.points_recipt_txt_final_price)));
        State.Factor order = confirmOrder(view(receipt, R.id.fragment_points_recipt_btn_confirm));
        assertEquals("2", order.order_type);
        assertEquals(1500, order.cost);
        assertEquals(2000, order.count);
        // The order's price is in toman: 3,000,000 rials / 10 = 300,000.
        assertEquals(300000, order.price);
        assertEquals(20000000, wallet(seller));
        waitForFragment(HistoryFragment.class);
    }

    @Test
    public void membersWithoutAnApprovedProfileCannotSellPoints() {
        // The new member and the member under review each sign in afresh and are stopped by the
        // profile dialog, each with its own message.
        for (String member : new String[]{"09122222222", "09123333333"}) {
            PointRecieptFragment receipt = next(openStepOne(member, false), "1500", "2000");
            assertSellingStopped(view(receipt, R.id.fragment_points_recipt_btn_confirm), member);
        }
    }
}
