/*
 * Shows the last step of a three-step flow: a receipt for buying or selling a credit package or
 * loan, with a confirm button that records the order on the server. The selection (order type,
 * product type, package id, type and month count) comes from static fields on G that earlier
 * screens must set before this view is created, such as CreditPackagesFragment setting the order
 * and product type. The price and submission date come from the fragment arguments. onCreateView
 * derives a fee from a percentage in G.setting, builds the labels, and wires a chain of dialogs
 * that ends in one of two add_factor overloads. On success, the matching overload refreshes the
 * history and home lists and moves to the history tab.
 */
package com.example.agahboors.fragments;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.utils.G;
import com.example.agahboors.utils.LoadingDialog;
import com.example.agahboors.utils.PersianNumbersToLettersConverter;
import com.example.agahboors.utils.ScreensNavigator;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditPackageAndLoanReciptFragment extends BaseFragment {

    private TextView txt_title, txt_defined_price, txt_final_price, txt_date, txt_package_type, txt_wage, txt_note;
    private String selected_package_id;
    private String selected_package_type;
    private String selected_package_date;

    DecimalFormat numFormat;
    Button btn_confirm;
    TextView stepper_txt_step_one, stepper_txt_step_two, stepper_txt_step_three;

    Bundle bundle;
    /**
     * Boxed values set once per onCreateView: full_price equals defined_price, final_price is
     * full_price plus or minus the fee, and current_user_wallet is read from preferences when the
     * view is created, so a wallet change made later is not seen until the view is rebuilt.
     */
    Long defined_price, current_user_wallet, full_price, final_price;
    PersianNumbersToLettersConverter converter;
    String submission_date;

    private TextView cancel_request;

    /***
     *  1. product type =1 (اعتبار)
     *  2. product type =2 (وام)
     *
     *  1. order type =1 (خرید)
     *  2. order type =2 (فروش)
     ***/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_credit_package_and_loan_receipt, container, false);

        cancel_request = rootView.findViewById(R.id.credit_package_and_loan_recipt_txt_cancel);
        txt_title = rootView.findViewById(R.id.credit_package_and_loan_recipt_txt_title);
        txt_package_type = rootView.findViewById(R.id.credit_package_and_loan_recipt_package_type);
        txt_date = rootView.findViewById(R.id.credit_package_and_loan_recipt_date);
        txt_defined_price = rootView.findViewById(R.id.credit_package_and_loan_recipt_package_defined_price);
        txt_wage = rootView.findViewById(R.id.credit_package_and_loan_recipt_package_wage);
        txt_final_price = rootView.findViewById(R.id.credit_package_and_loan_recipt_package_final_price);
        txt_note = rootView.findViewById(R.id.credit_package_and_loan_recipt_txt_note);
        btn_confirm = rootView.findViewById(R.id.credit_package_and_loan_recipt_btn_confirm);
        stepper_txt_step_one = rootView.findViewById(R.id.stepper_txt_step_one);
        stepper_txt_step_two = rootView.findViewById(R.id.stepper_txt_step_two);
        stepper_txt_step_three = rootView.findViewById(R.id.stepper_txt_step_three);

        // Steps one and two are drawn as finished and step three as in progress, because this
        // receipt is the third step.
        stepper_txt_step_one.setBackgroundResource(R.drawable.stepper_shape_done);
        stepper_txt_step_two.setBackgroundResource(R.drawable.stepper_shape_done);
        stepper_txt_step_three.setBackgroundResource(R.drawable.stepper_shape_under_going);

        cancel_request.setPaintFlags(cancel_request.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Groups digits by thousands, for example 1020000 becomes "1,020,000", using the default
        // locale's grouping separator.
        numFormat = new DecimalFormat("#,###,###");

        converter = new PersianNumbersToLettersConverter();

        //getting selected package detail from G
        selected_package_id = G.user_selected_package_id;
        selected_package_type = G.user_selected_package_type;
        selected_package_date = G.user_selected_date;
        // The fragment must be created with arguments holding "price" as a decimal integer string;
        // a missing or non-numeric value makes Long.parseLong throw NumberFormatException before
        // any view is returned.
        bundle = getArguments();
        defined_price = Long.parseLong(bundle.getString("price"));
        submission_date = bundle.getString("submission_date");
        current_user_wallet = G.preferences.getLong("USER_WALLET", 0);

        // Any product type other than "1" takes the loan titles, and the note stays visible only
        // for sell orders. Both type fields on G must be non-null, or equals throws.
        if (G.user_selected_product_type.equals("1")) {
            if (G.user_selected_order_type.equals("1")) {
                txt_title.setText("خرید اعتبار باشگاه آگاه");
                txt_note.setVisibility(View.GONE);
            } else {
                txt_title.setText("فروش اعتبار باشگاه آگاه");
            }
        } else {
            if (G.user_selected_order_type.equals("1")) {
                txt_title.setText("خرید وام بانک رسالت");
                txt_note.setVisibility(View.GONE);
            } else {
                txt_title.setText("فروش وام بانک رسالت");
            }
        }

        // Each label keeps the text it had in the inflated layout and has the value appended. A
        // fresh view is inflated on every call, so the values are never appended twice.
        txt_package_type.setText(txt_package_type.getText().toString() + " " + converter.getParsedString(selected_package_type));
        txt_date.setText(txt_date.getText().toString() + " " + converter.getParsedString(selected_package_date) + " ماه ");
        // The defined price is appended as a raw number without numFormat grouping, unlike the
        // final price below.
        txt_defined_price.setText(txt_defined_price.getText().toString() + " " + defined_price + " تومان ");

        full_price = defined_price;

        // The fee percentage comes from the "buy_fee" or "sell_fee" setting, depending on the
        // order type; the wage label text is replaced first and then extended.
        if (G.user_selected_order_type.equals("1")) {
            txt_wage.setText("کارمزد خرید : ");
            // Dividing by 100.0 keeps the maths in double, so a fractional percentage works. For
            // example, a price of 1,000,000 with buy_fee "2" gives 20,000, and with "1.5" gives
            // 15,000.
            long fee_amount = Math.round(full_price / 100.0 * Double.parseDouble(G.setting.get("buy_fee")));


            // The buyer pays the price plus the fee, for example 1,000,000 + 20,000 = 1,020,000.
            // The wallet check on confirm compares against this value.
            final_price = full_price + fee_amount;

            txt_wage.setText(txt_wage.getText().toString() + fee_amount + " تومان ");
            txt_final_price.setText(txt_final_price.getText().toString() + numFormat.format(final_price) + " تومان ");

        } else {
            long fee_amount = Math.round(full_price / 100.0 * Double.parseDouble(G.setting.get("sell_fee")));

            // The seller receives the price minus the fee, for example 1,000,000 with sell_fee "2"
            // gives 980,000.
            final_price = full_price - fee_amount;

            txt_wage.setText(txt_wage.getText().toString() + fee_amount + " تومان ");
            txt_final_price.setText(txt_final_price.getText().toString() + numFormat.format(final_price) + " تومان ");
        }

        /***
         *
         * *** اگه موجودی کیف پولش کافی نیست و نوع سفارش خرید هست کاربر رو انتقال به کیف پول میده
         * *** اگه موجودی کیف پولش کافی هست و نوع سفارش خرید هست مستقیم ثبت فاکتور رو انجام میده
         * *** اگه نوع سفارش فروش هست بدون در نظر گرفتن موجودی کیف پول اقدام به ثبت فاکتور میکنه
         *
         ***/

        btn_confirm.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {

                                               // Only sell orders are gated on USER_STATUS. Status
                                               // 3 and status 2 each show a dialog that offers
                                               // EditProfileFragment instead of submitting, and a
                                               // missing status reads as 0 and falls through to the
                                               // confirmation.
                                               if (G.user_selected_order_type.equals("2") && G.preferences.getInt("USER_STATUS", 0) == 3) {
                                                   new AlertDialog.Builder(G.curentActivity)
                                                           .setTitle("تکمیل پروفایل")
                                                           .setMessage("جهت واریز مبلغ به حساب و استفاده از تمامی امکانات لازم است پروفایل شما تکمیل گردد")
                                                           .setCancelable(false)
                                                           .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                                                               public void onClick(DialogInterface dialog, int which) {
                                                                   MainActivity.mNavController.pushFragment(new EditProfileFragment());
                                                               }
                                                           })
                                                           .setNegativeButton("انصراف", null).setIcon(R.drawable.ic_wallet_fragment_wallet)
                                                           .show();
                                               } else if (G.user_selected_order_type.equals("2") && G.preferences.getInt("USER_STATUS", 0) == 2) {
                                                   new AlertDialog.Builder(G.curentActivity)
                                                           .setTitle("تکمیل پروفایل")
                                                           .setMessage("پروفایل شما در دست بررسی است ")
                                                           .setCancelable(false)
                                                           .setPositiveButton("مشاهده پروفایل", new DialogInterface.OnClickListener() {
                                                               public void onClick(DialogInterface dialog, int which) {
                                                                   MainActivity.mNavController.pushFragment(new EditProfileFragment());
                                                               }
                                                           })
                                                           .setNegativeButton("انصراف", null).setIcon(R.drawable.ic_wallet_fragment_wallet)
                                                           .show();
                                               } else {
                                                   // This branch covers every buy order and any sell
                                                   // order whose status is neither 2 nor 3. The user
                                                   // must confirm before anything is sent.
                                                   new AlertDialog.Builder(G.curentActivity)
                                                           .setTitle("تایید رسید")
                                                           .setMessage("آیا تایید می نمایید ؟ ")
                                                           .setCancelable(false)
                                                           .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                                                               public void onClick(DialogInterface dialog, int which) {
                                                                   // The balance cached at view creation is compared
                                                                   // with final_price, fee included. For example, a
                                                                   // wallet of 1,000,000 against a final price of
                                                                   // 1,020,000 shows the dialog below instead of
                                                                   // submitting.
                                                                   if (current_user_wallet < final_price && G.user_selected_order_type.equals("1")) {
                                                                       new AlertDialog.Builder(G.curentActivity)
                                                                               .setTitle("موجودی کیف پول کافی نمی باشد")
                                                                               .setMessage("لطفا جهت انجام تراکنش کیف پول خود را شارژ نمایید ")
                                                                               .setCancelable(false)
                                                                               .setPositiveButton("شارژ کیف پول", new DialogInterface.OnClickListener() {
                                                                                   public void onClick(DialogInterface dialog, int which) {
                                                                                       // The positive button's text asks to charge the
                                                                                       // wallet, and it switches to tab index 3 without
                                                                                       // submitting anything.
                                                                                       MainActivity.mNavController.switchTab(3);
                                                                                   }
                                                                               })
                                                                               .setNegativeButton("انصراف", null).setIcon(R.drawable.ic_wallet_fragment_wallet)
                                                                               .show();

                                                                   } else {
                                                                       // Buy orders pass the agah code and name from the
                                                                       // arguments. Sell orders use the overload that sends
                                                                       // neither and does not touch the stored wallet.
                                                                       if (G.user_selected_order_type.equals("1")) {
                                                                           add_factor(bundle.getString("user_agah_code"), bundle.getString("user_agah_name"));
                                                                       } else {
                                                                           add_factor();
                                                                       }
                                                                   }
                                                               }
                                                           })
                                                           .setNegativeButton("انصراف", null).setIcon(R.drawable.ic_wallet_fragment_wallet)
                                                           .show();
                                               }
                                           }
                                       }
        );
        // Cancelling drops three fragments from the current stack, returns to tab 0, and selects
        // the home item so the bottom bar matches the shown tab.
        cancel_request.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.mNavController.popFragments(3);
                MainActivity.mNavController.switchTab(0);
                ScreensNavigator.set_bottom_nav_current_item(R.id.nav_home);
            }
        });


        return rootView;
    }


    /***
     * ثبت فاکتور
     */
    private void add_factor(String agah_code, String agah_name) {

        // The loading dialog is shown before the request and dismissed first thing in the
        // callback, whatever the outcome.
        LoadingDialog loadingDialog = new LoadingDialog(requireActivity());
        loadingDialog.showLoadingDialog();

        // Stays empty for credit packages, so the server receives an empty account_number for
        // them.
        String account_number = "";

        // For loans, the account number comes from the arguments, and the agah_code argument is
        // replaced by the stored "USER_MELI" value ("NULL" if absent).
        if (G.user_selected_product_type.equals("2")) {
            account_number = bundle.getString("user_account_number", "");
            agah_code = G.preferences.getString("USER_MELI", "NULL");
        }

        // The request times out after 10 seconds. "price" is the original argument string, so the
        // server receives the defined price and not final_price.
        Ion.with(G.curentActivity)
                .load(AppConfig.URL_ADD_FACTOR)
                .setTimeout(10000)
                .setBodyParameter("mobile_number", G.preferences.getString("USER_PHONE", "NULL"))
                .setBodyParameter("password", G.userPass())
                .setBodyParameter("order_type", G.user_selected_order_type)
                .setBodyParameter("product_type", G.user_selected_product_type)
                .setBodyParameter("agah_code", agah_code)
                .setBodyParameter("agah_name", agah_name)
                .setBodyParameter("account_number", account_number)
                .setBodyParameter("submission_date", submission_date)
                .setBodyParameter("product_id", G.user_selected_package_id)
                .setBodyParameter("price", bundle.getString("price"))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        loadingDialog.dismissDialog();

                        try {

                            // A failed request, or a body that is not a JSON object with a boolean
                            // "error" field, throws here and ends in the generic catch below.
                            final JSONObject jo = new JSONObject(result);

                            if (!jo.getBoolean("error")) {

                                // The cached wallet is lowered by final_price locally so later
                                // screens see the charge without a refetch; for example, 1,500,000
                                // − 1,020,000 stores 480,000. apply() writes to disk
                                // asynchronously.
                                G.editor.putLong("USER_WALLET", current_user_wallet - final_price);
                                G.editor.apply();

                                String msg = jo.getString("msg");
                                MDToast mdToast = MDToast.makeText(G.curentActivity, msg, MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS);
                                mdToast.show();
                                //update Buy,sell & loan credit package factor in history fragment
                                HistoryFragment.get_my_factor();

                                //pop fragments from top of stack
                                MainActivity.mNavController.popFragments(3);

                                // After the pop, the history tab is shown and its bottom-nav item
                                // selected so the two stay in step.
                                MainActivity.mNavController.switchTab(1);
                                ScreensNavigator.set_bottom_nav_current_item(R.id.nav_history);

                                //update Buy,sell & loan credit package factor in home fragment
                                HomeFragment.get_factor(HomeFragment.get_order_type(), HomeFragment.get_product_type(), HomeFragment.get_sort_type(), HomeFragment.get_product_filter_month());

                            } else {
                                // A Handler built without arguments uses the current thread's
                                // looper, so the server's error message is toasted once this
                                // callback returns.
                                Handler mainHandler = new Handler();

                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // jo is final so this Runnable can read the server's
                                            // "msg" text; a missing "msg" is only logged.
                                            String msg = jo.getString("msg");
                                            MDToast mdToast = MDToast.makeText(G.curentActivity, msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
                                            mdToast.show();

                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                };
                                mainHandler.post(myRunnable);

                            }

                        } catch (Exception ex) {
                            // Catches parse failures and exceptions thrown while handling the
                            // success case, then shows a fixed connection-error toast.
                            Log.e("kk error", "error :" + ex.toString());
                            MDToast mdToast = MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور ,لطفا مجدداتلاش نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
                            mdToast.show();
                        }
                    }
                });

    }

    /**
     * Used for sell orders. It sends the same fields minus agah code, name and account number, and
     * on success leaves USER_WALLET unchanged, since no wallet debit applies.
     */
    private void add_factor() {

        LoadingDialog loadingDialog = new LoadingDialog(requireActivity());
        loadingDialog.showLoadingDialog();

        Ion.with(G.curentActivity)
                .load(AppConfig.URL_ADD_FACTOR)
                .setTimeout(10000)
                .setBodyParameter("mobile_number", G.preferences.getString("USER_PHONE", "NULL"))
                .setBodyParameter("password", G.userPass())
                .setBodyParameter("order_type", G.user_selected_order_type)
                .setBodyParameter("product_type", G.user_selected_product_type)
                .setBodyParameter("submission_date", submission_date)
                .setBodyParameter("product_id", G.user_selected_package_id)
                .setBodyParameter("price", bundle.getString("price"))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        loadingDialog.dismissDialog();

                        try {

                            final JSONObject jo = new JSONObject(result);

                            // Same success path as the buy overload except that the stored wallet
                            // is not changed.
                            if (!jo.getBoolean("error")) {


                                String msg = jo.getString("msg");
                                MDToast mdToast = MDToast.makeText(G.curentActivity, msg, MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS);
                                mdToast.show();
                                //update Buy,sell & loan credit package factor in history fragment
                                HistoryFragment.get_my_factor();


                                //pop fragments from top of stack
                                MainActivity.mNavController.popFragments(3);

                                MainActivity.mNavController.switchTab(1);
                                ScreensNavigator.set_bottom_nav_current_item(R.id.nav_history);

                                //update Buy,sell & loan credit package factor in home fragment
                                HomeFragment.get_factor(HomeFragment.get_order_type(), HomeFragment.get_product_type(), HomeFragment.get_sort_type(), HomeFragment.get_product_filter_month());

                            } else {
                                // The server-reported error is toasted through a Handler on the
                                // current looper, as in the buy overload.
                                Handler mainHandler = new Handler();

                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String msg = jo.getString("msg");
                                            MDToast mdToast = MDToast.makeText(G.curentActivity, msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
                                            mdToast.show();

                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                };
                                mainHandler.post(myRunnable);

                            }

                        } catch (Exception ex) {
                            // Same fixed connection-error toast as the buy overload for any
                            // failure in the callback.
                            Log.e("kk error", "error :" + ex.toString());
                            MDToast mdToast = MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور ,لطفا مجدداتلاش نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
                            mdToast.show();
                        }
                    }
                });

    }
}
