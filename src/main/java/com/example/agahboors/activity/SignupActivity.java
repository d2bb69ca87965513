/*
 * Registers a new user. On creation it asks the server to send a verification code to the phone
 * stored under USER_PHONE, then wires the two info dialogs and the signup button. A button press
 * first refreshes finalNetworkStateString through checkConnected and readNetworkStatus. Only when
 * that string is "wifi" or "data" are the form values read and passed to signupCustomer.
 * signupCustomer validates them, posts them with Ion, and on success writes the returned user
 * record to shared preferences, then opens MainActivity and finishes.
 */
package com.example.agahboors.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.utils.G;
import com.google.android.material.textfield.TextInputEditText;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {

    private TextInputEditText edt_pass;
    private Button btnsignup;
    private TextInputEditText edt_agah_code_digit, edt_agah_code_text;
    private TextInputEditText edt_verfication_code;
    TextView txt_wanna_enter;
    /**
     * Written only by checkConnected and holds "wifi", "data" or "0". It stays null until the
     * first button press calls checkConnected.
     */
    private String finalNetworkStateString;
    /**
     * The OtpView's text is the invite code, which signupCustomer checks for eight letters or
     * digits when no agah code is entered.
     */
    private OtpView edt_invite_code;

    /**
     * Matches a local part of letters, digits and the listed punctuation, then an @, then
     * dot-separated labels of letters, digits and hyphens.
     */
    private final static String EMAIL_PATTERN = "^[a-zA-Z0-9#_~!$&'()*+,;=:.\"(),:;<>@\\[\\]\\\\]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // When USER_PHONE is missing, the literal string "NULL" is sent as the number.
        sendVerficationCode(G.preferences.getString("USER_PHONE", "NULL"));
        //initial ui elemnts
        txt_wanna_enter = findViewById(R.id.signup_txt_wanna_enter);
        edt_verfication_code = findViewById(R.id.signup_verfication_code_edtTxt);
        edt_invite_code = findViewById(R.id.signup_invite_code_edtTxt);
        edt_pass = findViewById(R.id.signup_password_edtText);
        btnsignup = findViewById(R.id.signup_btn_signup);
        edt_agah_code_digit = findViewById(R.id.signup_agah_code_edt_digit);
        edt_agah_code_text = findViewById(R.id.signup_agah_code_edt_text);
        img_info_agah_code = findViewById(R.id.signup_img_info_agah_code);
        img_info_referral = findViewById(R.id.signup_img_info_referral);
        img_info_agah_code.setOnClickListener(new View.OnClickListener() {
            String link1 = "<a href=\"https://www.member-portal.example\">www.member-portal.example</a>";
            String messasge = "" +
                    "برای بدست اوردن کد باشگاه خود وارد لینک " + link1+" شده و پس از وارد کردن کد بورس و رمز خود، بالا سمت چپ در پرانتز کد باشگاه نوشته شده است.مثال  AF7898";
            // Html.fromHtml turns the anchor into a link span inside the message. The span is
            // built once, when the listener object is created.
            Spanned myMessage = Html.fromHtml(messasge);

            @Override
            public void onClick(View view) {
                // The message TextView exists only after show(). requireNonNull throws if the
                // dialog has no android.R.id.message view.
                TextView message = (TextView) Objects.requireNonNull(new AlertDialog.Builder(SignupActivity.this)
                        .setTitle("نحوه وارد کردن کد باشگاه : ")
                        .setMessage(myMessage)
                        .setCancelable(true)
                        .show()
                        .findViewById(android.R.id.message));
                // Without LinkMovementMethod the link would be drawn but tapping it would do
                // nothing.
                message.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
        img_info_referral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(SignupActivity.this)
                        .setTitle("درآمد به کمک تشکیل زیر مجموعه تا دو سطح : ")
                        .setMessage("جهت تکمیل این قسمت شناسه دعوت کننده اپلیکیشن می بایست شامل ۸ کاراکتر انگلیسی و یا عددی باشد ")
                        .setCancelable(true)
                        .show();
            }
        });

        // The completion callback is empty, so the invite code is only read when the signup button
        // is pressed.
        edt_invite_code.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {

            }
        });
        btnsignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                checkConnected();
                // "wifi" and "data" are four characters long and "0" is one, so length > 2 passes
                // only for a connected Wi-Fi or mobile network.
                if(finalNetworkStateString.length()>2){
                    String str_code =edt_verfication_code.getText().toString();
                    String str_pass = edt_pass.getText().toString();
                    String str_invite_code = edt_invite_code.getText().toString();
                    // The phone comes from preferences rather than a view, so it is the same
                    // number the code was sent to in onCreate.
                    String str_phone = G.preferences.getString("USER_PHONE", "NULL");
                    String str_agah_code_txt =edt_agah_code_text.getText().toString();
                    String str_agah_code_digit =edt_agah_code_digit.getText().toString();

                    signupCustomer(str_phone, str_code, str_pass,str_invite_code,str_agah_code_txt,str_agah_code_digit);
                }else {
                    MDToast.makeText(SignupActivity.this, "عدم ارتباط,لطفا اتصال اینترنت را بررسی نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();

                }





            }
        });


    }

    /**
     * These two views are assigned in onCreate before their click listeners are set.
     */
    ImageView img_info_agah_code,img_info_referral;
    private void sendVerficationCode(String str_user_phone) {
        Log.i("kk","phone number is:"+str_user_phone);
        // Posts mobile_number as a form field and reads the reply as a string. The Exception
        // argument is not checked, so a failed request shows up as a parse failure in the catch
        // below.
        Ion.with(SignupActivity.this)
                .load(AppConfig.URL_SEND_VERFICATION_CODE)
                .setBodyParameter("mobile_number",str_user_phone)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        try {
                            JSONObject resultObj=new JSONObject(result);
                            boolean error = resultObj.getBoolean("error");

                            if (error==false){

                                // On success nothing visible happens, because the posted Runnable
                                // has an empty body.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                }, 2000);

                            }else {
                                // On failure the server's msg text is shown unchanged.
                                String msg = resultObj.getString("msg");
                                MDToast.makeText(SignupActivity.this,msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                            }

                        }catch (Exception ex){
                            Log.e("kk error","error :"+ex.toString());
                            MDToast.makeText(SignupActivity.this, "خطا در ارسال کد تایید", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();

                        }


                    }
                });

    }


    /**
     * Shows a toast and returns false at the first failing rule: a password shorter than 3
     * characters, or a non-empty invite code shorter than 3. For example "ab" fails and "abc"
     * passes. Phone and code are not examined.
     */
    private boolean vrifyFields(String str_phone, String str_code, String str_pass, String str_invite_code) {
        if (str_pass.isEmpty()||str_pass.length()<3){
            MDToast.makeText(this, "رمز عبور باید حداقل ۴ کاراکتر باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
            return false;
        }

        if(str_invite_code.length()!=0 && str_invite_code.length()<3) {
            MDToast.makeText(this, "کد معرف باید حداقل ۴ رقم باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
            return false;

        }

        return true;
    }


    private void signupCustomer(String str_phone, String str_code, String pass,String str_invite_code,String agah_code_txt,String agah_code_digit) {
        // Whitespace is removed only in the copy that is sent. Validation uses the raw value, so
        // "AB12 CD34" (nine characters) is rejected before the trimmed form matters.
        String str_invite_code_trimmed = str_invite_code.replaceAll("\\s+","").trim();

        // The editor is captured by the callback below. Its changes persist only when apply runs
        // on the success path.
        SharedPreferences.Editor editorshared = G.preferences.edit();

        // A password shorter than 3 characters stops the signup before any request is made.
        if (pass.isEmpty()||pass.length()<3){
            MDToast.makeText(this, "رمز عبور باید حداقل ۴ کاراکتر باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
            return;
        }

        // If either agah field has text, only the agah code is validated; otherwise only the
        // invite code is.
        if (agah_code_digit.isEmpty()&&agah_code_txt.isEmpty()){
            // the invite code is only validated when no agah code was entered
            if(str_invite_code.length()!=0&&(str_invite_code.length()!=8||!str_invite_code.matches("^[a-zA-Z0-9]*$")||G.is_textPersian(str_invite_code))) {
                MDToast.makeText(this, "شناسه دعوت کننده باید شامل ۸ کاراکتر (شامل عدد و حروف انگلیسی) باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                Log.i("SignUpActivity","invite code lenght is :"+str_invite_code.length());
                return;

            }
        }else {
            // The digit part must be exactly four characters 0-9. "7898" passes; "789" or "78a8"
            // returns.
            if(agah_code_digit.length()!=4||!agah_code_digit.matches("[0-9]+")){
                MDToast.makeText(this, " بخش عددی کد باشگاه آگاه باید ۴ رقم باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                return;
            }
            // The letter part must be exactly two ASCII letters such as "AF". Because both checks
            // run once either field is filled, a lone "AF" still fails the digit check.
            if(agah_code_txt.length()!=2||!agah_code_txt.matches("[a-zA-Z]+")){
                MDToast.makeText(this, "بخش حروفی کد باشگاه آگاه باید ۲ حرف انگلیسی باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                return;
            }

        }



        // Sends five form fields. agah_code is the letters followed by the digits, so "AF" and
        // "7898" give "AF7898", and two blank fields give an empty string.
        Ion.with(SignupActivity.this)
                .load(AppConfig.URL_signup)
                .setBodyParameter("mobile_number",str_phone)
                .setBodyParameter("password",pass)
                .setBodyParameter("code",str_code)
                .setBodyParameter("invite_code",str_invite_code_trimmed)
                .setBodyParameter("agah_code",agah_code_txt+agah_code_digit)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        try {
                            JSONObject resultObj=new JSONObject(result);
                            boolean error = resultObj.getBoolean("error");

                            if (error==false){
                                // Only the first element of the user array is used. A missing key
                                // throws a JSONException into the catch before apply, so none of
                                // the puts above it are persisted.
                                JSONArray jsonArray=resultObj.getJSONArray("user");
                                JSONObject jsonObject=jsonArray.getJSONObject(0);
                                Log.i("LoginResult 1","status "+jsonObject.getInt("status"));
                                editorshared.putString("USER_PHONE",jsonObject.getString("mobile_number"));
                                editorshared.putLong("USER_WALLET",jsonObject.getLong("wallet"));

                                // The profile fields are set to the literal "NULL", which replaces
                                // any stored values once apply runs.
                                editorshared.putString("USER_FULL_NAME","NULL");
                                editorshared.putString("USER_ACCOUNT_NUMBER","NULL");
                                editorshared.putString("USER_CARD_NUMBER","NULL");
                                editorshared.putString("USER_SHABA_NUMBER","NULL");
                                editorshared.putString("USER_BANK_NAME","NULL");
                                editorshared.putString("USER_MELI","NULL");


                                editorshared.putString("USER_INVITE_CODE",jsonObject.getString("invite_code"));
                                editorshared.putString("USER_AGAH_CODE","null");

                                editorshared.putInt("USER_STATUS",jsonObject.getInt("status"));
                                // The password goes to G.putUserPass with this same editor before
                                // apply is called.
                                G.putUserPass(editorshared, pass);
                                editorshared.putString("USER_INVITED_USER",jsonObject.getString("invited_user"));
                                editorshared.putString("USER_ACCEPTED_INVITED_USER",jsonObject.getString("accepted_invited_user"));
                                editorshared.putInt("IS_INVITED",jsonObject.getInt("is_invited"));
                                editorshared.putString("IS_FREE_FEE",jsonObject.getString("is_free_fee"));
                                // apply updates the in-memory preferences at once and writes to
                                // disk in the background, so MainActivity can read the new values
                                // straight away.
                                editorshared.apply();
                                // Only the exact string "1" zeroes buy_fee and sell_fee in
                                // G.setting. Any other value leaves both fees as they were.
                                if(jsonObject.getString("is_free_fee").equals("1")){
                                    G.setting.put("buy_fee","0");
                                    G.setting.put("sell_fee","0");
                                }

                                MDToast.makeText(SignupActivity.this, "ثبت نام با موفقیت انجام شد (:", MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS).show();
                                // Intent is used to switch from one activity to another.
                                Intent intent_singup_to_home
                                        = new Intent(SignupActivity.this,
                                        MainActivity.class);

                                // started second Activity.

                                startActivity(intent_singup_to_home);
                                // Finishing removes signup from the back stack, so Back from
                                // MainActivity does not return here.
                                finish();

                            }else {
                                String msg = resultObj.getString("msg");
                                // The match is case-sensitive. A msg containing "permission
                                // Denied" is replaced by a fixed toast about a wrong SMS
                                // verification code; any other msg is shown verbatim.
                                if (msg.contains("permission Denied")){
                                    MDToast.makeText(SignupActivity.this,"کد تایید پیامکی اشتباه است", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();

                                }else {
                                    MDToast.makeText(SignupActivity.this,msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();

                                }
                            }

                        }catch (Exception ex){
                            // Parse errors, missing keys and failed requests all end in the same
                            // connection-error toast.
                            Log.e("ION error","error :"+ex.toString());
                            MDToast.makeText(SignupActivity.this, "خطا در اتصال با سرور", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }


                    }
                });


    }

    /**
     * The result is stored in finalNetworkStateString instead of being returned, so the caller
     * reads that field right after this call.
     */
    private void checkConnected() {

        String networkStateString;


        int networkState = readNetworkStatus();
        switch (networkState) {
            case 1:
                networkStateString="wifi";
                break;
            case 2:
                networkStateString="data";
                break;
            default:
                networkStateString = "0";
                break;
        }


        finalNetworkStateString=networkStateString;


    }


    /**
     * Returns 1 for a connected Wi-Fi network and 2 for a connected mobile network. It also
     * returns 1 for a network of any type that is still connecting. A connected network of another
     * type falls through to 0.
     */
    private int readNetworkStatus() {
        try {
            final ConnectivityManager connManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no active network. The resulting
            // exception is swallowed by the empty catch, which gives 0.
            boolean connected = activeNetwork.isConnected();
            boolean connectedOrConnecting = activeNetwork.isConnectedOrConnecting();
            if (connected) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 1;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {

                    return 2;
                }
            } else if (connectedOrConnecting) {
                return 1;
            }
        }catch (Exception ex){

        }
        return 0;
    }


    /**
     * Joins the letter field and then the digit field in the same order as the agah_code request
     * field, without validating either.
     */
    String get_agah_code_from_view(){
        StringBuilder str_agah = new StringBuilder();
        str_agah.append(edt_agah_code_text.getText().toString()).append(edt_agah_code_digit.getText().toString());
        return str_agah.toString();
    }

}
