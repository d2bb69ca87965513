/*
 * Collects a price and a point count for a points order, shows the fee they imply, and on the next
 * button checks the input and pushes a receipt fragment with the values in a bundle. onCreateView
 * binds the views and prefills the code and name fields for order type "1". It then starts a
 * server request that fills a list of transfer prices, and attaches two text watchers and the
 * click handler. The watchers strip commas into originalPriceValue and originalPointValue,
 * recompute the fee text and rewrite their field with separators. The click handler reads those
 * raw strings and the bounds that onResume loads from G.setting.
 */
package com.example.agahboors.fragments;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuySellPointsStepOneFragment extends BaseFragment {
    EditText edt_price, edt_point_count, edt_agah_code_text, edt_agah_code_digit;
    TextInputEditText edt_agah_name;
    /**
     * Price digits with the display commas removed. The price watcher sets it on every edit, and
     * the fee text, the bounds check and the outgoing bundle read it.
     */
    String originalPriceValue;
    /**
     * Point count digits with commas removed, kept by the point watcher the same way as the price.
     */
    String originalPointValue;
    Button btn_next;
    LinearLayout agah_code_view, agah_name_view;
    DecimalFormat numFormat;
    TextView txt_calculated_wage_price;
    /**
     * Bounds kept as strings. They are parsed with Long.parseLong only when the next button is
     * tapped, and appear unparsed in the warning toasts.
     */
    String min_price_score, max_price_score, min_score, max_score;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sell_buy_point_step_one, container, false);
        edt_price = view.findViewById(R.id.buy_sell_points_edt_point_price);
        edt_point_count = view.findViewById(R.id.buy_sell_points_edt_point_count);
        edt_agah_code_text = view.findViewById(R.id.buy_sell_points_step_one_agah_code_edt_text);
        edt_agah_code_digit = view.findViewById(R.id.buy_sell_points_step_one_agah_code_edt_digit);
        edt_agah_name = view.findViewById(R.id.buy_sell_points_edt_agah_name);
        btn_next = view.findViewById(R.id.buy_sell_points_btn_next);
        agah_code_view = view.findViewById(R.id.buy_sell_points_step_one_view_agah_code);
        agah_name_view = view.findViewById(R.id.buy_sell_points_step_one_view_agah_name);
        txt_calculated_wage_price = view.findViewById(R.id.buy_sell_points_txt_price_with_calculated_wage);


        // Only order type "1" shows the code and name fields and prefills them from the stored
        // profile. Other types skip both fields and the checks on them in the next button.
        if (G.user_selected_order_type.equals("1")) {
            agah_code_view.setVisibility(View.VISIBLE);
            agah_name_view.setVisibility(View.VISIBLE);
            edt_agah_name.setText(G.preferences.getString("USER_FULL_NAME", ""));
            // A stored code that contains "null" clears both parts. A missing key returns the
            // uppercase default "NULL", which does not match, so it reaches the else branch and is
            // read again with an empty default.
            if (G.preferences.getString("USER_AGAH_CODE", "NULL").contains("null")) {
                edt_agah_code_text.setText("");
                edt_agah_code_digit.setText("");
            } else {
                String agah_code = G.preferences.getString("USER_AGAH_CODE","");
                // Mode 1 gives the letter part of the stored code and mode 2 the digit part. The
                // next button joins them back in the same order, letters then digits.
                edt_agah_code_text.setText(G.separateDigitsAndAlphabets(agah_code,1));
                edt_agah_code_digit.setText(G.separateDigitsAndAlphabets(agah_code,2));
            }
        }
        // Starts the list request before the watchers are attached; the list is filled later from
        // the callback.
        get_most_transfer_price(view);

        // Groups digits by three for the fee text, so 46500 is shown as "46,500".
        numFormat = new DecimalFormat("#,###,###");
        edt_price.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // setText below would fire this watcher again and recurse. It stays detached until
                // the end of this method.
                edt_price.removeTextChangedListener(this);

                try {
                    // Commas the watcher inserted on the last pass are removed first, so the
                    // stored value and the parses below see only the digits.
                    StringBuilder inputString = new StringBuilder(s.toString().replaceAll(",", ""));
                    originalPriceValue = inputString.toString();

                    // Both fields must have text, or the fee text keeps whatever it showed before.
                    // The check reads the fields with their commas, but the parses use the
                    // stripped strings.
                    if (!edt_price.getText().toString().isEmpty() && !edt_point_count.getText().toString().isEmpty()) {
                        long final_amount = Long.parseLong(originalPriceValue) *
                                Long.parseLong(originalPointValue);

                        // Example: price 1000 and 50 points give final_amount 50000 and a fee of
                        // 50 × 1000 × 7 / 100 = 3500.
                        long user_wage = calculateFinalUserPriceWage(Long.parseLong(originalPriceValue),
                                Long.parseLong(originalPointValue), 7);

                        // Total minus the fee, so the example shows 50000 − 3500 = 46500 in the
                        // order type "1" message, with 3500 as the amount needed in the wallet.
                        Long final_amount_with_user_wage = final_amount - user_wage;

                        if (G.user_selected_order_type.equals("1")) {
                            txt_calculated_wage_price.setText("هزینه محاسبه شده با احتساب(۷ درصد)کارمزد باشگاه آگاه\n مبلغ " + numFormat.format(final_amount_with_user_wage) + " ریال می باشد."

                                    + "جهت انجام عملیات می بایست ۷ درصد کارمزد را به مبلغ "
                                    + numFormat.format(user_wage)
                                    + "ریال در کیف پول خود داشته باشید");
                        } else {
                            // Points plus 7 percent of them. Integer division drops the fraction,
                            // so 50 points give 50 + 350/100 = 53.
                            long points_wage = (Long.parseLong(originalPointValue) + ((Long.parseLong(originalPointValue) * 7) / 100));
                            txt_calculated_wage_price.setText("تعداد" + numFormat.format(points_wage) + "امتیاز با احتساب (۷ درصد) کارمزد سایت باشگاه آگاه، می بایست در باشگاه خود برای انجام معامله داشته باشید. جهت انجام عملیات اول، از کافی بودن مقدار امتیاز خود مطمعن شوید.");
                        }
                    }
                    // Insert a thousands separator every three digits, counting from the right
                    int index = inputString.length();
                    // Any non-digit left after stripping makes a parse above throw, and control
                    // jumps to the catch before this regrouping.
                    int digitCount = 0;
                    // index walks left from the end and digitCount counts the digits passed. Each
                    // insert lands at index, to the right of all unvisited positions, so their
                    // indices stay valid. Example: "1234567" gets commas at index 4, then 1,
                    // giving "1,234,567".
                    while (index > 0) {
                        if ((digitCount % 3) == 0 && digitCount > 0) {

                            inputString = new StringBuilder(inputString.insert(index, ","));
                        }
                        index--;
                        digitCount++;
                    }

                    // Display the formatted input string
                    edt_price.setText(inputString);
                    // Moves the cursor to the end, so typing continues after the newly inserted
                    // commas.
                    edt_price.setSelection(inputString.length());


                } catch (NumberFormatException e) {
                    // On a parse failure the text stays unformatted. The listener is still
                    // re-attached, because that call is outside the try.
                    e.printStackTrace();
                }
                // Re-attaching here restores formatting for the next edit, whether or not the try
                // completed.
                edt_price.addTextChangedListener(this);

            }
        });


        edt_point_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs the same detach, strip, fee text and regroup steps as the price watcher,
                // but it writes originalPointValue and rewrites the point field.
                edt_point_count.removeTextChangedListener(this);

                try {
                    StringBuilder inputString = new StringBuilder(s.toString().replaceAll(",", ""));
                    originalPointValue = inputString.toString();
                    if (!edt_price.getText().toString().isEmpty() && !edt_point_count.getText().toString().isEmpty()) {
                        long final_amount = Long.parseLong(originalPriceValue) *
                                Long.parseLong(originalPointValue);

                        long user_wage = calculateFinalUserPriceWage(Long.parseLong(originalPriceValue),
                                Long.parseLong(originalPointValue), 7);

                        Long final_amount_with_user_wage = final_amount - user_wage;

                        if (G.user_selected_order_type.equals("1")) {
                            txt_calculated_wage_price.setText("هزینه محاسبه شده با احتساب(۷ درصد)کارمزد باشگاه آگاه\n مبلغ " + numFormat.format(final_amount_with_user_wage) + " ریال می باشد."

                                    + "جهت انجام عملیات می بایست ۷ درصد کارمزد را به مبلغ "
                                    + numFormat.format(user_wage)
                                    + "ریال در کیف پول خود داشته باشید");
                        } else {
                            long points_wage = (Long.parseLong(originalPointValue) + ((Long.parseLong(originalPointValue) * 7) / 100));
                            txt_calculated_wage_price.setText("تعداد " + numFormat.format(points_wage) + " امتیاز با احتساب (۷ درصد) کارمزد سایت باشگاه آگاه، می بایست در باشگاه خود برای انجام معامله داشته باشید. جهت انجام عملیات اول، از کافی بودن مقدار امتیاز خود مطمعن شوید.");

                        }
                    }
                    // Insert a thousands separator every three digits, counting from the right
                    int index = inputString.length();
                    int digitCount = 0;
                    // Same right-to-left comma insertion as the price field: "25000" becomes
                    // "25,000".
                    while (index > 0) {
                        if ((digitCount % 3) == 0 && digitCount > 0) {

                            inputString = new StringBuilder(inputString.insert(index, ","));
                        }
                        index--;
                        digitCount++;
                    }


                    // Display the formatted input string
                    edt_point_count.setText(inputString);
                    // Keeps the cursor at the end after the text is replaced.
                    edt_point_count.setSelection(inputString.length());


                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Re-attached outside the try, so a failed parse does not leave the field
                // unformatted for later edits.
                edt_point_count.addTextChangedListener(this);

            }
        });


        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bounds come from onResume, which runs after onCreateView and before the user
                // can tap. The price and the point count are both parsed as longs.
                if (!edt_price.getText().toString().isEmpty()
                        && Long.parseLong(originalPriceValue) >= Long.parseLong(min_price_score)
                        && Long.parseLong(originalPriceValue) <= Long.parseLong(max_price_score)) {
                    if (!edt_point_count.getText().toString().isEmpty()
                            && Long.parseLong(originalPointValue) >= 1
                            && Long.parseLong(originalPointValue) >= Long.parseLong(min_score)
                            && Long.parseLong(originalPointValue) <= Long.parseLong(max_score)) {


                        if (G.user_selected_order_type.equals("1")) {
                            // The code warning appears only when both parts are empty. If just one
                            // part is empty, it falls through to the length checks below and gets
                            // their message instead.
                            if (edt_agah_code_digit.length() == 0 && edt_agah_code_text.length() == 0) {
                                MDToast.makeText(G.curentActivity, "لطفا کد باشگاه را وارد نمایید", MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                            } else {
                                // The digit part must be exactly four characters, all 0–9.
                                if (edt_agah_code_digit.length() == 4 && edt_agah_code_digit.getText().toString().matches("[0-9]+")) {
                                    // The letter part must be exactly two ASCII letters, upper or
                                    // lower case.
                                    if (edt_agah_code_text.length() == 2 && edt_agah_code_text.getText().toString().matches("[a-zA-Z]+")) {
                                        // The length of at least three already excludes an empty
                                        // name, so the name needs three or more characters.
                                        if (!edt_agah_name.getText().toString().isEmpty() && edt_agah_name.length() >= 3) {

                                            // Both checks from G must pass on the name text before
                                            // the order can proceed.
                                            if (G.is_textPersian(edt_agah_name.getText().toString())
                                                    && !G.has_text_perisan_numbers(edt_agah_name.getText().toString())) {
                                                PointRecieptFragment pointRecieptFragment = new PointRecieptFragment();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("price", originalPriceValue);
                                                bundle.putString("point_count", originalPointValue);
                                                // Joins letters then digits, the reverse of the
                                                // split in onCreateView, so "AB" and "1234" are sent
                                                // as "AB1234".
                                                bundle.putString("user_agah_code", edt_agah_code_text.getText().toString()
                                                        + edt_agah_code_digit.getText().toString());
                                                bundle.putString("user_agah_name", edt_agah_name.getText().toString());
                                                pointRecieptFragment.setArguments(bundle);
                                                // The receipt fragment gets the raw comma-free
                                                // strings, not the formatted field text.
                                                mFragmentNavigation.pushFragment(pointRecieptFragment);
                                            } else {
                                                MDToast.makeText(G.curentActivity, "لطفا نام صاحب حساب را فارسی وارد نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                                            }
                                        } else {
                                            MDToast.makeText(G.curentActivity, "نام صاحب حساب باید حداقل سه حرف باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                                        }
                                    } else {
                                        MDToast.makeText(G.curentActivity, "بخش حروفی کد باشگاه آگاه باید ۲ حرف انگلیسی باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                                    }
                                } else {
                                    MDToast.makeText(G.curentActivity, " بخش عددی کد باشگاه آگاه باید ۴ رقم باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                                }
                            }
                        } else {
                            // Other order types skip the code and name checks and send only price
                            // and point_count, so the receipt bundle has no code or name keys.
                            PointRecieptFragment pointRecieptFragment = new PointRecieptFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("price", originalPriceValue);
                            bundle.putString("point_count", originalPointValue);
                            pointRecieptFragment.setArguments(bundle);
                            mFragmentNavigation.pushFragment(pointRecieptFragment);
                        }

                    } else {
                        // Shows the raw bound strings from onResume, without thousands separators.
                        MDToast.makeText(G.curentActivity, "تعداد امتیاز باید بین " + min_score + " و " + max_score + " باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();

                    }
                } else {
                    // Same message pattern for the price bounds, in rials.
                    MDToast.makeText(G.curentActivity, "قیمت باید بین " + min_price_score + " و " + max_price_score + " ریال باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                }

            }
        });
        return view;
    }


    /**
     * Fee as a whole-number percentage of price times count, truncated by integer division. Price
     * 1000, 50 points and rate 7 give 350000 / 100 = 3500. Both watchers pass 7 as the rate.
     */
    long calculateFinalUserPriceWage(long price, long point_count, long user_wage) {
        return (point_count * price * user_wage) / 100;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets the click handler compare against the values G.setting
        // holds at that time.
        min_price_score = G.setting.get("min_price_score");
        max_price_score = G.setting.get("max_price_score");
        min_score = G.setting.get("min_score");
        max_score = G.setting.get("max_score");
    }

    void get_most_transfer_price(View view) {


        // Sends product_type as a form body parameter and receives the reply as a plain string,
        // handled in onCompleted.
        Ion.with(G.curentActivity)
                .load(AppConfig.URL_GET_MOST_TRANSFER_PRICE)
                .setBodyParameter("product_type", "3")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // If the request fails, or the reply is not JSON or lacks a key, the
                        // constructor or a getter throws. The outer catch then logs it and shows
                        // the connection error toast.
                        try {
                            final JSONObject jo = new JSONObject(result);
                            // When error is false the reply must hold a transfer array. Each
                            // element needs amount and item_count, or the whole list is dropped
                            // through the outer catch.
                            if (!jo.getBoolean("error")) {
                                final JSONArray jsonArray = jo.getJSONArray("transfer");
                                ArrayList<ItemMostTransferPrice> listMostTransfer = new ArrayList<>();
                                // The list is new, so clear is a no-op; each callback builds a
                                // fresh list and a fresh adapter.
                                listMostTransfer.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ItemMostTransferPrice item = new ItemMostTransferPrice();
                                    JSONObject jo2 = jsonArray.getJSONObject(i);
                                    String amount = jo2.getString("amount");
                                    String item_count = jo2.getString("item_count");
                                    item.setAmount(amount);
                                    item.setItemCount(item_count);
                                    listMostTransfer.add(item);
                                }
                                // The list is found in this fragment's view, which is still at
                                // hand when the user has left the screen.
                                RecyclerView rvMostTransfer = view.findViewById(R.id.buy_sell_points_recycler);
                                // Nested scrolling is off so the list scrolls with its surrounding
                                // layout rather than on its own.
                                rvMostTransfer.setNestedScrollingEnabled(false);
                                MostTransferPriceRecyclerAdapter mostTransferPriceRecyclerAdapter = new MostTransferPriceRecyclerAdapter(listMostTransfer);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(G.curentActivity);
                                // The layout manager and adapter are set only after the data
                                // arrives, so the list stays empty until a successful reply.
                                rvMostTransfer.setLayoutManager(layoutManager);
                                rvMostTransfer.setAdapter(mostTransferPriceRecyclerAdapter);
                            } else {
                                // When error is true, the server's msg is shown from a posted
                                // runnable. A missing msg is only printed and shows no toast.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String msg = jo.getString("msg");
                                            MDToast.makeText(G.curentActivity, msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                                        } catch (JSONException jsonException) {
                                            jsonException.printStackTrace();
                                        }
                                    }
                                });

                            }
                        } catch (Exception ee) {
                            // This catch covers both parse failures and a failed request, so the
                            // user always sees the same connection message.
                            Log.e("kk error", "error :" + ee.toString());
                            MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }
                    }
                });
    }

}
