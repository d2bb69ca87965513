/*
 * Asks for an 8-character inviter code and sends it to the server. onCreateView sizes the OtpView
 * boxes for two exact screen sizes, shows an info dialog from the icon, and validates the code
 * before set_invite_code posts it with the stored phone and password through Ion. On success the
 * IS_INVITED flag is committed and the user is returned to the home tab. A server error shows the
 * server's message.
 */
package com.example.agahboors.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.utils.G;
import com.example.agahboors.utils.ScreensNavigator;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mukesh.OtpView;
import com.valdesekamdem.library.mdtoast.MDToast;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterReferralCodeFragment extends BaseFragment {

    OtpView edt_referral_code;
    Button btn_confirm;
    ImageView img_info;


    /**
     * Factory with no arguments; the fragment holds no state until onCreateView runs.
     */
    public static EnterReferralCodeFragment newInstance() {
        return new EnterReferralCodeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_referral_code, container, false);

        edt_referral_code = view.findViewById(R.id.fragment_enter_referral_code_edt_referral_code);
        btn_confirm = view.findViewById(R.id.fragment_enter_referral_code_btn_confirm);
        img_info = view.findViewById(R.id.fragment_enter_referral_code_img_info);

        // Reads the display size through the activity held in G.curentActivity rather than through
        // this fragment's own host.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        G.curentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Narrower code boxes on some screen sizes
        if (width == 720) {
            edt_referral_code.setItemWidth(56);
        }
        // Both checks match exact pixel values, so a 1080-wide screen keeps the layout's box
        // width, and a 720-wide screen never meets the 320 by 480 condition.
        if (width == 320 && height == 480) {
            edt_referral_code.setItemWidth(23);
        }

        // The info icon opens a cancelable dialog describing the expected code format. The dialog
        // has no buttons and changes no state.
        img_info.setOnClickListener(v -> {
            new AlertDialog.Builder(G.curentActivity)
                    .setTitle("درآمد به کمک تشکیل زیر مجموعه تا دو سطح : ")
                    .setMessage(" جهت تکمیل این قسمت شناسه دعوت کننده اپلیکیشن می بایست شامل ۸ کاراکتر انگلیسی و یا عددی باشد ")


                    .setCancelable(true)
                    .setIcon(R.drawable.ic_referral_code)
                    .show();});
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code gets its own prompt. Any other code must be exactly 8 ASCII
                // letters or digits, so 'AB12CD3' (7 characters) and 'AB12CD3!' (8 characters
                // including '!') both get the format warning.
                if (edt_referral_code.length() == 0) {
                    MDToast.makeText(G.curentActivity, "لطفا شناسه دعوت کننده را وارد نمایید", MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING)
                            .show();
                } else if ((!edt_referral_code.getText().toString().isEmpty() && edt_referral_code.length() != 8) || !edt_referral_code.getText().toString().matches("^[a-zA-Z0-9]*$") || G.is_textPersian(edt_referral_code.getText().toString())) {
                    MDToast.makeText(G.curentActivity, "شناسه دعوت کننده باید شامل ۸ کاراکتر (شامل عدد و حروف انگلیسی) باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING)
                            .show();
                } else {
                    // The code is passed exactly as typed, with its case unchanged.
                    set_invite_code(edt_referral_code.getText().toString());
                }
            }
        });

        return view;
    }


    private void set_invite_code(String invite_code) {

        // Posts the code with the stored phone (the literal NULL if none is stored) and the
        // password. The reply is a JSON object with error and msg fields.
        Ion.with(G.curentActivity)
                .load(AppConfig.URL_SET_INVITE_CODE)
                .setBodyParameter("mobile_number", G.preferences.getString("USER_PHONE", "NULL"))
                .setBodyParameter("password", G.userPass())
                .setBodyParameter("invite_code", invite_code)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        try {
                            JSONObject jo = new JSONObject(result);
                            // Success is handled directly in the callback, while the error path is
                            // posted through a Handler.
                            if (!jo.getBoolean("error")) {
                                MDToast.makeText(G.curentActivity, jo.getString("msg"), MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS)
                                        .show();
                                // commit writes IS_INVITED synchronously before the screen
                                // navigates away.
                                G.editor.putInt("IS_INVITED", 1).commit();
                                // Pops one fragment, then selects the home tab and its bottom bar
                                // item.
                                MainActivity.mNavController.popFragment();
                                MainActivity.mNavController.switchTab(0);
                                ScreensNavigator.set_bottom_nav_current_item(R.id.nav_home);
                            } else {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String msg = jo.getString("msg");
                                            MDToast.makeText(G.curentActivity, msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            }
                        } catch (Exception e1) {
                            // A failed request or a non-JSON reply lands here once parsing throws.
                            Log.e("kk error", "error :" + e1.toString());
                            MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }
                    }
                });
    }


}
