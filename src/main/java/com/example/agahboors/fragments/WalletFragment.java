/*
 * Shows the user's wallet balance and lets them charge it or ask for a payout, keeping the balance
 * in shared preferences under USER_WALLET and in the on-screen label. The two amount fields are
 * reformatted with thousands separators as the user types, and their digit-only text is kept in
 * fields that the button handlers parse. A charge opens a dialog offering an online ZarinPal
 * payment or an external card-to-card link. A payout request is checked against the stored balance
 * and profile status, then posted with Ion, and the local balance is reduced on success.
 * Swipe-to-refresh, resume and unhide re-read or re-fetch the balance.
 */
package com.example.agahboors.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import arsatech.co.justifiedtextview.JustifiedTextView;

import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.utils.G;
import com.example.agahboors.utils.LoadingDialog;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.valdesekamdem.library.mdtoast.MDToast;
import com.zarinpal.ewallets.purchase.OnCallbackRequestPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends BaseFragment {
    public TextView current_wallet_ammount;
    private EditText edt_price;
    private EditText edt_money_request_price;
    private Button btn_charge;
    private Button btn_request_money;
    private TextView txt_wallet_history;
    private TextView txt_view_requests;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Formats balances with grouping separators, e.g. 1234567 becomes "1,234,567"; it is created
     * in onCreateView, so methods that use it need the view to have been built.
     */
    private NumberFormat numFormat;
    /**
     * Digits typed into the payout field with the separators removed; it stays null until the
     * field's watcher has run once.
     */
    String originalMoneyRequestPriceValue;
    String number;
    /**
     * Read once when the fragment object is built and used for swipe-to-refresh; it falls back to
     * the literal "NULL" if no phone is stored.
     */
    String phone = G.preferences.getString("USER_PHONE", "NULL");
    String pass = G.userPass();
    /**
     * Digits typed into the charge field with the separators removed; the charge button parses it
     * and the gateway sends it as the amount.
     */
    String originalPriceValue;
    JustifiedTextView fragment_wallet_txt_justify;

    public static WalletFragment newInstance() {
        return new WalletFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        btn_charge = view.findViewById(R.id.fragment_wallet_btn_charge_walllet);
        btn_request_money = view.findViewById(R.id.fragment_wallet_btn_request_money);
        edt_price = view.findViewById(R.id.fragment_wallet_edt_price);
        refreshLayout = view.findViewById(R.id.fragment_wallet_refresh_layout);
        current_wallet_ammount = view.findViewById(R.id.wallet_fragment_txt_current_wallet_ammount);
        txt_wallet_history = view.findViewById(R.id.wallet_fragment_txt_wallet_history);
        txt_view_requests = view.findViewById(R.id.wallet_fragment_txt_view_requests);
        edt_money_request_price = view.findViewById(R.id.edt_money_request_price);
        fragment_wallet_txt_justify = view.findViewById(R.id.fragment_wallet_txt_justify);
        txt_wallet_history.setPaintFlags(txt_wallet_history.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_view_requests.setPaintFlags(txt_view_requests.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        numFormat = new DecimalFormat("#,###,###");
        // The preference holds the balance as a long, and a missing key shows as 0.
        number = numFormat.format(G.preferences.getLong("USER_WALLET", 0));
        current_wallet_ammount.setText(number + " تومان");
        // requireNonNull throws if the setting key is absent; a present but empty value falls back
        // to the built-in text below.
        if (!Objects.requireNonNull(G.setting.get("bottom_text_wallet")).isEmpty()) {
            fragment_wallet_txt_justify.setText(G.setting.get("bottom_text_wallet"));
        } else {
            fragment_wallet_txt_justify.setText("در صورت شارژ کیف پول به صورت کارت به کارت به شماره کارت 0000000000000000 علی احمدی عکس رسید تراکنش به پشتیبانی تحویل داده شود");
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is turned off as soon as the request is started, not when
                // the response arrives.
                checkCustomerForWallet(phone, pass);
                refreshLayout.setRefreshing(false);
            }
        });

        edt_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Detaching the watcher first stops the setText below from firing afterTextChanged
                // again, which would reformat without end.
                edt_price.removeTextChangedListener(this);
                try {
                    String originalString = s.toString();

                    if (originalString.contains(",")) {
                        originalString = originalString.replaceAll(",", "");
                    }

                    // The raw digits are stored before separators are added, so the button handler
                    // can parse them with Long.parseLong.
                    originalPriceValue = originalString;

                    // re-insert thousands separators from the right
                    StringBuilder builder = new StringBuilder(originalString);
                    int counter = 0;
                    // Walks from the right end and inserts a comma every third step; inserting at
                    // i leaves the characters to the left of i where they were, so the later,
                    // smaller indices stay valid. For "1234567": counter 3 at i=4 gives
                    // "1234,567", and counter 6 at i=1 gives "1,234,567".
                    for (int i = builder.length(); i > 0; i--) {
                        if (counter % 3 == 0 && counter > 0) {
                            builder = builder.insert(i, ",");

                        }
                        counter++;

                    }
                    edt_price.setText(builder);
                    // setText moves the cursor to the start, so it is placed back at the end of
                    // the formatted text.
                    edt_price.setSelection(builder.length());


                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                // Re-attached so the next edit is formatted as well.
                edt_price.addTextChangedListener(this);
            }
        });

        edt_money_request_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same reformatting as the charge field; the listener is removed during setText to
                // avoid recursion.
                edt_money_request_price.removeTextChangedListener(this);
                try {
                    String originalString = s.toString();

                    if (originalString.contains(",")) {
                        originalString = originalString.replaceAll(",", "");
                    }
                    // Unformatted digits used by the payout button for both the minimum check and
                    // the balance comparison.
                    originalMoneyRequestPriceValue  = originalString;

                    // re-insert thousands separators from the right
                    StringBuilder builder = new StringBuilder(originalString);
                    int counter = 0;
                    for (int i = builder.length(); i > 0; i--) {
                        if (counter % 3 == 0 && counter > 0) {
                            builder = builder.insert(i, ",");

                        }
                        counter++;

                    }
                    edt_money_request_price.setText(builder);
                    edt_money_request_price.setSelection(builder.length());


                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                edt_money_request_price.addTextChangedListener(this);
            }
        });


        btn_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The charge needs a non-empty field and at least 500 in raw digits, so "499"
                // shows the warning and "500" opens the method dialog.
                if (!(edt_price.getText().toString().isEmpty()) && !originalPriceValue.contains(" ") && (Long.parseLong(originalPriceValue) >= 500)) {
                    chooseChargeMethodFromUser();
                } else {
                    MDToast.makeText(G.curentActivity, "حداقل مبلغ ۵۰۰ تومان می باشد ", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                }
            }
        });

        txt_wallet_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentNavigation.pushFragment(new WalletHistoryFragment());
            }
        });

        txt_view_requests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentNavigation.pushFragment(new WalletRequestHistoryFragment());
            }
        });

        btn_request_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Payouts need at least 10000, and the amount must not exceed the stored balance;
                // with a balance of 8000, a request of 9000 reaches the balance warning only if it
                // also passes the minimum.
                if (!(edt_money_request_price.getText().toString().isEmpty()) &&  (Long.parseLong(originalMoneyRequestPriceValue) >= 10000)) {
                    if (Long.parseLong(originalMoneyRequestPriceValue) >  G.preferences.getLong("USER_WALLET", 0)){
                        MDToast.makeText(G.curentActivity, "مبلغ درخواستی باید کمتر از موجودی کیف پول باشد ", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();

                    }else {

                        // Status 3 and status 2 each show a profile dialog whose confirm button
                        // opens EditProfileFragment; only other statuses send the request.
                        if (G.preferences.getInt("USER_STATUS", 0) == 3) {
                            new AlertDialog.Builder(G.curentActivity)
                                    .setTitle("تکمیل پروفایل")
                                    .setMessage("جهت واریز مبلغ به حساب و استفاده از تمامی امکانات لازم است پروفایل شما تکمیل گردد")
                                    .setCancelable(false)
                                    .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            mFragmentNavigation.pushFragment(new EditProfileFragment());
                                        }
                                    })
                                    .setNegativeButton("انصراف", null)
                                    .setIcon(R.drawable.ic_wallet_fragment_wallet)
                                    .show();
                        } else if (G.preferences.getInt("USER_STATUS", 0) == 2) {
                            new AlertDialog.Builder(G.curentActivity)
                                    .setTitle("تکمیل پروفایل")
                                    .setMessage("پروفایل شما در دست بررسی است ")
                                    .setCancelable(false)
                                    .setPositiveButton("مشاهده پروفایل", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            mFragmentNavigation.pushFragment(new EditProfileFragment());
                                        }
                                    })
                                    .setNegativeButton("انصراف", null)
                                    .setIcon(R.drawable.ic_wallet_fragment_wallet)
                                    .show();
                        } else {
                            wallet_request(originalMoneyRequestPriceValue);
                        }
                    }

                } else {
                    MDToast.makeText(G.curentActivity, "حداقل مبلغ ۱۰,۰۰۰ تومان می باشد ", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                }
            }
        });
        return view;
    }

    /**
     * Builds a dialog from a custom layout whose two buttons start the online or the card-to-card
     * charge; the dialog itself is not dismissed by either button.
     */
    void chooseChargeMethodFromUser(){

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_choose_payment_method, null);

        Button btn_online = view.findViewById(R.id.dialog_choose_payment_btn_online);
        Button btn_card_to_card = view.findViewById(R.id.dialog_choose_payment_btn_card_to_card);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setView(view)
                .setCancelable(true)
                .setIcon(R.drawable.ic_baseline_tune_24);

        AlertDialog dialog = builder.create();

        btn_online.setOnClickListener(view1 -> chargeViaZaripalGateway());

        btn_card_to_card.setOnClickListener(view1 -> chargeViaWebViewCardToCard());

        dialog.show();
    }

    void chargeViaZaripalGateway(){

        // Online payment is blocked only when the setting exists and equals "0"; a missing setting
        // lets the payment go ahead.
        if ((G.setting.get("enable_online_payment") != null)){
            if(Objects.equals(G.setting.get("enable_online_payment"), "0")){
                MDToast.makeText(G.curentActivity, "درگاه در حال حاضر فعال نیست ", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                return;
            }
        }

        PaymentRequest paymentRequest = ZarinPal.getPaymentRequest();
        paymentRequest.setMerchantID("YOUR_MERCHANT_ID");
        // The amount is the raw digit string from the charge field, already checked as at least
        // 500 by the charge button.
        paymentRequest.setAmount(Long.parseLong(originalPriceValue));

        paymentRequest.setDescription("شارژ کیف پول-"+G.preferences.getString("USER_PHONE", "NULL"));
        // Custom-scheme URL that the gateway is given as the return address after payment.
        paymentRequest.setCallbackURL("agah://agah");
        paymentRequest.setMobile(G.preferences.getString("USER_PHONE", "NULL"));
        ZarinPal.getPurchase(getActivity()).startPayment(paymentRequest, new OnCallbackRequestPaymentListener() {
            @Override
            public void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent) {
                // The authority and amount are written to preferences before the gateway intent is
                // launched, so they are stored while the app hands control to the payment page.
                G.editor.putString("last_authority", authority);
                G.editor.putString("last_price", originalPriceValue);
                G.editor.apply();
                Log.i("WALLET_FRAGMENT", authority);

                startActivity(intent);
            }
        });
    }

    void chargeViaWebViewCardToCard(){
        // Opens the link stored in the charge_wallet_link setting with whatever app handles
        // ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(G.setting.get("charge_wallet_link")));
        startActivity(intent);
    }

    /**
     * Posts the credentials and push token to the login endpoint and, when error is false, takes
     * the wallet value from the first element of the user array, storing and displaying it.
     */
    private void checkCustomerForWallet(String phone_number, String password) {
        SharedPreferences.Editor editor;
        // requireActivity throws if the fragment is not attached, so the request is never started
        // from a detached fragment.
        requireActivity();
        editor = G.preferences.edit();
        Ion.with(this).load(AppConfig.URL_Login)
                .setBodyParameter("mobile_number", phone_number)
                .setBodyParameter("password", password)
                .setBodyParameter("pusheid", G.token)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        try {
                            JSONObject jo = new JSONObject(result);
                            boolean error = jo.getBoolean("error");
                            if (!error) {
                                JSONArray array = jo.getJSONArray("user");
                                JSONObject object = array.getJSONObject(0);
                                editor.putLong("USER_WALLET", object.getLong("wallet"));
                                number = numFormat.format(object.getLong("wallet"));
                                current_wallet_ammount.setText(number + " تومان");
                                editor.apply();
                            } else {
                                Log.i("kk", "check customer update wallet error : " + jo.getString("type"));
                            }
                        } catch (Exception ex) {
                            Log.e("kk error", "error :" + ex.toString());
                        }
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shows the action bar's up arrow only when the host is MainActivity.
     */
    public void showBackButton() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    private void dontshowBackButton() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("wallet-fragment", "runned on reusme");
        // Refreshes the label from preferences, so a balance stored elsewhere while the fragment
        // was paused is shown on return.
        number = numFormat.format(G.preferences.getLong("USER_WALLET", 0));
        current_wallet_ammount.setText(number + " تومان");
    }

    /**
     * Sends a payout request for the given digit string with a 10-second timeout, showing a
     * loading dialog and disabling the request button until the callback runs.
     */
    private void wallet_request(String price) {

        LoadingDialog loadingDialog = new LoadingDialog(requireActivity());
        loadingDialog.showLoadingDialog();
        btn_request_money.setClickable(false);
        Ion.with(G.curentActivity).load(AppConfig.URL_ADD_WALLET_REQUEST)
                .setTimeout(10000)
                .setBodyParameter("mobile_number", G.preferences.getString("USER_PHONE", "null"))
                .setBodyParameter("password", G.userPass())
                .setBodyParameter("price", price)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The dialog is dismissed before parsing, so it closes on success, error
                        // and failure alike.
                        loadingDialog.dismissDialog();
                        try {
                            btn_request_money.setClickable(true);
                            // A failed request gives a null result, which makes this constructor
                            // throw and leads to the connection-error toast in the catch below.
                            JSONObject jo = new JSONObject(result);
                            boolean error = jo.getBoolean("error");

                            if (!error) {
                                // A Handler created with no argument uses the looper of the thread
                                // running this callback, and the UI updates are posted to it.
                                Handler handler = new Handler();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The balance is reduced locally by the requested
                                            // amount without a new server fetch, e.g. 50000 stored
                                            // and 20000 requested leaves 30000.
                                            G.editor.putLong("USER_WALLET", G.preferences.getLong("USER_WALLET", 0) - Long.parseLong(price));
                                            G.editor.apply();
                                            number = numFormat.format(G.preferences.getLong("USER_WALLET", 0));
                                            current_wallet_ammount.setText(number + " تومان");
                                            MDToast.makeText(G.curentActivity, jo.getString("msg"), MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS).show();
                                        } catch (JSONException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            } else {

                                Handler handler = new Handler();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Log.i("TAG_ion_error", jo.getString("msg"));
                                            // The server message has its first matching word
                                            // replaced with a longer phrase before it is shown.
                                            String msg = jo.getString("msg").replace("خطا", "خطا در پرداخت");
                                            MDToast.makeText(G.curentActivity, msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                                            // A rejected request also resets the stored payment
                                            // authority to "NULL".
                                            G.editor.putString("last_authority", "NULL");
                                            G.editor.apply();

                                        } catch (JSONException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            Log.e("kk error", "error :" + ex.toString());
                            MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور!لطفا اینترنت را بررسی نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }
                    }
                });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Fragments shown again after hide/show do not get onResume, so the balance label is
            // refreshed here instead.
            update_current_wallet();

        }
    }

    /**
     * Builds its own formatter with the same pattern as numFormat and writes the stored balance to
     * the label.
     */
    void update_current_wallet() {
        DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
        String formatValue = decimalFormat.format(G.preferences.getLong("USER_WALLET", 0));
        current_wallet_ammount.setText(formatValue+ " تومان");
    }

}
