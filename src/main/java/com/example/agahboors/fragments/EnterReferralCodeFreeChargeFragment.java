/*
 * Collects a club code (a two-letter part and a four-digit part) and a Persian full name, checks
 * them when the confirm button is pressed, and posts them with the stored phone number and
 * password to the charge endpoint. The click listener set in onCreateView runs its checks in a
 * fixed order and shows a warning toast for the first one that fails. Only when every check passes
 * does it call send_charge_message. The JSON reply's error flag chooses between two outcomes: a
 * success toast that leaves this screen for the home tab, or an error toast carrying the server's
 * msg.
 */
package com.example.agahboors.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.utils.G;
import com.example.agahboors.utils.ScreensNavigator;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.valdesekamdem.library.mdtoast.MDToast;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterReferralCodeFreeChargeFragment extends BaseFragment {
    Button btn_confirm;
    EditText edt_agah_code_text, edt_agah_code_digit, edt_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_enter_referral_code_free_charge, container, false);
        edt_agah_code_text = root.findViewById(R.id.fragment_free_charge_agah_code_edt_text);
        edt_agah_code_digit = root.findViewById(R.id.fragment_free_charge_agah_code_edt_digit);
        edt_name = root.findViewById(R.id.fragment_free_charge_edt_name);
        btn_confirm = root.findViewById(R.id.fragment_free_charge_btn_confirm);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run top to bottom and stop at the first failure, so at most one toast
                // appears per press. The both-empty case is tested first, so a blank form gets the
                // generic prompt rather than the digit-length warning.
                if (edt_agah_code_digit.length() == 0 && edt_agah_code_text.length() == 0) {
                    MDToast.makeText(G.curentActivity, "لطفا کد باشگاه را وارد نمایید",
                            MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();

                } else if (edt_agah_code_digit.length() != 4 || !edt_agah_code_digit.getText().toString().matches("[0-9]+")) {
                    // Reached when the digit field is not exactly four characters from 0-9. For
                    // example, "123" fails on length and "12a4" fails the regex.
                    MDToast.makeText(G.curentActivity, " بخش عددی کد باشگاه آگاه باید ۴ رقم باشد",
                            MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                } else if (edt_agah_code_text.length() != 2 || !edt_agah_code_text.getText().toString().matches("[a-zA-Z]+")) {
                    // The text part must be exactly two ASCII letters: "ab" passes, while "a1" and
                    // "abc" both fail.
                    MDToast.makeText(G.curentActivity, "بخش حروفی کد باشگاه آگاه باید ۲ حرف انگلیسی باشد",
                            MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                } else if (edt_name.length() < 5) {
                    MDToast.makeText(G.curentActivity, "نام و نام خانوادگی باید حداقل ۵ حرف باشد",
                            MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                } else if (!is_textPersian(edt_name.getText().toString()) || has_text_perisan_numbers(edt_name.getText().toString())) {
                    // is_textPersian accepts the whole U+0600–U+06FF block, which also holds the
                    // Persian digits. has_text_perisan_numbers is therefore needed to reject a
                    // name that contains those digits.
                    MDToast.makeText(G.curentActivity, "لطفا نام و نام خانوادگی را فارسی وارد نمایید",
                            MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                } else {

                    // Arguments are passed letters first, matching the order in which
                    // send_charge_message joins them.
                    send_charge_message(edt_agah_code_text.getText().toString(),
                            edt_agah_code_digit.getText().toString(),
                            edt_name.getText().toString());

                }
            }
        });
        return root;

    }

    /**
     * Sends the code as the letters followed by the digits, so "AB" and "1234" become "AB1234".
     * The phone number is read from preferences, with the literal text "NULL" sent when none is
     * stored.
     */
    private void send_charge_message(String agah_code_text,
                                     String agah_code_digit,
                                     String full_name) {
        Ion.with(G.curentActivity)
                .load(AppConfig.URL_SEND_CHARGE_MESSAGE)
                .setBodyParameter("mobile_number", G.preferences.getString("USER_PHONE", "NULL"))
                .setBodyParameter("password", G.userPass())
                .setBodyParameter("agah_code", agah_code_text + agah_code_digit)
                .setBodyParameter("full_name", full_name)

                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The exception argument is not read. Any failure to parse the reply, or a
                        // missing error or msg key, lands in the catch below and shows the
                        // connection-error toast.
                        try {
                            final JSONObject jo = new JSONObject(result);
                            if (jo.getBoolean("error") == false) {
                                MDToast.makeText(G.curentActivity, jo.getString("msg"), MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS).show();
                                // On success this screen is left in three steps: the fragment is
                                // popped, the first tab is selected, and home is then marked in
                                // the bottom navigation so the bar matches the tab.
                                MainActivity.mNavController.popFragment();
                                MainActivity.mNavController.switchTab(0);
                                ScreensNavigator.set_bottom_nav_current_item(R.id.nav_home);
                            } else {
                                // jo is final so the Runnable can read msg from it. The toast is
                                // posted to the current thread's looper instead of being shown
                                // inline.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String msg = jo.getString("msg");

                                            MDToast.makeText(G.curentActivity, msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();

                                        } catch (JSONException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (Exception ee) {
                            Log.e("kk error", "error :" + ee.toString());
                            MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }
                    }
                });
    }

    /**
     * Strips all whitespace, so spaces between first and last name do not count against the name.
     * It then counts code points outside U+0600–U+06FF that are also not one of the four listed
     * letters. The name passes only when that count is zero.
     */
    private boolean is_textPersian(String input) {
        input = input.replaceAll("\\s+", "");
        int nonPersianCount = 0;
        for (int i = 0; i < Character.codePointCount(input, 0, input.length()); i++) {
            int c = input.codePointAt(i);
            if (!(c >= 0x0600 && c <= 0x06FF) && //arabic
                    c != 0xFB8A && //jeh
                    c != 0x067E && //pe
                    c != 0x0686 && //che
                    c != 0x06AF) //gaf
                nonPersianCount++;
        }
        return nonPersianCount <= 0;
    }

    /**
     * Returns true as soon as any of the ten Persian digit characters appears anywhere in input.
     * An input with none of them, including an empty one, gives false.
     */
    boolean has_text_perisan_numbers(String input) {
        String persian_numbers_list[] = {"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"};

            for (int i = 0; i < 10; i++) {
                if (input.contains(persian_numbers_list[i])){
                    return true;

                }
                }

return false;
    }
}
