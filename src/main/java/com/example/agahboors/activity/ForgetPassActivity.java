/*
 * Collects a mobile number and asks the server to reset that account's password using two
 * requests. A number passed by the login screen pre-fills the field. The button first refreshes
 * the connection state, then requires exactly 11 characters before passing the text through
 * G.faToEn. is_user_signedup posts the number to the user-check endpoint and chains
 * do_forget_password to the reset endpoint only when the reply type is login_with_password. Other
 * replies send the user to SignupActivity or LoginActivity, and both Ion callbacks report results
 * with MDToast messages.
 */
package com.example.agahboors.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.utils.G;
import com.google.android.material.textfield.TextInputEditText;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.valdesekamdem.library.mdtoast.MDToast;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONObject;

public class ForgetPassActivity extends AppCompatActivity {


    boolean is_user_signed;
    private TextInputEditText edt_phone;
    private Button btnForgetPass;

    /**
     * Written by checkConnected as "0", "wifi" or "data", and read by the click handler straight
     * after each refresh.
     */
    private String finalNetworkStateString;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);

        edt_phone = findViewById(R.id.forget_pass_edtTxt);
        btnForgetPass = findViewById(R.id.forget_pass_btn);

        Intent get_intent = getIntent();

        if (get_intent != null) {
            if (get_intent.hasExtra("phone_form_login_screen")) {
                try {
                    // A missing or empty extra leaves the field blank for manual entry.
                    String phone = get_intent.getExtras().getString("phone_form_login_screen", "");

                    if (!phone.equals(""))
                        edt_phone.setText(phone);

                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            }
        }

        btnForgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // checkConnected must run first, because finalNetworkStateString is null until it
                // does and length() below would throw.
                ForgetPassActivity.this.checkConnected();

                // A length above 2 separates "wifi" and "data" from "0". For example, stateCode 2
                // gives "data", length 4, and the request proceeds.
                if (ForgetPassActivity.this.finalNetworkStateString.length() > 2) {
                    // The check counts characters as typed, before digit conversion, so a number
                    // such as 09123456789 passes while 10 or 12 characters show the warning.
                    if (edt_phone.length() == 11) {

                        String phone = G.faToEn(edt_phone.getText().toString());

                        is_user_signedup(phone);
                    }

                    else {
                        MDToast.makeText(ForgetPassActivity.this, "لطفا شماره موبایل خود را به طور صحیح وارد نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                    }
                } else {
                    MDToast.makeText(ForgetPassActivity.this, "لطفا اتصال اینترنت را بررسی نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                }
            }
        });
    }

    private boolean is_user_signedup(final String phone_number) {


        // The editor is taken up front so the callback can store the number if the user turns out
        // not to exist.
        final SharedPreferences.Editor editor = G.preferences.edit();

        Ion.with(this)
                .load(AppConfig.URL_check_user_signedup)

                .setBodyParameter("mobile_number", phone_number)
                .asString()
                .setCallback(new FutureCallback<String>() {

                    @Override
                    public void onCompleted(Exception e, String result) {

                        try {

                            // A parse failure or a missing key lands in the catch, which shows
                            // a connection error.
                            JSONObject jsonObject = new JSONObject(result);
                            boolean error = jsonObject.getBoolean("error");

                            if (!error) {

                                String messageReceived = jsonObject.getString("msg");
                                String type = jsonObject.getString("type");


                                // user exists

                                if (type.equals("login_with_password")) {

                                    // Only this reply type counts as an existing account; any
                                    // other type with error false is treated as an unknown user.
                                    is_user_signed = true;
                                    do_forget_password(phone_number);

                                } else {

                                    // user not found
                                    // move to sign-up screen

                                    editor.putString("USER_PHONE", phone_number).apply();
                                    // The number was saved with apply, which writes in the
                                    // background, before the sign-up screen opens and this one
                                    // finishes.
                                    MDToast.makeText(ForgetPassActivity.this, "کاربر یافت نشد,لطفا ثبت نام کنید", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                                    is_user_signed = false;
                                    Intent intent = new Intent(ForgetPassActivity.this, SignupActivity.class);
                                    startActivity(intent);
                                    finish();
                                }


                            } else {

                                // An error reply logs its type and msg and sends the user to the
                                // login screen instead of resetting anything.
                                Log.i("LoginErrorType", jsonObject.getString("type"));
                                Log.i("LoginErrorType", jsonObject.getString("msg"));

                                Intent intent = new Intent(ForgetPassActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }


                        } catch (Exception ex) {

                            Log.e("kk error", "error :" + ex.toString());
                            MDToast.makeText(ForgetPassActivity.this, "خطا در اتصال با سرور", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }
                    }
                });

        return is_user_signed;
    }

    /**
     * Runs only after the user check confirms an account; the server's msg is shown as a success
     * or error toast depending on the error flag.
     */
    private void do_forget_password(String phone_number) {

        Ion.with(this)
                .load(AppConfig.URL_FORGET_PASS)
                .setBodyParameter("mobile_number", phone_number)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        try {

                            JSONObject jsonObject = new JSONObject(result);
                            boolean error = jsonObject.getBoolean("error");
                            // msg is read before the branch, so a reply lacking it falls into the
                            // catch even when error is false.
                            String messageReceived = jsonObject.getString("msg");

                            if (!error) {

                                MDToast.makeText(ForgetPassActivity.this, messageReceived, MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS).show();
                                // On success the screen closes as a back press would, returning to
                                // the screen beneath it.
                                onBackPressed();

                            } else {

                                MDToast.makeText(ForgetPassActivity.this, messageReceived, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                            }


                        } catch (Exception ex) {

                            MDToast.makeText(ForgetPassActivity.this, "خطا در ارسال کد تایید", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }
                    }
                });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors act on views this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void checkConnected() {

        int stateCode = readNetworkStatus();
        String finalNetworkStateString = "0";


        switch (stateCode) {

            case 0:
                finalNetworkStateString = "0";
                break;
            case 1:
                finalNetworkStateString = "wifi";
                break;
            case 2:
                finalNetworkStateString = "data";
                break;
        }

        this.finalNetworkStateString = finalNetworkStateString;


    }

    /**
     * Returns 1 for Wi-Fi, 2 for mobile data and 0 otherwise, including connected networks of any
     * other type. A network still connecting but not yet connected also yields 1, which
     * checkConnected reports as "wifi".
     */
    private int readNetworkStatus() {
        int stateCode = 0;

        try {

            final ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();

            boolean isConnected = activeNetworkInfo.isConnected();
            boolean isConnecting = activeNetworkInfo.isConnectedOrConnecting();

            if (isConnected) {

                int activeNetworkInfoType = activeNetworkInfo.getType();

                if (activeNetworkInfoType == ConnectivityManager.TYPE_WIFI) {

                    stateCode = 1;

                } else if (activeNetworkInfoType == ConnectivityManager.TYPE_MOBILE) {

                    stateCode = 2;

                }
            } else {

                stateCode = isConnecting ? 1 : 0;

            }

        } catch (Exception exception) {
            // no active network: treated as disconnected
        }

        return stateCode;
    }
}
