/*
 * Collects the phone, name, username, password and month count for an answer request, then either
 * creates one on the server or edits an existing one, depending on the type passed in the
 * arguments. onCreateView reads the arguments and the cached wallet balance, then wires the
 * listeners. The confirm button checks the fields in a fixed order, computes the charge from the
 * monthly-price setting and the spinner's month count, and calls add_answer_request or
 * edit_answer_request. Both requests post form parameters with Ion and, on success, replace the
 * screen with the requests list. The month count lives in a field that the nested spinner listener
 * writes and the confirm handler reads.
 */
package com.example.agahboors.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.utils.G;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEditAnswerRequestFormFragment extends Fragment {


    TextView txt_title;
    EditText edt_phone,
            edt_name,
            edt_username,
            edt_pass;

    Button btn_confirm;
    ImageView img_info;
    AppCompatCheckBox checkBox;
    Spinner month_spinner;
    LinearLayout layout_username;
    /**
     * A value of 1 means add mode; any other value, including the default 0 when the argument is
     * missing, selects edit mode.
     */
    int answer_request_type;
    /**
     * Holds months, not the spinner position: position 2 stores 3. It stays 0 until the user picks
     * from the spinner.
     */
    int selected_month = 0;
    /**
     * Read with getLong, so it is 0 when the arguments carry no id. It is only sent in edit mode.
     */
    Long request_id;
    /**
     * Balance cached from preferences once, when the view is created, so a top-up made elsewhere
     * is not seen until the view is recreated.
     */
    Long current_user_wallet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_edit_answer_request_form, container, false);
        txt_title = v.findViewById(R.id.add_edit_answer_request_form_txt_title);
        edt_phone = v.findViewById(R.id.add_edit_answer_request_form_edt_phone);
        edt_name = v.findViewById(R.id.add_edit_answer_request_form_edt_name);
        edt_username = v.findViewById(R.id.add_edit_answer_request_form_edt_username);
        edt_pass = v.findViewById(R.id.add_edit_answer_request_form_edt_pass);
        btn_confirm = v.findViewById(R.id.add_edit_answer_request_form_btn_confirm);
        img_info = v.findViewById(R.id.add_edit_answer_request_form_img_info);
        checkBox = v.findViewById(R.id.checkkbox);
        month_spinner = v.findViewById(R.id.add_edit_answer_request_form_spinner_items_filter);
        layout_username = v.findViewById(R.id.add_edit_answer_request_form_layout_username);

        /////////////////////// transformation password incognito

        edt_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());

        /////////////////////// get values from before
        Bundle bundle = getArguments();
        // getArguments must not be null here; the fragment has to be created with an arguments
        // bundle or this line throws.
        answer_request_type = bundle.getInt("answer_request_type");
        request_id = bundle.getLong("answer_request_id");
        current_user_wallet = G.preferences.getLong("USER_WALLET", 0);


        /////////////////////// determine answer request type

        if (answer_request_type == 1) { // for add
            txt_title.setText("افزودن درخواست پاسخ دهی ");
        } else { // for edit
            txt_title.setText("ویرایش درخواست پاسخ دهی ");
            // In edit mode only phone and name are prefilled; the password must be typed again,
            // because the validation below requires it in both modes.
            edt_phone.setText(bundle.getString("answer_request_phone"));
            edt_name.setText(bundle.getString("answer_request_name"));
            // Username is hidden in edit mode because edit_answer_request never sends it and
            // validation only requires it when adding.
            layout_username.setVisibility(View.GONE);
        }

        ////////////////////  select month spinner config

        SpinnerMonthInteractionListener listener = new SpinnerMonthInteractionListener();
        // The same object is registered for touch and selection so it can tell a real user pick
        // from the selection event the spinner fires on its own.
        month_spinner.setOnTouchListener(listener);
        month_spinner.setOnItemSelectedListener(listener);



        ////////////////////  on click

        img_info.setOnClickListener(view -> {
            new AlertDialog.Builder(G.curentActivity)
                    .setMessage(" لطفا در این قسمت تعداد ماه های مورد نیاز جهت سرویس دهی سیستم پاسخ خودکار وارد نمایید")
                    .setPositiveButton("تایید", null)
                    .setIcon(R.drawable.ic_info_colorful)
                    .show();

        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Computed before validation, so the monthly-price setting must be present and
                // numeric or every click throws, even in edit mode. Example: a price of 50000 with
                // the third spinner item (3 months) gives 150000; with no months picked it is 0.
                long total_charge_price = Long.parseLong(Objects.requireNonNull(G.setting.get("answer_request_monthly_price")))*selected_month ;

                // phone
                if (edt_phone.length() != 11 || edt_phone.getText().toString().isEmpty()) {
                    MDToast.makeText(G.curentActivity, "لطفا شماره موبایل را به طور صحیح وارد نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();

                // name
                } else if (edt_name.length() < 5 || edt_name.getText().toString().isEmpty()) {
                    MDToast.makeText(G.curentActivity, "نام و نام خانوادگی نباید کمتر از ۵ کاراکتر باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();

                } else if (!is_textPersian(edt_name.getText().toString()) || has_text_perisan_numbers(edt_name.getText().toString())) {
                    MDToast.makeText(G.curentActivity, "لطفا نام و نام خانوادگی را فارسی وارد نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();

                } else if (answer_request_type == 1 && (edt_username.length() == 0 || edt_username.getText().toString().isEmpty())) {
                    // username
                    if (answer_request_type == 1) { // نام کاربری برای حالت افزودن پاسخ ضروریست و برای ویرایش نیاز نمیکند
                        MDToast.makeText(G.curentActivity, "نام کاربری نباید خالی باشد ", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                    }
                } else if (edt_pass.length() < 3 || edt_pass.getText().toString().isEmpty()) {

                    MDToast.makeText(G.curentActivity, "رمز عبور باید حداقل ۴ کاراکتر باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();

                }else{
                    if (answer_request_type == 1) {
                        // A nonzero month count needs the user's consent and a wallet check; with
                        // 0 months the request is sent straight away with a charge of 0 and a
                        // form_time of "0".
                        if(selected_month != 0){
                            new AlertDialog.Builder(G.curentActivity)
                                    .setTitle("تایید رسید")
                                    .setMessage("مبلغ " + total_charge_price + " تومان از حساب شما کسر خواهد گردید.آیا تایید می نمایید؟ ")
                                    .setCancelable(false)
                                    .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Compared against the balance cached at view
                                            // creation, not a fresh value from the server.
                                            if(current_user_wallet < total_charge_price){
                                                new AlertDialog.Builder(G.curentActivity)
                                                        .setTitle("موجودی کیف پول کافی نمی باشد")
                                                        .setMessage("لطفا جهت انجام تراکنش کیف پول خود را شارژ نمایید ")
                                                        .setCancelable(false)
                                                        .setPositiveButton("شارژ کیف پول", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Opens the wallet screen; nothing is sent, so after
                                                                // topping up the user must confirm again.
                                                                MainActivity.mNavController.pushFragment(new WalletFragment());
                                                            }
                                                        })
                                                        .setNegativeButton("انصراف",null)
                                                        .setIcon(R.drawable.ic_wallet_fragment_wallet)
                                                        .show();
                                            }else{

                                                add_answer_request(edt_phone.getText().toString(),edt_name.getText().toString(),
                                                        edt_username.getText().toString(),edt_pass.getText().toString(),
                                                        String.valueOf(selected_month), total_charge_price);
                                            }
                                        }
                                    }).setNegativeButton("انصراف", null)
                                    .setIcon(R.drawable.ic_wallet_fragment_wallet)
                                    .show();
                        }else{
                            add_answer_request(edt_phone.getText().toString(),edt_name.getText().toString(),
                                    edt_username.getText().toString(),edt_pass.getText().toString(),
                                    String.valueOf(selected_month), total_charge_price);
                        }

                    } else {

                        // Edit mode sends no username and no month count, so the spinner has no
                        // effect here.
                        edit_answer_request(edt_phone.getText().toString(),edt_name.getText().toString(),
                                edt_pass.getText().toString(), request_id);
                    }
                }
            }
        });


        //////////////// show pass
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // HideReturnsTransformationMethod shows the password as plain text; unchecking
                // restores the dot masking set in onCreateView.
                if (isChecked)
                    edt_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                else
                    edt_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        return v;
    }

    /**
     * The account's own phone from preferences and G.userPass() go with every request alongside
     * the form fields. On success the cached wallet is reduced by total_charge_price locally, so
     * the balance shown later depends on this subtraction matching what the server charged.
     */
    private void add_answer_request(String phone_number,String full_name,String username,String user_password,String months,Long total_charge_price) {
        Ion.with(G.curentActivity)
                .load(AppConfig.URL_ADD_ANSWER_REQUEST)
                .setBodyParameter("mobile_number", G.preferences.getString("USER_PHONE", "NULL"))
                .setBodyParameter("password", G.userPass())
                .setBodyParameter("form_username", username)
                .setBodyParameter("form_password", user_password)
                .setBodyParameter("form_full_name", full_name)
                .setBodyParameter("form_mobile_number", phone_number)
                .setBodyParameter("form_time", months)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                try {
                    // A result that cannot be parsed as a JSON object, or that lacks a boolean
                    // error field, throws here and ends in the outer catch, which shows the
                    // connection-error toast.
                    JSONObject jo = new JSONObject(result);
                    if (!jo.getBoolean("error")) {
                        // The UI work is queued with a Handler on the looper of the thread running
                        // this callback instead of being done inline.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Subtracts from the stored value, not from
                                    // current_user_wallet. Example: stored 200000 and charge
                                    // 150000 leave 50000; with 0 months nothing changes.
                                    G.editor.putLong("USER_WALLET", G.preferences.getLong("USER_WALLET", 0)-total_charge_price);
                                    G.editor.apply();
                                    MDToast mdToast = MDToast.makeText(G.curentActivity, jo.getString("msg"), MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS);
                                    // Pops two fragments and then pushes a fresh list, so the user
                                    // lands on an updated requests list rather than returning to
                                    // this form.
                                    MainActivity.mNavController.popFragments(2);
                                    MainActivity.mNavController.pushFragment(new AnswerRequestsListFragment());
                                    // The toast is built before navigation and shown after it, so
                                    // a JSONException from getString happens before any
                                    // navigation.
                                    mdToast.show();
                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                }
                            }
                        });
                    } else {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Log.i("TAG_ion_error", jo.getString("msg"));
                                    // A fixed phrase is removed from the server message before
                                    // display; the rest of the message is shown as given.
                                    String error_message = jo.getString("msg").replace("لطفا دوباره لاگین کنید", "");
                                    MDToast.makeText(G.curentActivity, error_message, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e2) {
                    Log.e("kk error", "error :" + e2.toString());
                    MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور!لطفا اینترنت را بررسی نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                }

            }
        });
    }

    /**
     * Mirrors add_answer_request but targets the edit URL, sends request_id in place of username
     * and months, and leaves the cached wallet untouched.
     */
    private void edit_answer_request(String phone_number,String full_name,String user_password,Long request_id) {
        Ion.with(G.curentActivity)
                .load(AppConfig.URL_EDIT_ANSWER_REQUEST)
                .setBodyParameter("mobile_number", G.preferences.getString("USER_PHONE", "NULL"))
                .setBodyParameter("password", G.userPass())
                .setBodyParameter("form_password", user_password)
                .setBodyParameter("form_full_name", full_name)
                .setBodyParameter("form_mobile_number", phone_number)
                .setBodyParameter("request_id", request_id.toString())
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    if (!jo.getBoolean("error")) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MDToast mdToast = MDToast.makeText(G.curentActivity, jo.getString("msg"), MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS);
                                    // Same navigation as after an add: two fragments are popped
                                    // and the list is pushed again to show the edited entry.
                                    MainActivity.mNavController.popFragments(2);
                                    MainActivity.mNavController.pushFragment(new AnswerRequestsListFragment());
                                    mdToast.show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Log.i("TAG_ion_error", jo.getString("msg"));
                                    // Strips the same fixed phrase as the add path before showing
                                    // the error toast.
                                    String error_message = jo.getString("msg").replace("لطفا دوباره لاگین کنید", "");
                                    MDToast.makeText(G.curentActivity, error_message, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e2) {
                    Log.e("kk error", "error :" + e2.toString());
                    MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور!لطفا اینترنت را بررسی نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                }

            }
        });
    }

    /**
     * Returns true when, after all whitespace is removed, no code point lies outside U+0600 to
     * U+06FF apart from the listed exceptions. Example: a two-word name in Arabic script gives a
     * count of 0 and returns true, while "Ali" counts 3 and returns false. An empty string also
     * returns true, but the length check runs first.
     */
    private boolean is_textPersian(String text) {
        String withoutSpaces = text.replaceAll("\\s+", "");
        int result = 0;
        for (int i = 0; i < Character.codePointCount(withoutSpaces, 0, withoutSpaces.length()); i++) {
            int n = withoutSpaces.codePointAt(i);
            if ((n < 0x600 || n > 0x6ff) && n != 0xfb8a && n != 0x067e && n != 0x0686 && n != 0x06af) {
                result++;
            }
        }
        return result <= 0;
    }

    /**
     * Returns true if any of the ten Persian digit characters appears anywhere in the name; every
     * digit is checked even after a match.
     */
    boolean has_text_perisan_numbers(String name) {
        String persian_numbers_list[] = {"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"};
        boolean b = false;
        for (int i = 0; i < 10; i++) {
            if (name.contains(persian_numbers_list[i])) {
                b = true;
            }
        }
        return b;
    }


    /**
     * onTouch marks the next selection as user-driven so the selection event the spinner fires
     * when it is laid out does not change the month count.
     */
    public class SpinnerMonthInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
        boolean userSelect = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            userSelect = true;
            // Returning false leaves the touch unconsumed so the spinner still opens its dropdown.
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            if (userSelect) {

                // Maps spinner positions to month counts: 0 to 0, 1 to 1 and 2 to 3. Any other
                // position leaves selected_month unchanged.
                switch (i) {
                    case 0:
                        selected_month = 0;
                        break;
                    case 1:
                        selected_month = 1;

                        break;
                    case 2:
                        selected_month = 3;
                        break;
                }
                // Cleared after one use, so each selection must be preceded by a fresh touch to
                // count.
                userSelect = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // Clearing the selection resets the charge to 0, which sends an add request without
            // the confirmation dialog.
            selected_month = 0;
        }
    }
}
