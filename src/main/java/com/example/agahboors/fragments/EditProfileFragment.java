/*
 * Shows the user's profile and, when the stored user status is 3, lets the user fill it in and
 * submit it. onCreateView wires the form. For any other status it fills the fields from the shared
 * preferences in G and locks them. Otherwise the confirm button runs an ordered chain of checks
 * and passes the values to edit_profile. edit_profile posts them with the stored phone and
 * password through Ion, and on success saves the values and status 2 to preferences and returns to
 * the home tab, so the next visit opens read-only.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

public class EditProfileFragment extends BaseFragment {
    private Button btn_confirm;
    /**
     * Form fields: in read-only mode all of them are filled from preferences, and in edit mode
     * they feed the validation chain and the request.
     */
    private EditText edt_phone, edt_name, edt_melli_code, edt_account_number, edt_shaba_number, edt_card_number, edt_bank_name;
    TextView title;

    /**
     * Row holding the phone field. It is made visible only in read-only mode, where the phone text
     * comes from preferences.
     */
    LinearLayout layout_phone_number;

    /**
     * Hides the action bar's up arrow, and does so only when the host is MainActivity, because the
     * cast and getSupportActionBar call need that type.
     */
    private void dontshowBackButton() {
        if(getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        btn_confirm = view.findViewById(R.id.edit_profile_btn_confirm);
        layout_phone_number = view.findViewById(R.id.edit_profile_layout_phone);
        edt_phone = view.findViewById(R.id.edit_profile_edt_phone);
        edt_name = view.findViewById(R.id.edit_profile_edt_name);
        edt_melli_code = view.findViewById(R.id.edit_profile_edt_melli_code);
        edt_account_number = view.findViewById(R.id.edit_profile_edt_account_number);
        edt_shaba_number = view.findViewById(R.id.edit_profile_edt_sheba_number);
        edt_card_number = view.findViewById(R.id.edit_profile_edt_card_number);
        edt_bank_name = view.findViewById(R.id.edit_profile_edt_bank_name);
        title = view.findViewById(R.id.edit_profile_txt_title);

        // The profile is shown read-only unless the user status is 3
        if (G.preferences.getInt("USER_STATUS", 0) != 3){
            // Read-only mode retitles the screen, shows the phone row, disables every field and
            // removes the confirm button, so the click listener set below is never reached.
            title.setText("مشاهده پروفایل");
            layout_phone_number.setVisibility(View.VISIBLE);
            edt_phone.setEnabled(false);
            edt_name.setEnabled(false);
            edt_account_number.setEnabled(false);
            edt_shaba_number.setEnabled(false);
            edt_card_number.setEnabled(false);
            edt_bank_name.setEnabled(false);
            edt_melli_code.setEnabled(false);
            btn_confirm.setVisibility(View.GONE);

            // A missing key shows the literal text NULL in the field, except the national code,
            // which falls back to an empty string.
            edt_phone.setText(G.preferences.getString("USER_PHONE", "NULL"));
            edt_name.setText(G.preferences.getString("USER_FULL_NAME", "NULL"));
            edt_account_number.setText(G.preferences.getString("USER_ACCOUNT_NUMBER", "NULL"));
            edt_shaba_number.setText(G.preferences.getString("USER_SHABA_NUMBER", "NULL"));
            edt_shaba_number.setTextSize(14);
            edt_card_number.setText(G.preferences.getString("USER_CARD_NUMBER", "NULL"));
            edt_bank_name.setText(G.preferences.getString("USER_BANK_NAME", "NULL"));
            edt_melli_code.setText(G.preferences.getString("USER_MELI", ""));
        }

        // Checks run top to bottom and only the first failing one shows its warning, so a
        // 4-character name stops at the first check and no later field is examined.
        btn_confirm.setOnClickListener(v -> {
            if (edt_name.length() < 5 || edt_name.getText().toString().isEmpty()) {
                MDToast.makeText(G.curentActivity, "نام و نام خانوادگی نباید کمتر از ۵ کاراکتر باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                } else if (!G.is_textPersian(edt_name.getText().toString()) || G.has_text_perisan_numbers(edt_name.getText().toString())) {
                MDToast.makeText(G.curentActivity, "لطفا نام و نام خانوادگی را فارسی وارد نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                } else if (edt_melli_code.length() < 10 || edt_melli_code.getText().toString().trim().isEmpty() || !edt_melli_code.getText().toString().matches("[0-9]+")) {
                // Reached when the code has fewer than 10 characters, is blank, or contains any
                // non-digit. For example, '12345abcde' has 10 characters but fails [0-9]+, while
                // 11 digits pass.
                MDToast.makeText(G.curentActivity, "کد ملی باید ۱۰ رقم باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                } else if (edt_account_number.length() == 0 || edt_account_number.getText().toString().trim().isEmpty()) {
                MDToast.makeText(G.curentActivity, "شماره حساب نباید خالی باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                } else if (edt_card_number.getText().toString().length() != 16 || edt_card_number.getText().toString().isEmpty()) {
                // The card number must be exactly 16 characters long, for example four groups of
                // four digits typed without spaces.
                MDToast.makeText(G.curentActivity, "شماره کارت باید ۱۶ رقم باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
            } else if (edt_shaba_number.getText().toString().isEmpty() || edt_shaba_number.getText().length() != 24) {
                // The shaba number must be exactly 24 characters long.
                MDToast.makeText(G.curentActivity, "شماره شبا باید ۲۴ رقم باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
            } else if (edt_bank_name.getText().toString().isEmpty() || edt_bank_name.getText().toString().length() < 3){
                MDToast.makeText(G.curentActivity, "نام بانک نباید کمتر از ۳ رقم باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                } else {
                // The phone that is sent is the stored one, not the text in edt_phone.
                String phone = G.preferences.getString("USER_PHONE", "NULL");
                String full_name = edt_name.getText().toString();
                String melli_code = edt_melli_code.getText().toString();
                String account_number = edt_account_number.getText().toString();
                String card_number = edt_card_number.getText().toString();
                String shaba_number = edt_shaba_number.getText().toString();
                String bank_name = edt_bank_name.getText().toString();

                edit_profile(phone, full_name, melli_code, account_number, card_number, shaba_number, bank_name);
            }
        });

        return view;
    }


    /**
     * Only delegates to the base class; all view setup happens in onCreateView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Counterpart of dontshowBackButton that turns the up arrow back on when the host is
     * MainActivity.
     */
    private void showBackButton() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void edit_profile(String phone, String full_name, String melli_code, String account_number, String card_number, String shaba_number, String bank_name) {
        // Sends the form as body parameters to the edit-profile URL together with the password
        // from G.userPass(). The reply is read as a string holding a JSON object with an error
        // flag and a msg.
        Ion.with(G.curentActivity)
                .load(AppConfig.URL_EDIT_PROFILE)
                .setBodyParameter("mobile_number", phone)
                .setBodyParameter("password", G.userPass())
                .setBodyParameter("full_name", full_name)
                .setBodyParameter("melli_code", melli_code)
                .setBodyParameter("account_number", account_number)
                .setBodyParameter("card_number", card_number)
                .setBodyParameter("shaba_number", shaba_number)
                .setBodyParameter("bank_name", bank_name)

                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // If the request failed or the reply is not JSON, parsing or getBoolean
                        // throws and the outer catch shows the connection error toast.
                        try {
                            JSONObject jo = new JSONObject(result);
                            if (!jo.getBoolean("error")) {
                                // Runs the success work through a Handler on the current thread's
                                // looper, so it executes after this callback returns.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // None of these editor writes is saved until the apply
                                            // at the end of the block. If reading msg throws, the
                                            // catch skips apply and nothing is persisted.
                                            G.editor.putString("USER_USER_STATUS", "2");
                                            Log.i("ion_edit_profile", jo.getString("msg"));
                                            MDToast toast = MDToast.makeText(G.curentActivity, jo.getString("msg"), MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS);
                                            // Pops this fragment, then shows tab 0 with the home
                                            // item selected in the bottom bar.
                                            MainActivity.mNavController.popFragments(1);
                                            MainActivity.mNavController.switchTab(0);
                                            ScreensNavigator.set_bottom_nav_current_item(R.id.nav_home);
                                            toast.show();
                                            G.editor.putString("USER_PHONE", phone);
                                            G.editor.putString("USER_FULL_NAME", full_name);
                                            G.editor.putString("USER_ACCOUNT_NUMBER", account_number);
                                            G.editor.putString("USER_SHABA_NUMBER", shaba_number);
                                            G.editor.putString("USER_CARD_NUMBER", card_number);
                                            G.editor.putString("USER_BANK_NAME", bank_name);
                                            G.editor.putString("USER_MELI", melli_code);
                                            // Status 2 makes the next onCreateView take the
                                            // read-only branch, since only status 3 allows
                                            // editing.
                                            G.editor.putInt("USER_STATUS", 2);
                                            G.editor.apply();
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
                                            // Drop the "please log in again" hint from the server message
                                            String message = jo.getString("msg").replace("لطفا دوباره لاگین کنید", "");
                                            MDToast.makeText(G.curentActivity, message, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            }
                        } catch (Exception e1) {
                            // Also reached for a null or non-JSON reply, not only for network
                            // errors.
                            Log.e("kk error", "error :" + e1.toString());
                            MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور!لطفا اینترنت را بررسی نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }
                    }
                });
    }
}
