/*
 * Tests the list of answer requests reached from the More screen. The cases are adding a request
 * for a number of months, editing one, extending one by a month, a short wallet stopping a paid
 * add, and the add form's field checks. Tests move through the list, the form and the dialogs with
 * the helpers below. They then read the member's requests and wallet from stub-server state under
 * its lock, and compare them with the stored wallet and the reloaded list rows.
 */
package com.example.agahboors.fragments;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.agahboors.R;
import com.example.agahboors.stubserver.State;
import com.example.agahboors.utils.G;

import org.junit.Test;

import java.util.List;

public class AnswerRequestsJobTest extends MoreScreenTestBase {

    /** Opens the list from More and waits for the given number of rows. */
    private static RecyclerView openList(String mobile, int rows) {
        click(openMore(mobile).requireView().findViewById(R.id.more_fragment_request_for_answer_layout));
        return waitForRows(rows);
    }

    /**
     * Also used after a change, to wait for the reloaded list; the row count must match exactly,
     * not just be non-zero.
     */
    private static RecyclerView waitForRows(int rows) {
        RecyclerView list = waitForFragment(AnswerRequestsListFragment.class).requireView().findViewById(R.id.recycler_fragment_answer_request);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /**
     * The add button is looked up from the list's root view, since it sits outside the list
     * itself.
     */
    private static View openAddForm(RecyclerView list) {
        click(list.getRootView().findViewById(R.id.fab_add));
        return waitForFragment(AddEditAnswerRequestFormFragment.class).requireView();
    }

    /**
     * Every field is typed over, so one form can be reused across cases.
     */
    private static void fill(View form, String phone, String name, String username, String pass) {
        type(form.findViewById(R.id.add_edit_answer_request_form_edt_phone), phone);
        type(form.findViewById(R.id.add_edit_answer_request_form_edt_name), name);
        type(form.findViewById(R.id.add_edit_answer_request_form_edt_username), username);
        type(form.findViewById(R.id.add_edit_answer_request_form_edt_pass), pass);
    }

    /** The member touches the month spinner and picks the item at the position. */
    private static void chooseMonths(View form, int position) {
        Spinner spinner = form.findViewById(R.id.add_edit_answer_request_form_spinner_items_filter);
        long now = SystemClock.uptimeMillis();
        // The tests rely on this sequence for the form to take the new month count: a touch before
        // setSelection, then a layout pass and settle.
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.setSelection(position);
        layOut(spinner);
        settle();
    }

    /**
     * Accepts a dialog through its positive button.
     */
    private static void confirm(AlertDialog dialog) {
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void addingForThreeMonthsDebitsTheWalletAndListsTheRequest() {
        RecyclerView list = openList("09121111111", 1);
        assertEquals("نام کاربری : ali_panel", text(row(list, 0).findViewById(R.id.item_answer_request_txt_username)));

        View form = openAddForm(list);
        fill(form, "09127777777", "حسن موسوی", "hasan_b", "pw12");
        // Position 2 is the three-month choice, costing 150,000 here, so 50,000,000 becomes
        // 49,850,000.
        chooseMonths(form, 2);
        click(form.findViewById(R.id.add_edit_answer_request_form_btn_confirm));
        AlertDialog receipt = lastDialog();
        // Accepting the receipt dialog yields the success toast.
        assertEquals("درخواست شما ثبت شد", waitForToast(() -> confirm(receipt)));

        synchronized (state()) {
            List<State.AnswerRequest> own = state().answerRequests.get("09121111111");
            assertEquals(2, own.size());
            // The new request is appended after the existing one, at index 1.
            assertEquals("hasan_b", own.get(1).username);
            assertEquals("09127777777", own.get(1).mobile_number);
            assertEquals(50000000 - 150000, state().members.get("09121111111").wallet);
        }
        assertEquals(50000000 - 150000, G.preferences.getLong("USER_WALLET", 0));
        list = waitForRows(2);
        assertEquals("نام کاربری : hasan_b", text(row(list, 1).findViewById(R.id.item_answer_request_txt_username)));
    }

    @Test
    public void editingSendsTheNewDetails() {
        RecyclerView list = openList("09121111111", 1);
        click(row(list, 0).findViewById(R.id.item_answer_request_btn_edit));
        View form = waitForFragment(AddEditAnswerRequestFormFragment.class).requireView();
        assertEquals("علی رضایی", text(form.findViewById(R.id.add_edit_answer_request_form_edt_name)));
        // The username field is hidden when editing.
        assertEquals(View.GONE, form.findViewById(R.id.add_edit_answer_request_form_layout_username).getVisibility());

        type(form.findViewById(R.id.add_edit_answer_request_form_edt_name), "علی رضایی نژاد");
        type(form.findViewById(R.id.add_edit_answer_request_form_edt_pass), "newpw");
        assertEquals("درخواست شما ویرایش شد", waitForToast(() -> click(form.findViewById(R.id.add_edit_answer_request_form_btn_confirm))));
        synchronized (state()) {
            State.AnswerRequest request = state().answerRequests.get("09121111111").get(0);
            assertEquals("علی رضایی نژاد", request.full_name);
            assertEquals("newpw", request.password);
        }
        list = waitForRows(1);
        assertEquals("نام و نام خانوادگی : علی رضایی نژاد", text(row(list, 0).findViewById(R.id.item_answer_request_txt_name)));
    }

    @Test
    public void chargingForOneMonthExtendsTheRequest() {
        RecyclerView list = openList("09121111111", 1);
        click(row(list, 0).findViewById(R.id.item_answer_request_btn_charge));
        AlertDialog months = lastDialog();
        // Item 0 of the months dialog is one month, costing 50,000 here; the choice is accepted,
        // and a receipt dialog follows.
        months.getListView().performItemClick(null, 0, 0);
        confirm(months);
        AlertDialog receipt = lastDialog();
        assertEquals("درخواست شما تمدید شد", waitForToast(() -> confirm(receipt)));
        synchronized (state()) {
            // The stored expiry and the row's expiry label are both expected to show the extended
            // date.
            assertEquals("2027-03-15 12:00", state().answerRequests.get("09121111111").get(0).expire_time);
            assertEquals(50000000 - 50000, state().members.get("09121111111").wallet);
        }
        assertEquals(50000000 - 50000, G.preferences.getLong("USER_WALLET", 0));
        list = waitForRows(1);
        assertEquals("تاریخ انقضا : 2027-03-15 12:00", text(row(list, 0).findViewById(R.id.item_answer_request_txt_expire_date)));
    }

    @Test
    public void aShortWalletStopsAPaidAddButNoMonthsIsFree() {
        synchronized (state()) {
            // A 100,000 wallet is below the 150,000 that the three-month add costs.
            state().members.get("09121111111").wallet = 100000;
        }
        View form = openAddForm(openList("09121111111", 1));
        fill(form, "09127777777", "حسن موسوی", "hasan_b", "pw12");
        View send = form.findViewById(R.id.add_edit_answer_request_form_btn_confirm);
        chooseMonths(form, 2);
        click(send);
        // Accepting the receipt brings up a dialog asking the member to charge the wallet, and no
        // request is added.
        confirm(lastDialog());
        assertEquals("لطفا جهت انجام تراکنش کیف پول خود را شارژ نمایید ", text(lastDialog().findViewById(android.R.id.message)));
        synchronized (state()) {
            assertEquals(1, state().answerRequests.get("09121111111").size());
        }

        // At position 0, the add goes through with no receipt dialog and leaves the wallet at
        // 100,000.
        chooseMonths(form, 0);
        assertEquals("درخواست شما ثبت شد", waitForToast(() -> click(send)));
        synchronized (state()) {
            assertEquals(2, state().answerRequests.get("09121111111").size());
            assertEquals(100000, state().members.get("09121111111").wallet);
        }
        waitForRows(2);
    }

    @Test
    public void theAddFormChecksItsFields() {
        View form = openAddForm(openList("09121111111", 1));
        View send = form.findViewById(R.id.add_edit_answer_request_form_btn_confirm);
        // Each case changes one field from a valid entry and gives the expected refusal: a
        // ten-digit phone, a four-character name, a Latin name, an empty username, and a
        // two-character password.
        String[][] cases = {
                {"0912777777", "حسن موسوی", "hasan_b", "pw12", "لطفا شماره موبایل را به طور صحیح وارد نمایید"},
                {"09127777777", "حسن", "hasan_b", "pw12", "نام و نام خانوادگی نباید کمتر از ۵ کاراکتر باشد"},
                {"09127777777", "Hasan Mousavi", "hasan_b", "pw12", "لطفا نام و نام خانوادگی را فارسی وارد نمایید"},
                {"09127777777", "حسن موسوی", "", "pw12", "نام کاربری نباید خالی باشد "},
                {"09127777777", "حسن موسوی", "hasan_b", "pw", "رمز عبور باید حداقل ۴ کاراکتر باشد"},
        };
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2], c[3]);
            // Every refusal comes as a toast, and none of them sends a request, so the count stays
            // at 1.
            assertEquals(c[4], waitForToast(() -> click(send)));
        }
        synchronized (state()) {
            assertEquals(1, state().answerRequests.get("09121111111").size());
        }
    }
}
