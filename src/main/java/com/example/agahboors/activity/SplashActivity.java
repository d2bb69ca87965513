/*
 * Launch screen that checks connectivity, loads remote settings, then routes to an update prompt,
 * an old-package removal screen, login, or an automatic sign-in that ends in MainActivity. The
 * flow runs onCreate, then checkConnected, then waiting, which is delayed 800 ms, then
 * get_setting, and optionally checkCustomer, and each step starts the next. Stored credentials and
 * flags are read from G.preferences once, in the constructor. Settings are merged into the shared
 * G.setting map. Any network or parse failure brings back the retry button, which restarts the
 * chain from checkConnected.
 */
package com.example.agahboors.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.agahboors.BuildConfig;
import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.utils.G;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.valdesekamdem.library.mdtoast.MDToast;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    Button btn_retry;
    TextView txt_info, txt_support_text;
    SpinKitView loading;
    ImageView img_splash, splash_img_whatsapp;
    /**
     * Written by checkConnected and read later inside waiting's delayed Runnable. It holds "wifi",
     * "data" or "0".
     */
    private String finalNetworkStateString;
    String phone, pass, supportText;
    /**
     * Delay in milliseconds before waiting acts on the network state.
     */
    final int SPLASH_DISPLAY_LENGTH = 800;
    boolean isUserViewedIntro;

    /**
     * The preferences are read at construction, before onCreate, so G.preferences must already be
     * set when the system creates this activity. "NULL" is the default that later code treats as
     * "no value stored".
     */
    public SplashActivity() {
        phone = G.preferences.getString("USER_PHONE", "NULL");
        pass = G.userPass();
        supportText = G.preferences.getString("SUPPORT_TEXT", "NULL");
        isUserViewedIntro = G.preferences.getBoolean("IS_VIEWED", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loading = findViewById(R.id.welcome_spin_loading);
        btn_retry = findViewById(R.id.splash_btn_retry);
        txt_info = findViewById(R.id.splash_txt_info);
        img_splash = findViewById(R.id.img_splash);
        txt_support_text = findViewById(R.id.splash_txt_support_text);
        splash_img_whatsapp = findViewById(R.id.splash_img_whatsapp);
        // Subscribes the device to the "all" messaging topic on every launch of this screen.
        FirebaseMessaging.getInstance().subscribeToTopic("all");

        // A stored support text means an earlier settings load succeeded. Without one, the
        // WhatsApp icon is hidden until get_setting fills the text in.
        if (!supportText.equals("NULL")) {
            txt_support_text.setText(supportText);
        } else {
            splash_img_whatsapp.setVisibility(View.GONE);
        }

        checkConnected();

        // Retry puts the screen back into its loading state and reruns the whole chain, so the
        // network type is read again rather than reused.
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading.setVisibility(View.VISIBLE);
                txt_info.setVisibility(View.GONE);
                btn_retry.setVisibility(View.GONE);

                checkConnected();
            }
        });
    }

    /**
     * Copies an app-link referral code into the intent that will open the next screen. It reads
     * this activity's own launch intent, and only an ACTION_VIEW launch is considered. The "code"
     * query parameter becomes the "invite_code" extra, and that value is null if the link has no
     * such parameter.
     */
    void handle_incomming_reffereal_code(Intent intent_destination) {
        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();
        if (Intent.ACTION_VIEW.equals(appLinkAction)) {
            String refereal_code = appLinkData.getQueryParameter("code");
            intent_destination.putExtra("invite_code", refereal_code);
        }
    }

    /**
     * Turns the numeric status into a string that waiting tests by length. For example, status 2
     * gives "data" with length 4, which lets the flow continue, while 0 gives "0" with length 1,
     * which shows retry.
     */
    private void checkConnected() {
        String networkStateString;

        int networkState = readNetworkStatus();
        switch (networkState) {
            case 1:
                // WIFI
                networkStateString = "wifi";
                break;

            case 2:
                // MOBILE
                networkStateString = "data";
                break;

            default:
                networkStateString = "0";
                break;
        }
        // The result is stored in a field because waiting's Runnable reads it later and not as a
        // parameter.
        finalNetworkStateString = networkStateString;

        waiting();
    }

    /**
     * Returns 1 for Wi-Fi, 2 for mobile and 0 otherwise.
     */
    private int readNetworkStatus() {
        int status = 0;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, getActiveNetworkInfo returns null. The next line then
            // throws, and the empty catch leaves status at 0, which is the offline path.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            boolean isWifiConnected = networkInfo.isConnected();
            boolean isWifiInProgress = networkInfo.isConnectedOrConnecting();
            // A connected network of another type, such as Ethernet, maps to 0 and is treated as
            // offline.
            if (isWifiConnected) {
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        status = 1;
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        status = 2;
                        break;
                    default:
                        status = 0;
                        break;
                }
            } else if (isWifiInProgress) {
                status = 1;
            } else {
                status = 0;
            }
        } catch (Exception ignored) {

        }

        return status;
    }

    /**
     * After the display delay, an online state leads first to the old-package check and then to
     * get_setting. An offline state leaves the screen on the retry controls.
     */
    private void waiting() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only "wifi" and "data" are longer than two characters, so this test means
                // "online".
                if (finalNetworkStateString.length() > 2) {
                    if (checkOldAgahPackage()) {
                        Intent intent = new Intent(SplashActivity.this, DeleteOldPackageActivity.class);
                        startActivity(intent);
                        finish();
                        // This return skips get_setting, so no settings load happens while the old
                        // package is installed.
                        return;
                    }
                    get_setting();
                } else {
                    loading.setVisibility(View.INVISIBLE);
                    txt_info.setVisibility(View.VISIBLE);
                    btn_retry.setVisibility(View.VISIBLE);
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    /**
     * Posts the stored phone, password and G.token to the login endpoint. On success it caches the
     * user profile in preferences and animates into MainActivity. On a server-reported error it
     * wipes preferences and sends the user to LoginActivity.
     */
    private void checkCustomer(String mob, String password) {
        Log.i("push_id", "firebase token in log in" + G.token);
        final SharedPreferences.Editor editor = G.preferences.edit();
        Ion.with(SplashActivity.this).
                load(AppConfig.URL_Login).
                setBodyParameter("mobile_number", mob).
                setBodyParameter("password", password).
                setBodyParameter("pusheid", G.token).
                asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // The exception argument e is not inspected. An absent or unparseable result, or
                // any missing JSON key, throws here and is caught below, which shows the retry
                // controls.
                try {
                    JSONObject data = new JSONObject(result);
                    if (!data.getBoolean("error")) {
                        JSONArray user = data.getJSONArray("user");
                        // Only the first element of the "user" array is used.
                        JSONObject userData = user.getJSONObject(0);
                        Log.i("LoginResult", "status " + userData.getInt("status"));
                        Log.i("Login-wallet", String.valueOf(userData.getLong("wallet")));
                        Log.i("Login-wallet-preference", String.valueOf(G.preferences.getLong("USER_WALLET", 0L)));
                        //save data user in shared preference
                        editor.putString("USER_PHONE", userData.getString("mobile_number"));
                        editor.putLong("USER_WALLET", userData.getLong("wallet"));
                        editor.putString("USER_FULL_NAME", userData.getString("full_name"));
                        editor.putString("USER_ACCOUNT_NUMBER", userData.getString("account_number"));
                        editor.putString("USER_CARD_NUMBER", userData.getString("card_number"));
                        editor.putString("USER_SHABA_NUMBER", userData.getString("shaba_number"));
                        editor.putString("USER_BANK_NAME", userData.getString("bank_name"));
                        editor.putString("USER_MELI", userData.getString("melli_code"));
                        editor.putString("USER_INVITE_CODE", userData.getString("invite_code"));
                        editor.putString("USER_AGAH_CODE", userData.getString("agah_code"));
                        editor.putString("USER_INVITED_USER", userData.getString("invited_user"));
                        editor.putString("USER_ACCEPTED_INVITED_USER", userData.getString("accepted_invited_user"));
                        editor.putInt("USER_STATUS", userData.getInt("status"));
                        editor.putInt("IS_INVITED", userData.getInt("is_invited"));
                        editor.putString("IS_FREE_FEE", userData.getString("is_free_fee"));


                        // apply writes the preferences asynchronously. The values are already
                        // visible in memory to the next screen.
                        editor.apply();

                        // This overrides the buy and sell fees that get_setting just loaded into
                        // G.setting, so it depends on running after that call. For example,
                        // "is_free_fee" equal to "1" sets both fees to "0" for this session.
                        if (userData.getString("is_free_fee").equals("1")) {
                            G.setting.put("buy_fee", "0");
                            G.setting.put("sell_fee", "0");
                        }
                        loading.setVisibility(View.GONE);

                        // The logo scales to five times its size and fades out. It starts after
                        // 500 ms and runs for 1800 ms, while the screen switch is posted at 2130
                        // ms.
                        img_splash.animate().setStartDelay(500).setDuration(1800).scaleX(5).scaleY(5).alpha(0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                // The referral extra is attached only on this path into
                                // MainActivity.
                                handle_incomming_reffereal_code(intent);
                                startActivity(intent);
                                finish();
                            }
                        }, 2130);

                    } else {
                        // clear removes every key in the preferences file, including SUPPORT_TEXT
                        // and IS_VIEWED, and not just the credentials. The removal takes effect at
                        // apply below.
                        editor.clear();
                        String msg = data.getString("msg");
                        MDToast mdToast = MDToast.makeText(SplashActivity.this, msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
                        Log.i("LoginErrorType", data.getString("type"));
                        Log.i("LoginErrorType", data.getString("msg"));
                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        editor.apply();
                        mdToast.show();
                        startActivity(intent);
                        finish();
                    }

                } catch (Exception ex) {
                    Log.e("kk error", "error :" + ex.toString());
                    loading.setVisibility(View.INVISIBLE);
                    txt_info.setVisibility(View.VISIBLE);
                    btn_retry.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Loads name/value pairs into G.setting, saves the support text, then either prompts for an
     * update or routes by stored credentials. Existing keys in G.setting are overwritten and
     * others are kept.
     */
    private void get_setting() {
        Ion.with(SplashActivity.this).load(AppConfig.URL_GET_SETTING).asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (!object.getBoolean("error")) {
                        JSONArray jsonArray = object.getJSONArray("setting");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            G.setting.put(jsonObject.getString("name"), jsonObject.getString("value"));
                        }
                        // If the server sends no "support_text", this stores and shows null.
                        supportText = G.setting.get("support_text");
                        G.editor.putString("SUPPORT_TEXT", supportText);
                        G.editor.apply();
                        txt_support_text.setText(supportText);

                        // A missing "update_version_code" makes requireNonNull throw, and a
                        // non-numeric value makes parseInt throw; both lead to the retry controls.
                        // For example, server 42 against a build at 41 shows the non-cancelable
                        // update dialog.
                        if (Integer.parseInt(Objects.requireNonNull(G.setting.get("update_version_code"))) > BuildConfig.VERSION_CODE) {
                            new AlertDialog.Builder(SplashActivity.this)
                                    .setTitle("بروزرسانی")
                                    .setMessage("نسخه جدیدی از برنامه موجود می باشد.لطفا به آخرین نسخه بروزرسانی نمایید")
                                    .setCancelable(false)
                                    .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent browse = new Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse(G.setting.get("update_download_link")));
                                            startActivity(browse);
                                            finish();
                                        }
                                    })
                                    .setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            finish();
                                        }
                                    })
                                    .setIcon(R.drawable.ic_wallet_fragment_wallet)
                                    .show();
                        } else {
                            // Both values must differ from the "NULL" default before an automatic
                            // sign-in is tried.
                            if (!phone.equals("NULL") && !pass.equals("NULL")) {
                                // A stored value that still contains "NULL" somewhere is also sent
                                // to manual login instead of being posted to the server.
                                if (phone.contains("NULL") || pass.contains("NULL")) {
                                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();

                                } else {
                                    checkCustomer(phone, pass);
                                }
                            } else {
                                // Both branches open LoginActivity, so the intro flag does not
                                // currently change the route.
                                if (isUserViewedIntro == true) {
                                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    } else {
                        // A server-reported settings error shows its message and closes the app
                        // screen without offering retry.
                        String msg = object.getString("msg");
                        MDToast mdToast = MDToast.makeText(SplashActivity.this, msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
                        mdToast.show();
                        finish();
                    }

                } catch (Exception ex) {
                    Log.e("kk error", "error :" + ex.toString());
                    loading.setVisibility(View.INVISIBLE);
                    txt_info.setVisibility(View.VISIBLE);
                    btn_retry.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * getPackageInfo throws NameNotFoundException when "com.app.agah" is not visible to this app,
     * which gives false. Any successful lookup gives true.
     */
    boolean checkOldAgahPackage() {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.app.agah", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable problem also shows
     * the system's non-cancelable fix dialog with request code 2404, and dismissing that dialog
     * finishes this activity. An unresolvable problem returns false without showing anything.
     */
    public boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                Dialog dialog = googleApiAvailability.getErrorDialog(this, status, 2404);
                dialog.setCancelable(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                dialog.show();

            }
            return false;
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context sends every layout inflation in this activity through
        // ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
