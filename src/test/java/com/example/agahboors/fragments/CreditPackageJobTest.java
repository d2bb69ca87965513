package com.example.agahboors.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.example.agahboors.R;
import com.example.agahboors.stubserver.State;
import com.example.agahboors.utils.G;

import org.junit.Test;

public class CreditPackageJobTest extends OrderJobTestBase {
    static final String MEMBER = "09121111111";

    @Test
    public void buyingAPackageRecordsTheOrderAndDebitsTheWallet() {
        CreditPackagesFragment packages = openFromCentreMenu(MEMBER, R.id.myfab_one, CreditPackagesFragment.class);
        click(view(packages, R.id.txt_buy_credit_package));
        BuySellCreditPackageStepOneFragment one = waitForFragment(BuySellCreditPackageStepOneFragment.class);
        click(row(view(one, R.id.fragment_sell_buy_loan_credit_package_recycler), 1).findViewById(R.id.item_product_txt_product));

        BuySellCreditPackageStepTwoFragment two = waitForFragment(BuySellCreditPackageStepTwoFragment.class);
        assertEquals("700,000 تومان - 1 مرتبه ", text(row(view(two, R.id.buy_sell_credit_package_step_two_recycler), 0)
                .findViewById(R.id.item_most_transfer_price_txt_description)));
        assertEquals("AB", text(view(two, R.id.buy_sell_credit_package_step_two_agah_code_edt_text)));
        assertEquals("1234", text(view(two, R.id.buy_sell_credit_package_step_two_agah_code_edt_digit)));
        assertEquals("علی رضایی", text(view(two, R.id.buy_sell_credit_package_step_two_edt_agah_name)));
        type(view(two, R.id.buy_sell_credit_package_step_two_edt_price), "600000");
        click(view(two, R.id.buy_sell_credit_package_step_two_submission_date_layout));
        int year = pickDate(5, 3);
        assertEquals(year + "-3-5", text(view(two, R.id.buy_sell_credit_package_step_two_edt_submission_date)));
        click(view(two, R.id.buy_sell_credit_package_step_two_btn_next));

        CreditPackageAndLoanReciptFragment receipt = waitForFragment(CreditPackageAndLoanReciptFragment.class);
        assertEquals("قیمت تعیین شده : 600000 تومان ", text(view(receipt, R.id.credit_package_and_loan_recipt_package_defined_price)));
        assertEquals("کارمزد خرید : 6000 تومان ", text(view(receipt, R.id.credit_package_and_loan_recipt_package_wage)));
        assertEquals("مبلغ نهایی : 606,000 تومان ", text(view(receipt, R.id.credit_package_and_loan_recipt_package_final_price)));
        int before = factorCount();
        click(view(receipt, R.id.credit_package_and_loan_recipt_btn_confirm));
        confirmDialog();
        waitFor(() -> factorCount() == before + 1);
        State.Factor order = newestFactor();
        assertEquals(MEMBER, order.owner);
        assertEquals("1", order.order_type);
        assertEquals("2", order.product_id);
        assertEquals(600000, order.price);
        assertEquals(year + "-3-5", order.submission_date);
        assertEquals("AB1234", order.owner_meta.agah_code);
        assertEquals("علی رضایی", order.owner_meta.agah_name);
        assertEquals(50000000 - 606000, wallet(MEMBER));
        waitFor(() -> G.preferences.getLong("USER_WALLET", 0) == 50000000 - 606000);

        HistoryFragment history = waitForFragment(HistoryFragment.class);
        assertEquals("کد فاکتور : " + order.id, text(row(view(history, R.id.recycler_fragment_history), 0)
                .findViewById(R.id.item_my_factor1_id)));
        waitFor(() -> text(row(main.findViewById(R.id.recycler_fragment_home), 0).findViewById(R.id.item_home_txt_price)).startsWith("مبلغ کل : 600,000 تومان"));
    }

