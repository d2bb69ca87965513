/*
 * Runs the second step of a loan buy/sell order. It shows the form fields that the globally
 * selected order type and product type call for, prefills them from stored preferences, and loads
 * a list of amounts with item counts from the server into a RecyclerView. A text watcher on the
 * price field strips and reinserts thousands separators and keeps the plain digits in
 * originalPriceValue. The Next button checks those digits against the selected product's min and
 * max price. When every check passes, Next builds a CreditPackageAndLoanReciptFragment from the
 * entered values and pushes it through mFragmentNavigation.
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

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alirezaafkar.sundatepicker.DatePicker;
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

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuySellLoanStepTwoFragment extends BaseFragment {

    EditText edt_submission_date, edt_price, edt_agah_code_digit, edt_agah_code_text, edt_melli_code, edt_account_number;
    TextInputEditText edt_agah_name;
    Button btn_next;
    /**
     * Rows whose visibility onCreateView switches according to G.user_selected_order_type and
     * G.user_selected_product_type.
     */
    LinearLayout agah_code_view, agah_name_view, layout_submission_date, melli_code_view, account_number_view;
    TextView stepper_txt_step_one, stepper_txt_step_two, stepper_txt_step_three;
    CardView submission_date_view;
    String max_price, min_price;
    /**
     * Price text with the commas removed, written by the price watcher and read by Next, which
     * validates it and passes it on as "price".
     */
    String originalPriceValue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Typeface.createFromAsset(G.curentActivity.getAssets(), "fonts/iransans.ttf");


        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View view = inflater.inflate(R.layout.fragment_sell_buy_loan_step_two, container, false);
        edt_price = view.findViewById(R.id.buy_sell_loan_step_two_edt_price);
        edt_submission_date = view.findViewById(R.id.buy_sell_loan_step_two_edt_submission_date);
        edt_agah_code_text = view.findViewById(R.id.buy_sell_loan_step_two_agah_code_edt_text);
        edt_agah_code_digit = view.findViewById(R.id.buy_sell_loan_step_two_agah_code_edt_digit);
        edt_agah_name = view.findViewById(R.id.buy_sell_loan_step_two_edt_agah_name);
        btn_next = view.findViewById(R.id.buy_sell_loan_step_two_btn_next);
        agah_code_view = view.findViewById(R.id.buy_sell_loan_step_two_view_agah_code);
        agah_name_view = view.findViewById(R.id.buy_sell_loan_step_two_view_agah_name);
        layout_submission_date = view.findViewById(R.id.buy_sell_loan_step_two_submission_date_layout);
        stepper_txt_step_one = view.findViewById(R.id.stepper_txt_step_one);
        stepper_txt_step_two = view.findViewById(R.id.stepper_txt_step_two);
        stepper_txt_step_three = view.findViewById(R.id.stepper_txt_step_three);
        submission_date_view = view.findViewById(R.id.buy_sell_loan_step_two_submission_date_view);
        melli_code_view = view.findViewById(R.id.buy_sell_loan_step_two_view_melli_code);
        edt_melli_code = view.findViewById(R.id.buy_sell_loan_step_two_edt_melli_code);
        account_number_view = view.findViewById(R.id.buy_sell_loan_step_two_view_account_number);
        edt_account_number = view.findViewById(R.id.buy_sell_loan_step_two_edt_account_number);

        // Marks step one as finished and step two as current in the stepper; step three is left
        // untouched.
        stepper_txt_step_one.setBackgroundResource(R.drawable.stepper_shape_done);
        stepper_txt_step_two.setBackgroundResource(R.drawable.stepper_shape_under_going);


        // Kept as strings and parsed with Long.parseLong only when the Next button is pressed.
        min_price = G.user_selected_product_min_price;
        max_price = G.user_selected_product_max_price;


        // Only order type "1" reveals the date card and the account holder name, and only then
        // does Next ask for more than a price.
        if (G.user_selected_order_type.equals("1")) {
            submission_date_view.setVisibility(View.VISIBLE);
            agah_name_view.setVisibility(View.VISIBLE);


            // Product type "2" asks for the melli code and an account number; any other product
            // type shows the two-part agah code row instead.
            if (G.user_selected_product_type.equals("2")) {
                melli_code_view.setVisibility(View.VISIBLE);
                edt_melli_code.setVisibility(View.VISIBLE);
                account_number_view.setVisibility(View.VISIBLE);
                edt_account_number.setVisibility(View.VISIBLE);

            } else {
                agah_code_view.setVisibility(View.VISIBLE);
            }

            // Prefills the name and melli code from preferences, falling back to empty text. The
            // account number always starts empty.
            edt_agah_name.setText(G.preferences.getString("USER_FULL_NAME", ""));
            edt_melli_code.setText(G.preferences.getString("USER_MELI", ""));
            edt_account_number.setText("");

            // A stored agah code containing the lowercase text "null" hides the code row again and
            // empties both parts, even when the branch above has just shown it.
            if (G.preferences.getString("USER_AGAH_CODE", "NULL").contains("null")) {
                agah_code_view.setVisibility(View.GONE);
                edt_agah_code_text.setText("");
                edt_agah_code_digit.setText("");
            } else {
                String user_agah_code = G.preferences.getString("USER_AGAH_CODE", "");
                // The call with 1 fills the text part and the call with 2 fills the digit part.
                // Next joins them back in that order as user_agah_code.
                edt_agah_code_text.setText(G.separateDigitsAndAlphabets(user_agah_code, 1));
                edt_agah_code_digit.setText(G.separateDigitsAndAlphabets(user_agah_code, 2));
            }

        }


        // The request runs asynchronously, so the list fills in whenever the response arrives,
        // possibly after this method has returned.
        get_most_transfer_price(view);
        fillSubmissionDateWithCurrentDate();
        edt_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText below would fire this watcher again and recurse, so it is detached while
                // the text is rewritten.
                edt_price.removeTextChangedListener(this);

                try {
                    String originalString = s.toString();

                    // Drops the separators inserted on the previous pass, so formatting always
                    // starts from bare digits.
                    if (originalString.contains(",")) {
                        originalString = originalString.replaceAll(",", "");
                    }
                    StringBuilder stringBuilder = new StringBuilder(originalString);

                    originalPriceValue = stringBuilder.toString();

                    int index = stringBuilder.length();

                    // insert a thousands separator every three digits from the right
                    int digitCount = 0;
                    // Walks from the right end and inserts a comma before each group of three
                    // digits. For "1234567", commas go in at index 4 and then index 1, giving
                    // "1,234,567".
                    while (index > 0) {
                        if (digitCount % 3 == 0 && digitCount > 0) {
                            stringBuilder = stringBuilder.insert(index, ",");
                        }
                        digitCount++;
                        index--;
                    }
                    edt_price.setText(stringBuilder);
                    // Rewriting the text would otherwise leave the cursor at a stale position, so
                    // it is moved to the end, even when the user was editing in the middle.
                    edt_price.setSelection(stringBuilder.length());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                // Re-attached so the next keystroke is formatted again.
                edt_price.addTextChangedListener(this);
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rejects a price that is empty, shorter than three digits, or outside the
                // inclusive range from min_price to max_price. With min 100000 and max 500000, the
                // entry 50000 is below the minimum and shows the range warning.
                if (edt_price.getText().toString().isEmpty() || originalPriceValue.length() < 3 || Long.parseLong(originalPriceValue) < Long.parseLong(min_price) || Long.parseLong(originalPriceValue) > Long.parseLong(max_price)) {
                    MDToast.makeText(G.curentActivity, "قیمت باید بین " + G.user_selected_product_min_price + " و " + G.user_selected_product_max_price + " تومان باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                } else {
                    // For order type "1", the date text must have at least six characters.
                    if (G.user_selected_order_type.equals("1") && (edt_submission_date.getText().toString().isEmpty() || edt_submission_date.length() < 6)) {
                        MDToast.makeText(G.curentActivity, "لطفا تاریخ را انتخاب نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                    } else if (G.user_selected_order_type.equals("1")) {
                        // The account holder name needs at least three characters.
                        if (edt_agah_name.getText().toString().isEmpty() || edt_agah_name.length() < 3) {
                            MDToast.makeText(G.curentActivity, "نام صاحب حساب باید حداقل سه حرف باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();

                        } else if (!G.is_textPersian(edt_agah_name.getText().toString()) || G.has_text_perisan_numbers(edt_agah_name.getText().toString())) {
                            MDToast.makeText(G.curentActivity, "لطفا نام صاحب حساب را فارسی وارد نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                        } else {


                            if (G.user_selected_product_type.equals("2")) {
                                // For product type "2", the melli code must have at least ten
                                // characters, all ASCII digits. The return leaves the screen
                                // without navigating.
                                if (edt_melli_code.length() < 10 || edt_melli_code.getText().toString().trim().isEmpty() || !edt_melli_code.getText().toString().matches("[0-9]+")) {
                                    MDToast.makeText(G.curentActivity, "کد ملی باید ۱۰ رقم باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                                    return;
                                }
                                // The account number only has to be non-blank.
                                if (edt_account_number.length() == 0 || edt_account_number.getText().toString().trim().isEmpty()) {
                                    MDToast.makeText(G.curentActivity, "شماره حساب نباید خالی باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                                    return;
                                }
                            }


                            CreditPackageAndLoanReciptFragment nextFrag = new CreditPackageAndLoanReciptFragment();
                            Bundle args = new Bundle();
                            args.putString("price", originalPriceValue);
                            args.putString("submission_date", edt_submission_date.getText().toString());
                            // For product type "2", user_agah_code carries the melli code.
                            // Otherwise it carries the text part followed by the digit part of the
                            // agah code.
                            args.putString("user_agah_code", G.user_selected_product_type.equals("2") ? edt_melli_code.getText().toString() : edt_agah_code_text.getText().toString() + edt_agah_code_digit.getText().toString());
                            args.putString("user_account_number", edt_account_number.getText().toString());
                            args.putString("user_agah_name", edt_agah_name.getText().toString());
                            nextFrag.setArguments(args);
                            mFragmentNavigation.pushFragment(nextFrag);
                        }
                    } else {
                        // Order types other than "1" pass only the price and the prefilled date to
                        // the next screen.
                        CreditPackageAndLoanReciptFragment nextFrag = new CreditPackageAndLoanReciptFragment();
                        Bundle args = new Bundle();
                        args.putString("price", originalPriceValue);
                        args.putString("submission_date", edt_submission_date.getText().toString());
                        nextFrag.setArguments(args);
                        mFragmentNavigation.pushFragment(nextFrag);
                    }
                }

            }
        });

        return view;
    }


    /**
     * Builds a date picker only to read its default day, month and year. The picker is never
     * shown, and its empty listener means no later selection changes the field.
     */
    private void fillSubmissionDateWithCurrentDate() {
        Calendar min_cal = Calendar.getInstance();
        Calendar max_cal = Calendar.getInstance();
        // The allowed range spans ten years on either side of the current date.
        max_cal.set(Calendar.YEAR, max_cal.get(Calendar.YEAR) + 10);
        min_cal.set(Calendar.YEAR, min_cal.get(Calendar.YEAR) - 10);


        DatePicker datePicker = new DatePicker.Builder()
                .id(layout_submission_date.getId())
                .minDate(min_cal)
                .maxDate(max_cal)
                .build(new DateSetListener() {
                    @Override
                    public void onDateSet(int id, @Nullable Calendar persianCalendar, int year, int monthOfYear, int dayOfMonth) {
                    }
                });
        int day = datePicker.getDay();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();

        // Writes the date as year-month-day without zero padding, so month 5 and day 3 end in
        // "-5-3". This text is what the six-character check on Next measures.
        edt_submission_date.setText(year + "-" + month + "-" + day);

    }


    /**
     * Posts product_type and product_id from the global selection and fills the transfer list from
     * the JSON reply. The view argument is the layout in which the callback looks up the
     * RecyclerView.
     */
    private void get_most_transfer_price(View view) {
        Ion.with(G.curentActivity).load(AppConfig.URL_GET_MOST_TRANSFER_PRICE)
                .setBodyParameter("product_type", G.user_selected_product_type)
                .setBodyParameter("product_id", G.user_selected_package_id)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {

                try {
                    // The Exception argument is not read. A missing or non-JSON result fails here
                    // and falls to the generic catch below.
                    JSONObject jo = new JSONObject(result);
                    // A reply whose "error" is false must carry a "transfer" array of objects,
                    // each with "amount" and "item_count".
                    if (!jo.getBoolean("error")) {
                        JSONArray ja = jo.getJSONArray("transfer");
                        ArrayList<ItemMostTransferPrice> listItemMostTransferPrice = new ArrayList<>();
                        listItemMostTransferPrice.clear();

                        for (int i = 0; i < ja.length(); i++) {
                            ItemMostTransferPrice itemMostTransferPrice = new ItemMostTransferPrice();
                            JSONObject jsonObject = ja.getJSONObject(i);
                            itemMostTransferPrice.setAmount(jsonObject.getString("amount"));
                            itemMostTransferPrice.setItemCount(jsonObject.getString("item_count"));

                            listItemMostTransferPrice.add(itemMostTransferPrice);
                        }
                        // The list is looked up in this fragment's own layout, which is still at
                        // hand when the user has left the screen before the response arrives.
                        RecyclerView recyclerView_transfer = view.findViewById(R.id.buy_sell_loan_step_two_recycler);
                        // Nested scrolling is turned off on the list.
                        recyclerView_transfer.setNestedScrollingEnabled(false);
                        MostTransferPriceRecyclerAdapter mostTransferPriceRecyclerAdapter = new MostTransferPriceRecyclerAdapter(listItemMostTransferPrice);
                        recyclerView_transfer.setLayoutManager(new LinearLayoutManager(G.curentActivity));
                        recyclerView_transfer.setAdapter(mostTransferPriceRecyclerAdapter);

                    } else {
                        /*showing the server's error message*/
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Reads the server's "msg". If the key is missing, only a
                                    // stack trace is printed and no toast appears.
                                    String toastMsg = jo.getString("msg");
                                    MDToast.makeText(G.curentActivity, toastMsg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                                } catch (JSONException e2) {
                                    e2.printStackTrace();

                                }
                            }
                        });

                    }
                } catch (Exception e2) {
                    // Any parsing or lookup failure is logged and shown as a generic server
                    // connection error toast.
                    Log.e("kk error", "error :" + e2.toString());
                    MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                }
            }

        });


    }

}
