/*
 * Shows a request form for the product and order type held in G, prefills it from G.preferences,
 * and changes which fields are shown per product type. Pressing next validates the fields for that
 * product type and checks the date. It then adds the entered values to this fragment's own
 * argument bundle and pushes a BuyerSellerRequestReciptFragment with that bundle. The date field
 * is filled once when the view is created, and for product types other than "2" the user can pick
 * a new date from a dialog.
 */
package com.example.agahboors.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.alirezaafkar.sundatepicker.DatePicker;
import com.alirezaafkar.sundatepicker.interfaces.DateSetListener;
import com.example.agahboors.R;
import com.example.agahboors.utils.G;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.util.Calendar;

public class BuyerRequestFragment extends BaseFragment {
    TextView label_submission_date;
    LinearLayout layout_submission_date, layout_agah;
    TextView txt_label_melli_code;
    CardView layout_melli_code;
    CardView layout_account_number;
    TextView txt_label_account_number;
    Button btn_next;
    TextView txt_note;
    TextView txt_title;
    EditText edt_melli_code;
    EditText edt_agah_code_text;
    EditText edt_agah_code_digit;
    EditText edt_agah_name;
    EditText edt_account_number;
    EditText edt_submission_date;
    /**
     * This initializer runs when the fragment object is constructed, so G.curentActivity must
     * already be set by then or the constructor throws.
     */
    Typeface typeface = Typeface.createFromAsset(G.curentActivity.getAssets(), "fonts/iransans.ttf");
    TextView txt_label_agah;
    CardView submission_date_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_buyer_request, container, false);


        txt_title = rootView.findViewById(R.id.fragment_buyer_request_txt_title);
        edt_agah_code_text = rootView.findViewById(R.id.fragment_buyer_request_edt_agah_code_edt_text);
        edt_agah_code_digit = rootView.findViewById(R.id.fragment_buyer_request_edt_agah_code_edt_digit);
        edt_agah_name = rootView.findViewById(R.id.fragment_buyer_request_edt_agah_name);
        btn_next = rootView.findViewById(R.id.fragment_buyer_request_btn_next);
        edt_submission_date = rootView.findViewById(R.id.fragment_buyer_request_edt_submission_date);
        layout_submission_date = rootView.findViewById(R.id.fragment_buyer_request_submission_date_layout);
        txt_label_agah = rootView.findViewById(R.id.fragment_buyer_request_label_agah);
        txt_note = rootView.findViewById(R.id.fragment_buyer_request_txt_note);
        layout_agah = rootView.findViewById(R.id.fragment_buyer_request_layout_agah);
        edt_melli_code = rootView.findViewById(R.id.fragment_buyer_request_edt_melli_code);
        txt_label_melli_code = rootView.findViewById(R.id.fragment_buyer_request_label_melli_code);
        layout_melli_code = rootView.findViewById(R.id.fragment_buyer_request_layout_melli_code);
        edt_account_number = rootView.findViewById(R.id.fragment_buyer_request_edt_account_number);
        txt_label_account_number = rootView.findViewById(R.id.fragment_buyer_request_label_account_number);
        layout_account_number = rootView.findViewById(R.id.fragment_buyer_request_layout_account_number);
        submission_date_view = rootView.findViewById(R.id.fragment_buyer_request_submission_date_view);
        label_submission_date = rootView.findViewById(R.id.fragment_buyer_request_txt_label_submission_date);


        // Prefills name, national code and account number from stored preferences, using an empty
        // string when a key is missing.
        edt_agah_name.setText(G.preferences.getString("USER_FULL_NAME", ""));
        edt_melli_code.setText(G.preferences.getString("USER_MELI", ""));
        edt_account_number.setText(G.preferences.getString("USER_ACCOUNT_NUMBER", ""));

        // Must run after the findViewById calls, since it reads layout_submission_date and writes
        // edt_submission_date.
        fillSubmissionDateWithCurrentDate();

        if (G.preferences.getString("USER_AGAH_CODE", "NULL").contains("null")) {
            edt_agah_code_text.setText("");
            edt_agah_code_digit.setText("");
        } else {
            String agahCode = G.preferences.getString("USER_AGAH_CODE", "");
            // The stored code is split into its letter part and digit part. The next handler later
            // joins them back as letters followed by digits.
            edt_agah_code_text.setText(G.separateDigitsAndAlphabets(agahCode, 1));
            edt_agah_code_digit.setText(G.separateDigitsAndAlphabets(agahCode, 2));
        }


        // There is no default branch, so any other product type keeps the inflated layout and the
        // title it already has. In each case order type "1" picks one title and any other value
        // picks the other.
        switch (G.user_selected_product_type) {
            case "1":

                if (G.user_selected_order_type.equals("1")) {
                    txt_title.setText("خرید اعتبار باشگاه آگاه");
                } else {
                    txt_title.setText("فروش اعتبار باشگاه آگاه");
                }

                break;

            case "2":
                txt_note.setText("لطفا کد ملی و نام صاحب حساب را وارد نمایید.");

                // For product type "2" the date cannot be edited, and the picker handler below
                // also returns early, so the date prefilled on creation is what gets sent.
                edt_submission_date.setEnabled(false);
                edt_submission_date.setClickable(false);

                // Product type "2" swaps the agah code input for the national code and account
                // number inputs, which matches the fields the next handler checks for this type.
                txt_label_agah.setVisibility(View.GONE);
                layout_agah.setVisibility(View.GONE);
                txt_label_melli_code.setVisibility(View.VISIBLE);
                layout_melli_code.setVisibility(View.VISIBLE);
                txt_label_account_number.setVisibility(View.VISIBLE);
                layout_account_number.setVisibility(View.VISIBLE);

                if (G.user_selected_order_type.equals("1")) {
                    txt_title.setText("خرید وام بانک رسالت");
                } else {
                    txt_title.setText("فروش وام بانک رسالت");
                }

                break;

            case "3":

                // Hiding the date does not skip the date check in the next handler. It still
                // passes because the field was prefilled on creation.
                submission_date_view.setVisibility(View.GONE);
                label_submission_date.setVisibility(View.GONE);
                if (G.user_selected_order_type.equals("1")) {
                    txt_title.setText("خرید امتیاز");
                } else {
                    txt_title.setText("فروش امتیاز باشگاه آگاه");
                }

                break;
        }

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks stop at the first failure, show a warning toast and return, so the bundle
                // is only built when every check passes.
                if (G.user_selected_product_type.equals("2")) {
                    // Rejects a value shorter than 10 characters, one that is blank after
                    // trimming, or one that has any character besides 0-9. matches needs the whole
                    // string to fit the pattern, so "12345678a0" fails.
                    if (edt_melli_code.length() < 10 || edt_melli_code.getText().toString().trim().isEmpty() || !edt_melli_code.getText().toString().matches("[0-9]+")) {
                        MDToast.makeText(G.curentActivity, "کد ملی باید ۱۰ رقم باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                        return;
                    } else if (edt_account_number.length() == 0 || edt_account_number.getText().toString().trim().isEmpty()) {
                        MDToast.makeText(G.curentActivity, "شماره حساب نباید خالی باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                        return;

                    }
                } else {
                    // All product types other than "2" take this path. Both code parts empty gives
                    // a single message; otherwise each part is checked on its own.
                    if (edt_agah_code_digit.length() == 0 && edt_agah_code_text.length() == 0) {
                        MDToast.makeText(G.curentActivity, "لطفا کد باشگاه را وارد نمایید", MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                        return;
                    } else if (edt_agah_code_digit.length() != 4 || !edt_agah_code_digit.getText().toString().matches("[0-9]+")) {
                        MDToast.makeText(G.curentActivity, " بخش عددی کد باشگاه آگاه باید ۴ رقم باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                        return;
                    } else if (edt_agah_code_text.length() != 2 || !edt_agah_code_text.getText().toString().matches("[a-zA-Z]+")) {
                        MDToast.makeText(G.curentActivity, "بخش حروفی کد باشگاه آگاه باید ۲ حرف انگلیسی باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                        return;
                    } else if (edt_agah_name.getText().toString().isEmpty() || edt_agah_name.length() < 3) {
                        MDToast.makeText(G.curentActivity, "نام صاحب حساب باید حداقل سه حرف باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                        return;
                    } else if (!G.is_textPersian(edt_agah_name.getText().toString()) || G.has_text_perisan_numbers(edt_agah_name.getText().toString())) {
                        MDToast.makeText(G.curentActivity, "لطفا نام صاحب حساب را فارسی وارد نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                        return;
                    }
                }

                // The date built here is year-month-day with no padding, so a 4-digit year with
                // one-digit month and day gives 8 characters, above the 6-character minimum.
                if (edt_submission_date.getText().toString().isEmpty() || edt_submission_date.length() < 6) {
                    MDToast.makeText(G.curentActivity, "لطفا تاریخ را انتخاب نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                    return;
                } else {


                    BuyerSellerRequestReciptFragment fragment = new BuyerSellerRequestReciptFragment();
                    // The bundle is this fragment's own arguments, changed in place and handed to
                    // the next fragment. The price, cost and count entries it already holds pass
                    // through under the same keys.
                    Bundle bundle = getArguments();
                    if (G.user_selected_product_type.equals("2")) {
                        // For product type "2" the national code is stored under "user_agah_code",
                        // so the receipt reads a single key whichever code was entered.
                        bundle.putString("user_agah_code", edt_melli_code.getText().toString());
                        bundle.putString("user_agah_name", edt_agah_name.getText().toString());
                        bundle.putString("user_account_number", edt_account_number.getText().toString());
                    } else {
                        // Joins the letter part before the digit part, so "ab" and "1234" are sent
                        // as "ab1234".
                        bundle.putString("user_agah_code", edt_agah_code_text.getText().toString() + edt_agah_code_digit.getText().toString());
                        bundle.putString("user_agah_name", edt_agah_name.getText().toString());
                        bundle.putString("user_account_number", edt_account_number.getText().toString());
                    }
                    bundle.putString("price", bundle.getString("price"));
                    bundle.putString("submission_date", edt_submission_date.getText().toString());
                    bundle.putString("cost", bundle.getString("cost"));
                    bundle.putString("count", bundle.getString("count"));

                    fragment.setArguments(bundle);

                    // Navigation goes through mFragmentNavigation, with the filled bundle set as
                    // the new fragment's arguments beforehand.
                    mFragmentNavigation.pushFragment(fragment);

                }
            }
        });

        layout_submission_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Product type "2" keeps the prefilled date, so tapping the date row does nothing.
                if (G.user_selected_product_type.equals("2")) {
                    return;
                } else {
                    // The picker range runs from ten years before today to ten years after, with
                    // month and day kept at today's values.
                    Calendar min_date_c = Calendar.getInstance();
                    Calendar max_date_c = Calendar.getInstance();
                    max_date_c.set(Calendar.YEAR, max_date_c.get(Calendar.YEAR) + 10);
                    min_date_c.set(Calendar.YEAR, min_date_c.get(Calendar.YEAR) - 10);

                    DateSetListener listener = new DateSetListener() {

                        @Override
                        public void onDateSet(int viewId, @Nullable Calendar calendar, int day, int month, int year) {
                            // Uses the same year-month-day format as the prefill, so both ways of
                            // setting the date give strings the next handler checks in the same
                            // way.
                            edt_submission_date.setText(year + "-" + month + "-" + day);
                        }
                    };

                    DatePicker picker =
                            new DatePicker.Builder()


                                    .id(layout_submission_date.getId())


                                    .minDate(min_date_c)


                                    .maxDate(max_date_c)


                                    .build(listener);

                    picker.show(requireActivity().getSupportFragmentManager(), "");

                }
            }
        });

        return rootView;

    }

    /**
     * Builds a picker with the same range and id as the click handler but never shows it. It only
     * reads the day, month and year the picker holds before any selection, so the empty listener
     * is never called.
     */
    private void fillSubmissionDateWithCurrentDate() {
        Calendar min_date_c = Calendar.getInstance();
        Calendar max_date_c = Calendar.getInstance();
        max_date_c.set(Calendar.YEAR, max_date_c.get(Calendar.YEAR) + 10);
        min_date_c.set(Calendar.YEAR, min_date_c.get(Calendar.YEAR) - 10);


        DateSetListener listener = new DateSetListener() {
            @Override
            public void onDateSet(int viewId, @Nullable Calendar calendar, int day, int month, int year) {
            }
        };

        DatePicker picker =
                new DatePicker.Builder()


                        .id(layout_submission_date.getId())
                        .minDate(min_date_c)
                        .maxDate(max_date_c)

                        .build(listener);
        // Written in the same year-month-day form as onDateSet so that the prefilled value and a
        // picked value look the same to the date check.
        int day = picker.getDay();
        int month = picker.getMonth();
        int year = picker.getYear();
        edt_submission_date.setText(year + "-" + month + "-" + day);
    }
}
