/*
 * Shows the receipt for a points buy or sell order and submits it to the server. onCreateView
 * reads the unit price and point count from the fragment arguments, multiplies them, and adds or
 * subtracts a percentage fee taken from G.setting. Which one depends on the global
 * G.user_selected_order_type ("1" adds the fee, any other value subtracts it). The confirm button
 * walks through nested dialogs: profile status checks for sell orders, then a wallet balance check
 * for buy orders. It then calls one of the two add_factor overloads, whose callbacks navigate to
 * the history tab on success. The amounts are kept in fields so the later click and network
 * callbacks can read them.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.utils.G;
import com.example.agahboors.utils.LoadingDialog;
import com.example.agahboors.utils.ScreensNavigator;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PointRecieptFragment extends BaseFragment {
    private TextView btn_confirm;
    private TextView cancel_request;
    Bundle bundle;
    /**
     * Read once from preferences in onCreateView and not refreshed, so both the balance check and
     * the wallet update after a buy use this value.
     */
    Long current_user_wallet;
    /**
     * Equals full_price plus the fee for order type "1" and full_price minus the fee otherwise; it
     * is read again in the wallet check and the wallet update.
     */
    Long final_price;
    Long full_price;
    DecimalFormat numFormat;
    Long point_count;
    Long price;
    TextView stepper_txt_step_one;
    TextView stepper_txt_step_two;
    private TextView txt_final_price;
    private TextView txt_note;
    private TextView txt_point_count;
    private TextView txt_point_price;
    private TextView txt_title;
    private TextView txt_wage;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_point_reciept, container, false);
        cancel_request = rootView.findViewById(R.id.fragment_points_recipt_txt_cancel_request);
        txt_title = rootView.findViewById(R.id.points_recipt_txt_title);
        txt_point_count = rootView.findViewById(R.id.points_recipt_txt_point_count);
        txt_point_price = rootView.findViewById(R.id.points_recipt_txt_point_price);
        txt_wage = rootView.findViewById(R.id.points_recipt_txt_point_wage);
        txt_final_price = rootView.findViewById(R.id.points_recipt_txt_final_price);
        txt_note = rootView.findViewById(R.id.fragment_points_recipt_txt_note);
        btn_confirm = rootView.findViewById(R.id.fragment_points_recipt_btn_confirm);
        stepper_txt_step_one = rootView.findViewById(R.id.stepper_points_txt_step_one);
        stepper_txt_step_two = rootView.findViewById(R.id.stepper_points_txt_step_two);
        stepper_txt_step_one.setBackgroundResource(R.drawable.stepper_shape_done);
        stepper_txt_step_two.setBackgroundResource(R.drawable.stepper_shape_under_going);
        // Groups digits in threes, so 1234567 prints as "1,234,567" with the default locale's
        // separator; the fee amount is not passed through it.
        numFormat = new DecimalFormat("#,###,###");
        // underline the cancel link
        cancel_request.setPaintFlags(cancel_request.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Order type "1" is the buy flow; the note view is hidden only there.
        if (G.user_selected_order_type.equals("1")) {
            txt_title.setText("خرید امتیاز باشگاه آگاه");
            txt_note.setVisibility(View.GONE);
        } else {
            txt_title.setText("فروش امتیاز باشگاه آگاه");
        }
        bundle = getArguments();
        // Both arguments must be present and numeric strings, because Long.parseLong throws on
        // null or non-numeric text and the fragment then fails to open.
        price = Long.parseLong(bundle.getString("price"));
        point_count = Long.parseLong(bundle.getString("point_count"));
        // Defaults to 0 when no wallet value has been stored, which makes any buy with a positive
        // final price fail the balance check.
        current_user_wallet = G.preferences.getLong("USER_WALLET", 0L);
        // Appends to the label text already inflated from the layout, so each new view shows the
        // label followed by the value.
        txt_point_price.setText(txt_point_price.getText().toString() + numFormat.format(price) + " ریال ");
        txt_point_count.setText(txt_point_count.getText().toString() + numFormat.format(point_count));
        // Long multiplication wraps silently on overflow, with no range check on the parsed
        // inputs.
        full_price = price * point_count;
        if (G.user_selected_order_type.equals("1")) {
            // The fee is full_price percent times the setting value, rounded to the nearest unit.
            // For example, price 5000 and count 30 give 150000; with buy_fee "1.5" that is 1500 *
            // 1.5 = 2250, so final_price is 152250. A missing or non-numeric setting makes
            // Double.parseDouble throw here.
            long fee_amount = Math.round((full_price / 100.0) * Double.parseDouble(G.setting.get("buy_fee")));
            final_price = full_price + fee_amount;
            txt_wage.setText(txt_wage.getText().toString() + fee_amount + " ریال ");
            txt_final_price.setText(txt_final_price.getText().toString() + numFormat.format(final_price) + "ریال");
        } else {
            // The same formula uses sell_fee but is subtracted. With full_price 150000 and
            // sell_fee "2" the fee is 3000 and final_price is 147000.
            long fee_amount = Math.round((full_price / 100.0) * Double.parseDouble(G.setting.get("sell_fee")));
            final_price = full_price - fee_amount;
            txt_wage.setText(txt_wage.getText().toString() + fee_amount + " ریال ");
            txt_final_price.setText(txt_final_price.getText().toString() + numFormat.format(final_price) + "ریال");
        }
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only sell orders are gated on profile status: status 3 asks the user to complete
                // the profile and status 2 says it is under review. Both dialogs open
                // EditProfileFragment, and any other status, or any buy order, goes on to the
                // confirmation dialog.
                if (G.user_selected_order_type.equals("2") && G.preferences.getInt("USER_STATUS", 0) == 3) {
                    new AlertDialog.Builder(G.curentActivity).setTitle("تکمیل پروفایل").setMessage("جهت واریز مبلغ به حساب و استفاده از تمامی امکانات لازم است پروفایل شما تکمیل گردد").setCancelable(false).setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            MainActivity.mNavController.pushFragment(new EditProfileFragment());
                        }
                    }).setNegativeButton("انصراف", null).setIcon(R.drawable.ic_wallet_fragment_wallet).show();
                } else if (G.user_selected_order_type.equals("2") && G.preferences.getInt("USER_STATUS", 0) == 2) {
                    new AlertDialog.Builder(G.curentActivity).setTitle("تکمیل پروفایل").setMessage("پروفایل شما در دست بررسی است ").setCancelable(false).setPositiveButton("مشاهده پروفایل", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            MainActivity.mNavController.pushFragment(new EditProfileFragment());
                        }
                    }).setNegativeButton("انصراف", null).setIcon(R.drawable.ic_wallet_fragment_wallet).show();
                } else {
                    new AlertDialog.Builder(G.curentActivity).setTitle("تایید رسید").setMessage("آیا تایید می نمایید ؟ ").setCancelable(false).setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The check compares the wallet against final_price / 10 with integer
                            // division. For example, final_price 152250 gives 15225, so a wallet
                            // of 15000 blocks the buy and offers to open tab 3 with the wallet
                            // item selected.
                            if (current_user_wallet < final_price / 10 && G.user_selected_order_type.equals("1")) {
                                new AlertDialog.Builder(G.curentActivity).setTitle("موجودی کیف پول کافی نمی باشد").setMessage("لطفا جهت انجام تراکنش کیف پول خود را شارژ نمایید ").setCancelable(false).setPositiveButton("شارژ کیف پول", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        MainActivity.mNavController.switchTab(3);
                                        ScreensNavigator.set_bottom_nav_current_item(R.id.nav_wallet);
                                    }
                                }).setNegativeButton("انصراف", null).setIcon(R.drawable.ic_wallet_fragment_wallet).show();
                            } else if (G.user_selected_order_type.equals("1")) {
                                // Buy orders forward the code and name passed in the arguments;
                                // other orders use the overload that sends neither.
                                add_factor(bundle.getString("user_agah_code"), bundle.getString("user_agah_name"));
                            } else {
                                add_factor();
                            }
                        }
                    }).setNegativeButton("انصراف", null).setIcon(R.drawable.ic_wallet_fragment_wallet).show();
                }
            }
        });
        cancel_request.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cancelling pops three fragments off the stack, then returns to tab 0 and selects
                // the home item so the bottom bar matches.
                MainActivity.mNavController.popFragments(3);
                MainActivity.mNavController.switchTab(0);
                ScreensNavigator.set_bottom_nav_current_item(R.id.nav_home);
            }
        });
        return rootView;
    }

    /**
     * Sends a buy order with the extra code and name fields. On success it also lowers the locally
     * stored wallet, so the next balance check sees the spent amount.
     */
    private void add_factor(String agahCode, String agahName) {
        LoadingDialog loadingDialog = new LoadingDialog(requireActivity());
        loadingDialog.showLoadingDialog();
        // The request sends the unit price and count, not the computed fee or final price, and
        // times out after 10 seconds. If the phone number is missing, the literal "NULL" is sent.
        Ion.with(G.curentActivity).load(AppConfig.URL_ADD_FACTOR).setTimeout(10000).setBodyParameter("mobile_number", G.preferences.getString("USER_PHONE", "NULL")).setBodyParameter("password", G.userPass()).setBodyParameter("order_type", G.user_selected_order_type).setBodyParameter("product_type", G.user_selected_product_type).setBodyParameter("agah_code", agahCode).setBodyParameter("agah_name", agahName).setBodyParameter("cost", price.toString()).setBodyParameter("count", point_count.toString()).asString().setCallback(new FutureCallback<String>() {
            public void onCompleted(Exception exception, String result) {
                // The dialog is dismissed before parsing so it closes whether the request
                // succeeds, fails or returns an unparsable body.
                loadingDialog.dismissDialog();
                try {
                    // When the request fails, result is null and parsing falls through to the
                    // catch block, which shows the generic connection error.
                    final JSONObject response = new JSONObject(result);
                    if (!response.getBoolean("error")) {
                        // Subtracts the same final_price / 10 used in the balance check from the
                        // snapshot taken in onCreateView and writes it asynchronously with apply.
                        G.editor.putLong("USER_WALLET", current_user_wallet - (final_price / 10));
                        G.editor.apply();
                        MDToast.makeText(G.curentActivity, response.getString("msg"), MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS).show();
                        // On success it pops three fragments, switches to tab 1 with the history
                        // item selected, and asks HistoryFragment to reload its list.
                        MainActivity.mNavController.popFragments(3);

                        MainActivity.mNavController.switchTab(1);
                        ScreensNavigator.set_bottom_nav_current_item(R.id.nav_history);
                        HistoryFragment.get_my_factor();
                    } else {
                        // The server's error message is shown through a Handler post, so the toast
                        // runs after this callback returns, on the looper of the current thread.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MDToast.makeText(G.curentActivity, response.getString("msg"), MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure here, whether a network error, malformed JSON or a missing
                    // "error" or "msg" key, ends in the same generic retry toast.
                    Log.e("kk error", "error :" + e.toString());
                    MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور ,لطفا مجدداتلاش نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                }
            }
        });
    }

    /**
     * Sell variant of the request: it omits the code and name fields and leaves the stored wallet
     * unchanged, since the wallet check only applies to buys.
     */
    private void add_factor() {
        LoadingDialog loadingDialog = new LoadingDialog(requireActivity());
        loadingDialog.showLoadingDialog();
        Ion.with(G.curentActivity).load(AppConfig.URL_ADD_FACTOR).setTimeout(10000).setBodyParameter("mobile_number", G.preferences.getString("USER_PHONE", "NULL")).setBodyParameter("password", G.userPass()).setBodyParameter("order_type", G.user_selected_order_type).setBodyParameter("product_type", G.user_selected_product_type).setBodyParameter("cost", price.toString()).setBodyParameter("count", point_count.toString()).asString().setCallback(new FutureCallback<String>() {
            public void onCompleted(Exception exception, String result) {
                loadingDialog.dismissDialog();
                try {
                    final JSONObject response = new JSONObject(result);
                    if (!response.getBoolean("error")) {
                        MDToast.makeText(G.curentActivity, response.getString("msg"), MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS).show();
                        MainActivity.mNavController.popFragments(3);

                        MainActivity.mNavController.switchTab(1);
                        ScreensNavigator.set_bottom_nav_current_item(R.id.nav_history);
                        HistoryFragment.get_my_factor();
                    } else {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MDToast.makeText(G.curentActivity, response.getString("msg"), MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("kk error", "error :" + e.toString());
                    MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور ,لطفا مجدداتلاش نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                }
            }
        });
    }
}
