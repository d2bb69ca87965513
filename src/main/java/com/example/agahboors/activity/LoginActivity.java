/*
 * Drives the phone-and-password sign-in screen. A login tap first checks connectivity through
 * readNetworkStatus and checkConnected, validates the phone, then asks the server whether the
 * number is registered. The is_user_signed flag carries that answer from one tap to the next, so
 * the first tap only reveals the password field and a later tap sends the credentials to
 * loginCustomer. A successful login copies the returned user record into G.preferences, while an
 * unregistered number goes to SignupActivity. The forgot-password link sends the typed phone to
 * ForgetPassActivity.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.utils.G;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mukesh.OtpView;
import com.valdesekamdem.library.mdtoast.MDToast;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private TextInputEditText edt_pass;
    private OtpView edt_phone;
    private TextInputLayout edt_pass_layout;
    private Button btnLogin;
    TextView txt_forget_pass;

    /**
     * Starts false and is only changed inside the async callback of is_user_signedup, so it
     * reflects the server's answer to the previous check, not the current one.
     */
    boolean is_user_signed;
    private String finalNetworkStateString;

    /**
     * Binds the views and installs the two click listeners; no network work happens until the user
     * taps.
     */
    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_login);

        edt_pass = findViewById(R.id.etPasswrord);
        edt_phone = findViewById(R.id.login_phone_edtTxt);
        edt_pass_layout = findViewById(R.id.etPasswordLrayout);
        btnLogin = findViewById(R.id.login_btn_login);
        txt_forget_pass = findViewById(R.id.login_txt_forget_pass);
        txt_forget_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires exactly 11 characters and, after G.faToEn, a leading "09"; either
                // failure shows a warning toast and stays on this screen.
                if (edt_phone.length() != 11) {
                    MDToast.makeText(LoginActivity.this, " شماره موبایل را به طور کامل و صحیح وارد کنید", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                } else if (!G.faToEn(edt_phone.getText().toString()).startsWith("09")) {
                    MDToast.makeText(LoginActivity.this, "شماره موبایل باید با ۰۹ آغاز گردد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                } else {
                    // The phone is passed on exactly as typed, without the G.faToEn conversion
                    // used in the check above.
                    String phone_form_login_screen = edt_phone.getText().toString();
                    Bundle bundle = new Bundle();
                    bundle.putString("phone_form_login_screen", phone_form_login_screen);
                    Intent start_forget_pass_activity = new Intent(LoginActivity.this, ForgetPassActivity.class);
                    start_forget_pass_activity.putExtras(bundle);
                    LoginActivity.this.startActivity(start_forget_pass_activity);
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must run before the length test below, because it is what sets
                // finalNetworkStateString for this tap.
                checkConnected();
                // checkConnected stores "wifi" or "data" when a network is up and "0" otherwise,
                // so a length above 2 means connected; for example "data" has length 4 and passes,
                // while "0" has length 1 and shows the connection toast.
                if (finalNetworkStateString.length() > 2) {
                    if (edt_phone.length() == 11) {
                        if (G.faToEn(edt_phone.getText().toString()).startsWith("09")) {
                            String phone = edt_phone.getText().toString();
                            phone = G.faToEn(phone);
                            // On the first tap is_user_signed is still false, so nothing more
                            // happens here while the request runs; if the server answers
                            // login_with_password, the callback sets the flag and shows the
                            // password field, and the next tap gets true and reaches the password
                            // check.
                            if (is_user_signedup(phone)) {
                                // A length above 3 means at least four characters; the password
                                // goes through G.faToEn just like the phone before it is sent.
                                if (edt_pass.length() > 3) {

                                    String pass = edt_pass.getText().toString();
                                    pass = G.faToEn(pass);

                                    loginCustomer(phone, pass);

                                } else {
                                    MDToast.makeText(LoginActivity.this, "رمز عبور باید حداقل ۴ کاراکتر باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                                }
                            }
                        } else {
                            MDToast.makeText(LoginActivity.this, "شماره موبایل باید با ۰۹ آغاز گردد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();

                        }
                    } else if (edt_phone.length() != 11) {
                        MDToast.makeText(LoginActivity.this, "لطفا شماره موبایل خود را به طور صحیح وارد نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                    } else if (!edt_phone.getText().toString().startsWith("09")) {
                        MDToast.makeText(LoginActivity.this, "شماره موبایل باید با ۰۹ آغاز گردد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                    } else if (edt_pass.length() <= 3) {
                        MDToast.makeText(LoginActivity.this, "رمز عبور باید حداقل ۴ کاراکتر باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                    }
                } else {
                    MDToast.makeText(LoginActivity.this, "لطفا اتصال اینترنت را بررسی نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                }

            }
        });

    }

    /**
     * Turns the numeric status into a label: 1 gives "wifi", 2 gives "data", and anything else
     * keeps "0".
     */
    private void checkConnected() {
        String networkStateString = "0";
        int networkState = readNetworkStatus();
        switch (networkState) {
            case 1:
                networkStateString = "wifi";
                break;
            case 2:
                networkStateString = "data";
                break;
            default:
                break;
        }

        finalNetworkStateString = networkStateString;
    }

    /**
     * Returns 1 for a connected Wi-Fi network or one still connecting, 2 for a connected mobile
     * network, and 0 otherwise.
     */
    private int readNetworkStatus() {
        int netWorkStatus = 0;
        try {
            final ConnectivityManager conn = (ConnectivityManager)
                    getApplicationContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork =
                    conn != null ? conn.getActiveNetworkInfo() : null;
            if (activeNetwork != null) {
                if (activeNetwork.isConnected()) {
                    final int networkType = activeNetwork.getType();
                    switch (networkType) {
                        case ConnectivityManager.TYPE_WIFI:
                            netWorkStatus = 1;
                            break;
                        // Any other connected type matches neither case, so netWorkStatus stays 0
                        // and the screen treats it as offline.
                        case ConnectivityManager.TYPE_MOBILE:
                            return 2;
                    }
                } else if (activeNetwork.isConnectedOrConnecting()) {
                    netWorkStatus = 1;
                }
            }
        } catch (Exception e) {
            netWorkStatus = 0;
        }

        return netWorkStatus;
    }

    // Returns the value set by an earlier check; this request updates it asynchronously.
    private boolean is_user_signedup(String phone) {
        // The editor is created before the request so the callback can record the phone if the
        // server routes the user to sign-up.
        SharedPreferences.Editor editor = G.preferences.edit();

        Ion.with(LoginActivity.this)
                .load(AppConfig.URL_check_user_signedup)
                .setBodyParameter("mobile_number", phone)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Parse errors, missing keys and a failed request that leaves result
                        // unusable all end in the catch below, which shows a generic server-error
                        // toast.
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean error = jsonObject.getBoolean("error");
                            if (!error) {
                                String msg = jsonObject.getString("msg");
                                String LoginErrorType = jsonObject.getString("type");
                                // Any type other than login_with_password is treated as an
                                // unregistered number, even though error was false.
                                if (LoginErrorType.equals("login_with_password")) {
                                    btnLogin.setText("ورود");
                                    edt_pass_layout.setVisibility(View.VISIBLE);
                                    is_user_signed = true;
                                } else {
                                    // Saves the number under USER_PHONE before this screen closes,
                                    // so it is there when SignupActivity opens.
                                    editor.putString("USER_PHONE", phone).apply();
                                    is_user_signed = false;
                                    Intent signup = new Intent(LoginActivity.this, SignupActivity.class);
                                    LoginActivity.this.startActivity(signup);
                                    LoginActivity.this.finish();
                                }

                            } else {

                                String msg = jsonObject.getString("msg");
                                final MDToast mdToast = MDToast.makeText(LoginActivity.this, msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
                                Log.i("LoginErrorType", jsonObject.getString("type"));
                                Log.i("LoginErrorType", jsonObject.getString("msg"));
                                // On a server-reported error the activity shows the message, then
                                // starts a fresh LoginActivity and finishes this one, which clears
                                // the entered values and resets is_user_signed.
                                Intent refresh_login = new Intent(LoginActivity.this, LoginActivity.class);
                                mdToast.show();
                                LoginActivity.this.startActivity(refresh_login);
                                LoginActivity.this.finish();
                            }
                        } catch (Exception e1) {
                            Log.e("kk error", "error :" + e1.toString());
                            MDToast.makeText(LoginActivity.this, "خطا در اتصال با سرور", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }

                    }
                });
        return is_user_signed;
    }

    /**
     * Sends the phone, password and G.token to the login URL; a success stores the user record and
     * opens MainActivity, and an error only shows the server's message.
     */
    private void loginCustomer(String phone, String pass) {
        Log.i("URL", AppConfig.URL_Login);
        SharedPreferences.Editor editor = G.preferences.edit();

        Ion.with(LoginActivity.this)
                .load(AppConfig.URL_Login)
                .setBodyParameter("mobile_number", phone)
                .setBodyParameter("password", pass)
                .setBodyParameter("pusheid", G.token)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean error = jsonObject.getBoolean("error");
                            if (!error) {
                                String msg = jsonObject.getString("msg");
                                String LoginErrorType = jsonObject.getString("type");

                                JSONArray userArray = jsonObject.getJSONArray("user");
                                // Only the first element of the "user" array is read; an empty
                                // array throws and goes to the catch.
                                JSONObject userObj = userArray.getJSONObject(0);
                                Log.i("LoginResult", "status " + userObj.getInt("status"));
                                editor.putString("USER_PHONE", userObj.getString("mobile_number"));
                                G.putUserPass(editor, pass);
                                editor.putLong("USER_WALLET", userObj.getLong("wallet"));
                                editor.putString("USER_FULL_NAME", userObj.getString("full_name"));
                                editor.putString("USER_ACCOUNT_NUMBER", userObj.getString("account_number"));
                                editor.putString("USER_CARD_NUMBER", userObj.getString("card_number"));
                                editor.putString("USER_SHABA_NUMBER", userObj.getString("shaba_number"));
                                editor.putString("USER_BANK_NAME", userObj.getString("bank_name"));
                                editor.putString("USER_MELI", userObj.getString("melli_code"));

                                editor.putString("USER_INVITE_CODE", userObj.getString("invite_code"));
                                editor.putString("USER_AGAH_CODE", userObj.getString("agah_code"));
                                editor.putInt("USER_STATUS", userObj.getInt("status"));
                                editor.putInt("IS_INVITED", userObj.getInt("is_invited"));
                                editor.putString("IS_FREE_FEE", userObj.getString("is_free_fee"));
                                editor.putString("USER_INVITED_USER", userObj.getString("invited_user"));
                                editor.putString("USER_ACCEPTED_INVITED_USER", userObj.getString("accepted_invited_user"));
                                // All the puts above are committed together here; if any getX call
                                // before this line throws, apply is never reached and none of them
                                // are saved.
                                editor.apply();
                                // A user with is_free_fee "1" has buy_fee and sell_fee set to "0"
                                // in G.setting, right after the same value was stored as
                                // IS_FREE_FEE.
                                if (userObj.getString("is_free_fee").equals("1")) {
                                    G.setting.put("buy_fee", "0");
                                    G.setting.put("sell_fee", "0");
                                }

                                MDToast.makeText(LoginActivity.this, msg, MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS).show();
                                Intent main_activity = new Intent(LoginActivity.this, MainActivity.class);
                                LoginActivity.this.startActivity(main_activity);
                                // Finishing removes the login screen from the back stack, so
                                // pressing Back in MainActivity does not return to it.
                                LoginActivity.this.finish();

                            } else {

                                String msg = jsonObject.getString("msg");
                                final MDToast mdToast = MDToast.makeText(LoginActivity.this, msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
                                mdToast.show();
                            }
                        } catch (Exception e1) {
                            Log.e("kk error", "error :" + e1.toString());
                            MDToast.makeText(LoginActivity.this, "خطا در اتصال با سرور", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }

                    }
                });
    }

    /**
     * Wraps the base context with ViewPump so the library's inflation interceptors apply to every
     * view this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
