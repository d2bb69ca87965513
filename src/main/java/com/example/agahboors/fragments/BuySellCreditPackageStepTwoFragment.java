/*
 * Second step of buying or selling a credit package: the user enters a price and, when
 * G.user_selected_order_type is "1", also picks a submission date and gives an agah code and an
 * agah name. On creation it copies the product's min and max price from G. For type "1" it shows
 * the extra fields and fills them from saved preferences. It also starts a request whose reply
 * fills a recycler with amount and item count entries. The price watcher keeps the comma-free
 * digits in originalPriceValue, which the next button checks against the copied range before it
 * pushes CreditPackageAndLoanReciptFragment with the entered values.
 */
package com.example.agahboors.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alirezaafkar.sundatepicker.DatePicker;
import com.alirezaafkar.sundatepicker.components.DateItem;
import com.alirezaafkar.sundatepicker.interfaces.DateSetListener;
import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.adapters.MostTransferPriceRecyclerAdapter;
import com.example.agahboors.model.ItemMostTransferPrice;
import com.example.agahboors.utils.G;
import com.google.android.material.textfield.TextInputEditText;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuySellCreditPackageStepTwoFragment extends BaseFragment {


    /**
     * Price digits with the commas removed, rewritten by the price watcher on each edit and parsed
     * by the next button, so the separators shown in the field never reach validation or the next
     * fragment.
     */
    String originalPriceValue;
    EditText edt_price  , edt_submission_date , edt_agah_code_text, edt_agah_code_digit;
    TextInputEditText edt_agah_name;
    LinearLayout layout_submission_date , agah_code_view,agah_name_view;
    Button btn_next;
    DecimalFormat numFormat;
    TextView stepper_txt_step_one,stepper_txt_step_two;
    CardView submission_date_view;
    /**
     * Bounds copied from G when the view is created; the next button parses both as longs and
     * accepts a price equal to either bound.
     */
    String min_price,max_price;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Typeface.createFromAsset(G.curentActivity.getAssets(), "fonts/iransans.ttf");
        View view = inflater.inflate(R.layout.fragment_sell_buy_credit_packege_step_two, container, false);
        edt_price = view.findViewById(R.id.buy_sell_credit_package_step_two_edt_price);
        edt_submission_date = view.findViewById(R.id.buy_sell_credit_package_step_two_edt_submission_date);
        edt_agah_code_text = view.findViewById(R.id.buy_sell_credit_package_step_two_agah_code_edt_text);
        edt_agah_code_digit = view.findViewById(R.id.buy_sell_credit_package_step_two_agah_code_edt_digit);
        edt_agah_name = view.findViewById(R.id.buy_sell_credit_package_step_two_edt_agah_name);
        btn_next = view.findViewById(R.id.buy_sell_credit_package_step_two_btn_next);
        agah_code_view = view.findViewById(R.id.buy_sell_credit_package_step_two_view_agah_code);
        agah_name_view = view.findViewById(R.id.buy_sell_credit_package_step_two_view_agah_name);
        layout_submission_date = view.findViewById(R.id.buy_sell_credit_package_step_two_submission_date_layout);
        stepper_txt_step_one = view.findViewById(R.id.stepper_txt_step_one);
        stepper_txt_step_two = view.findViewById(R.id.stepper_txt_step_two);
        submission_date_view = view.findViewById(R.id.buy_sell_credit_package_step_two_submission_date_view);

        // Marks step one as done and step two as in progress in the shared stepper header.
        stepper_txt_step_one.setBackgroundResource(R.drawable.stepper_shape_done);
        stepper_txt_step_two.setBackgroundResource(R.drawable.stepper_shape_under_going);

        min_price = G.user_selected_product_min_price;
        max_price = G.user_selected_product_max_price;

        // Only order type "1" shows the date, agah code and agah name views, and only that type
        // later has them checked and passed on.
        if (G.user_selected_order_type.equals("1")){
            submission_date_view.setVisibility(View.VISIBLE);
            agah_code_view.setVisibility(View.VISIBLE);
            agah_name_view.setVisibility(View.VISIBLE);

            edt_agah_name.setText(G.preferences.getString("USER_FULL_NAME",""));

            // The stored code is split by G.separateDigitsAndAlphabets, with selector 1 for the
            // text field and 2 for the digit field; a stored value containing the lowercase text
            // null clears both fields instead. The match is case-sensitive, so an absent key,
            // whose default is NULL, goes to the split branch.
            if (G.preferences.getString("USER_AGAH_CODE","NULL").contains("null")){
                edt_agah_code_text.setText("");
                edt_agah_code_digit.setText("");
            }else {
                String agah_code = G.preferences.getString("USER_AGAH_CODE","");
                edt_agah_code_text.setText(G.separateDigitsAndAlphabets(agah_code,1));
                edt_agah_code_digit.setText(G.separateDigitsAndAlphabets(agah_code,2));
            }
        }

        numFormat = new DecimalFormat("#,###,###");
        // The request runs asynchronously, so the recycler fills after this method has returned
        // and the listeners below are in place.
        get_most_transfer_price(view);



        edt_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText below would fire this watcher again; detaching it first and reattaching
                // at the end stops that recursion.
                edt_price.removeTextChangedListener(this);

                try {
                    // keep the raw digits, then show them with thousands separators
                    String originalString = s.toString().replaceAll(",", "");
                    StringBuilder stringBuilder = new StringBuilder(originalString);
                    originalPriceValue = stringBuilder.toString();
                    int commaOffset = 0;
                    // Walks from the end of the digits and inserts a comma before every third
                    // digit from the right. Trace for 1234567: commaOffset reaches 3 at i=4,
                    // giving 1234,567, and 6 at i=1, giving 1,234,567. Inserting at i leaves the
                    // lower positions still to be visited unshifted.
                    for (int i = stringBuilder.length(); i > 0; i--) {
                        if ((commaOffset % 3 == 0) && (commaOffset > 0)) {
                            stringBuilder.insert(i, ",");
                        }
                        commaOffset++;
                    }

                    edt_price.setText(stringBuilder);
                    // Puts the cursor after the last character, so typing continues at the end
                    // after the text is replaced.
                    edt_price.setSelection(stringBuilder.length());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }

                edt_price.addTextChangedListener(this);
            }
        });

        layout_submission_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker allows dates from ten years before to ten years after the current
                // year.
                Calendar min = Calendar.getInstance();
                Calendar max = Calendar.getInstance();
                max.set(Calendar.YEAR, max.get(Calendar.YEAR) + 10);
                min.set(Calendar.YEAR, min.get(Calendar.YEAR) - 10);
                new DatePicker.Builder()
                        .id(layout_submission_date.getId())
                        .minDate(min)
                        .maxDate(max)
                        .build(new DateSetListener() {
                            @Override
                            public void onDateSet(int id, Calendar c, final int year, final int month, final int day) {
                                // Day, month and year joined by hyphens in that order, with month
                                // as the picker passes it; the next button only checks that this
                                // text is at least six characters long.
                                final String date = day+"-"+month+"-"+year;
                                edt_submission_date.setText(date);
                            }
                        }).show(requireActivity().getSupportFragmentManager(), "");
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order and stop at the first failure: empty field, fewer than three
                // digits, then the inclusive range. With min 100000 and max 500000, typing
                // 1,000,000 stores 1000000, which is above max and shows the warning; typing 12
                // fails the length test before anything is parsed.
                if (
                        (edt_price.getText().toString().isEmpty()) ||
                                originalPriceValue.length() < 3 ||
                                (Long.parseLong(originalPriceValue) < Long.parseLong(min_price) ||
                                        (Long.parseLong(originalPriceValue) > Long.parseLong(max_price)))
                ){

                    MDToast.makeText(G.curentActivity, "قیمت باید بین "+G.user_selected_product_min_price+" و "+G.user_selected_product_max_price+" تومان باشد"
                            , MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();

                }else if ((G.user_selected_order_type.equals("1") && (edt_submission_date.getText().toString().isEmpty() || edt_submission_date.length()<6))){

                    // Reached only for type "1" when no date has been picked or the date text is
                    // shorter than six characters.
                    MDToast.makeText(G.curentActivity, "لطفا تاریخ را انتخاب نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();

                }else if (G.user_selected_order_type.equals("1")) {
                    // Agah code and name checks for type "1"; each failure shows its own toast and
                    // leaves the user on this screen.
                    if ((edt_agah_code_digit.length()==0 && edt_agah_code_text.length()==0)){
                        MDToast.makeText(G.curentActivity, "لطفا کد باشگاه را وارد نمایید", MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                    }else if (edt_agah_code_digit.length()!=4 || !edt_agah_code_digit.getText().toString().matches("[0-9]+")){
                        // The digit part must be exactly four characters, all 0-9; for example 123
                        // and 12a4 are both rejected.
                        MDToast.makeText(G.curentActivity, " بخش عددی کد باشگاه آگاه باید ۴ رقم باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                    }else if (edt_agah_code_text.length()!=2 || !edt_agah_code_text.getText().toString().matches("[a-zA-Z]+")){
                        // The text part must be exactly two Latin letters, upper or lower case.
                        MDToast.makeText(G.curentActivity, "بخش حروفی کد باشگاه آگاه باید ۲ حرف انگلیسی باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                    }else if ((edt_agah_name.getText().toString().isEmpty()) || (edt_agah_name.length()<3)){
                        // Names shorter than three characters are rejected before the script check
                        // that follows.
                        MDToast.makeText(G.curentActivity, "نام صاحب حساب باید حداقل سه حرف باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                    }else if ((!G.is_textPersian(edt_agah_name.getText().toString()) || (G.has_text_perisan_numbers(edt_agah_name.getText().toString())))){
                        // The name must pass G.is_textPersian and must not pass
                        // G.has_text_perisan_numbers.
                        MDToast.makeText(G.curentActivity, "لطفا نام صاحب حساب را فارسی وارد نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                    }else{
                        CreditPackageAndLoanReciptFragment fragment = new CreditPackageAndLoanReciptFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("price", originalPriceValue);
                        bundle.putString("submission_date", edt_submission_date.getText().toString());
                        // Joins letters then digits, so AB and 1234 become AB1234, which reverses
                        // the split done when the view was created.
                        bundle.putString("user_agah_code", edt_agah_code_text.getText().toString()+edt_agah_code_digit.getText().toString());
                        bundle.putString("user_agah_name" , edt_agah_name.getText().toString());
                        fragment.setArguments(bundle);
                        // Navigation goes through mFragmentNavigation inherited from BaseFragment,
                        // so this screen stays on its stack under the receipt.
                        mFragmentNavigation.pushFragment(fragment);

                    }
                }else{
                    // Other order types skip the date and agah checks and pass only the price and
                    // whatever text the date field holds.
                    CreditPackageAndLoanReciptFragment fragment = new CreditPackageAndLoanReciptFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("price", originalPriceValue);
                    bundle.putString("submission_date", edt_submission_date.getText().toString());
                    fragment.setArguments(bundle);
                    mFragmentNavigation.pushFragment(fragment);
                }


            }
        });



        return view;
    }


    /**
     * Calendar.MONTH counts from zero, so one is added to it, while the picker's getMonth is
     * printed unchanged; a Calendar month of 0 prints as 1.
     */
    class Date extends DateItem {
        // picker date followed by its Gregorian equivalent
        String getDate(){
            Calendar c = getCalendar();
            return String.format(Locale.US,"%d/%d/%d (%d/%d/%d)",getYear(),getMonth(),getDay(),
                    c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1,c.get(Calendar.DATE));
        }
    }

    /**
     * Posts the selected product type and package id, and fills the recycler with each entry's
     * amount and item_count. The recycler is looked up in this fragment's view, which is still at
     * hand when the user has left the screen before the response arrives.
     */
    private void get_most_transfer_price(View view){

        // Sends the selected product type and package id from G as form body parameters and reads
        // the reply as a string.
        Ion.with(G.curentActivity).load(AppConfig.URL_GET_MOST_TRANSFER_PRICE)
                .setBodyParameter("product_type", G.user_selected_product_type)
                .setBodyParameter("product_id", G.user_selected_package_id)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {

                try {

                    // A reply that is not valid JSON or lacks error, transfer, amount or
                    // item_count throws inside this try and ends in the catch below, so no list is
                    // shown.
                    final JSONObject jo = new JSONObject(result);

                    if (!jo.getBoolean("error")) {

                        JSONArray ja = jo.getJSONArray("transfer");

                        ArrayList<ItemMostTransferPrice> listItemMostTransferPrice = new ArrayList<>();
                        listItemMostTransferPrice.clear();

                        // Entries keep the server's order; the values are stored as strings
                        // without being parsed.
                        for (int i = 0; i < ja.length(); i++) {

                            ItemMostTransferPrice itemMostTransferPrice = new ItemMostTransferPrice();
                            JSONObject jsonObject = ja.getJSONObject(i);

                            itemMostTransferPrice.setAmount(jsonObject.getString("amount"));
                            itemMostTransferPrice.setItemCount(jsonObject.getString("item_count"));

                            listItemMostTransferPrice.add(itemMostTransferPrice);

                        }

                        RecyclerView card_recycler = view.findViewById(R.id.buy_sell_credit_package_step_two_recycler);
                        // Turning off nested scrolling makes the list move with its enclosing
                        // scrolling container instead of scrolling on its own.
                        card_recycler.setNestedScrollingEnabled(false);
                        // Each reply installs a new adapter, which replaces any list set earlier.
                        MostTransferPriceRecyclerAdapter mAdapter = new MostTransferPriceRecyclerAdapter(listItemMostTransferPrice);
                        card_recycler.setLayoutManager(new LinearLayoutManager(G.curentActivity));
                        card_recycler.setAdapter(mAdapter);

                    } else {
                        // The server's msg is shown through a Handler bound to the current
                        // thread's looper, so the toast appears on a later pass of that loop.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String msg = jo.getString("msg");
                                    MDToast.makeText(G.curentActivity, msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    }
                } catch (Exception error) {
                    // Both parse failures and missing keys are logged and reported to the user
                    // with the same connection error toast.
                    Log.e("kk error" , "error :" + error.toString());
                    MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                }
            }

        });



    }



}