    /** Sign-up stores no club code: the step leaves the code empty and asks for it; a new wallet is short. */
    @Test
    public void aJustSignedUpMemberIsAskedForTheClubCodeAndStoppedByTheWallet() {
        CreditPackagesFragment packages = signUpAndOpen("09129999999", R.id.myfab_one, CreditPackagesFragment.class);
        click(view(packages, R.id.txt_buy_credit_package));
        BuySellCreditPackageStepOneFragment one = waitForFragment(BuySellCreditPackageStepOneFragment.class);
        click(row(view(one, R.id.fragment_sell_buy_loan_credit_package_recycler), 0).findViewById(R.id.item_product_txt_product));
        BuySellCreditPackageStepTwoFragment two = waitForFragment(BuySellCreditPackageStepTwoFragment.class);
        assertEquals("", text(view(two, R.id.buy_sell_credit_package_step_two_agah_code_edt_text)));
        assertEquals("", text(view(two, R.id.buy_sell_credit_package_step_two_agah_code_edt_digit)));
        View price = view(two, R.id.buy_sell_credit_package_step_two_edt_price);
        View next = view(two, R.id.buy_sell_credit_package_step_two_btn_next);
        type(price, "199999");
        assertEquals("قیمت باید بین 200000 و 400000 تومان باشد", waitForToast(() -> click(next)));
        type(price, "400001");
        assertEquals("قیمت باید بین 200000 و 400000 تومان باشد", waitForToast(() -> click(next)));
        type(price, "400000");
        assertEquals("لطفا تاریخ را انتخاب نمایید", waitForToast(() -> click(next)));
        click(view(two, R.id.buy_sell_credit_package_step_two_submission_date_layout));
        pickDate(1, 1);
        assertEquals("لطفا کد باشگاه را وارد نمایید", waitForToast(() -> click(next)));
        type(view(two, R.id.buy_sell_credit_package_step_two_agah_code_edt_text), "AB");
        type(view(two, R.id.buy_sell_credit_package_step_two_agah_code_edt_digit), "123");
        assertEquals(" بخش عددی کد باشگاه آگاه باید ۴ رقم باشد", waitForToast(() -> click(next)));
        type(view(two, R.id.buy_sell_credit_package_step_two_agah_code_edt_digit), "1234");
        assertEquals("لطفا نام صاحب حساب را فارسی وارد نمایید", waitForToast(() -> click(next)));
        type(view(two, R.id.buy_sell_credit_package_step_two_edt_agah_name), "سارا نوری");
        click(next);

        CreditPackageAndLoanReciptFragment receipt = waitForFragment(CreditPackageAndLoanReciptFragment.class);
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
        CreditPackagesFragment packages = openFromCentreMenu(seller, R.id.myfab_one, CreditPackagesFragment.class);
        click(view(packages, R.id.txt_sell_credit_package));
        BuySellCreditPackageStepOneFragment one = waitForFragment(BuySellCreditPackageStepOneFragment.class);
        click(row(view(one, R.id.fragment_sell_buy_loan_credit_package_recycler), 0).findViewById(R.id.item_product_txt_product));
        BuySellCreditPackageStepTwoFragment two = waitForFragment(BuySellCreditPackageStepTwoFragment.class);
        assertEquals(View.GONE, view(two, R.id.buy_sell_credit_package_step_two_view_agah_code).getVisibility());
        type(view(two, R.id.buy_sell_credit_package_step_two_edt_price), "300000");
        click(view(two, R.id.buy_sell_credit_package_step_two_btn_next));

        CreditPackageAndLoanReciptFragment receipt = waitForFragment(CreditPackageAndLoanReciptFragment.class);
        assertEquals("فروش اعتبار باشگاه آگاه", text(view(receipt, R.id.credit_package_and_loan_recipt_txt_title)));
        assertEquals("کارمزد فروش : 3000 تومان ", text(view(receipt, R.id.credit_package_and_loan_recipt_package_wage)));
        assertEquals("مبلغ نهایی : 297,000 تومان ", text(view(receipt, R.id.credit_package_and_loan_recipt_package_final_price)));
        int before = factorCount();
        click(view(receipt, R.id.credit_package_and_loan_recipt_btn_confirm));
        confirmDialog();
        waitFor(() -> factorCount() == before + 1);
        State.Factor order = newestFactor();
        assertEquals(seller, order.owner);
        assertEquals("2", order.order_type);
        assertEquals("1", order.product_id);
        assertEquals(300000, order.price);
        assertEquals(20000000, wallet(seller));
        HistoryFragment history = waitForFragment(HistoryFragment.class);
        assertEquals("کد فاکتور : " + order.id, text(row(view(history, R.id.recycler_fragment_history), 0)
                .findViewById(R.id.item_my_factor1_id)));
        assertEquals(20000000, G.preferences.getLong("USER_WALLET", 0));
    }

    /** Status 3 (profile incomplete) and 2 (under review) stop a sell at the receipt; nothing is sent. */
    @Test
    public void membersWithoutAnApprovedProfileCannotSell() {
        for (String member : new String[]{"09122222222", "09123333333"}) {
            CreditPackagesFragment packages = openFromCentreMenu(member, R.id.myfab_one, CreditPackagesFragment.class);
            click(view(packages, R.id.txt_sell_credit_package));
            BuySellCreditPackageStepOneFragment one = waitForFragment(BuySellCreditPackageStepOneFragment.class);
            click(row(view(one, R.id.fragment_sell_buy_loan_credit_package_recycler), 0).findViewById(R.id.item_product_txt_product));
            BuySellCreditPackageStepTwoFragment two = waitForFragment(BuySellCreditPackageStepTwoFragment.class);
            type(view(two, R.id.buy_sell_credit_package_step_two_edt_price), "300000");
            click(view(two, R.id.buy_sell_credit_package_step_two_btn_next));
            CreditPackageAndLoanReciptFragment receipt = waitForFragment(CreditPackageAndLoanReciptFragment.class);
            int before = factorCount();
            click(view(receipt, R.id.credit_package_and_loan_recipt_btn_confirm));
            assertEquals("تکمیل پروفایل", dialogTitle());
            String message = text(lastDialog().findViewById(android.R.id.message));
            assertEquals(member.equals("09122222222") ? "جهت واریز مبلغ به حساب و استفاده از تمامی امکانات لازم است پروفایل شما تکمیل گردد"
                    : "پروفایل شما در دست بررسی است ", message);
            settle();
            assertEquals(before, factorCount());
        }
    }
}
