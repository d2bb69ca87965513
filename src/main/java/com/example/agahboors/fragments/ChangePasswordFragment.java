/*
 * Lets the user change their login password. The button first checks that both fields hold at
 * least four characters, then posts the phone number stored in preferences with the current and
 * new passwords. The JSON reply's "error" flag decides the outcome: on success the new password is
 * stored through G and the server's "msg" appears as a success toast. Otherwise that message is
 * shown as an error, or a connection error when the reply can't be read.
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

import androidx.fragment.app.Fragment;

import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.utils.G;
import com.google.android.material.textfield.TextInputEditText;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.valdesekamdem.library.mdtoast.MDToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment {


    private TextInputEditText edt_current_pass;
    private EditText edt_new_pass;
    private Button btn_confirm;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);

        edt_current_pass = rootView.findViewById(R.id.change_pass_edt_current_pass);
        edt_new_pass = rootView.findViewById(R.id.change_pass_edt_new_pass);
        btn_confirm = rootView.findViewById(R.id.change_pass_btn_confirm);


        // The current password is checked first, so when both are too short only the
        // current-password warning shows; for example "abc" has length 3, fails the length() > 3
        // test and falls to the last toast.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //check current pass
                if (!edt_current_pass.getText().toString().isEmpty() && edt_current_pass.length() > 3 ) {

                    //check new pass
                    if (!edt_new_pass.getText().toString().isEmpty() && edt_new_pass.length() > 3) {

                        //if both data is valid change password
                        String current_pass = edt_current_pass.getText().toString();
                        String new_pass = edt_new_pass.getText().toString();

                        // new_pass is kept by the callback and saved only after the server accepts
                        // it.
                        change_pass(current_pass, new_pass);

                    } else {

                        MDToast.makeText(G.curentActivity, "رمز جدید باید حداقل ۴ کاراکتر باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();

                    }

                } else {

                    MDToast.makeText(G.curentActivity, "رمز عبور باید حداقل ۴ کاراکتر باشد", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                }


            }
        });

        return rootView;

    }

    private void change_pass(String current_pass, String new_pass) {


        Ion.with(G.curentActivity)
                .load(AppConfig.URL_CHANGE_PASSWORD)
                .setBodyParameter("mobile_number", G.preferences.getString("USER_PHONE", "null"))
                .setBodyParameter("password", current_pass)
                .setBodyParameter("new_password", new_pass)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        // A missing or non-JSON reply, or one without "error" or "msg", throws
                        // inside this block and is reported by the catch below as a connection
                        // problem.
                        try {

                            JSONObject jo = new JSONObject(result);


                            if (!jo.getBoolean("error")) {

                                //success

                                //use a Hander for turn back to GUI thread(Fro toast msg)
                                new Handler().post(new Runnable() {
                                    public void run() {

                                        try {

                                            //save new password in sharedpref
                                            G.putUserPass(G.editor, new_pass);
                                            G.editor.apply();


                                            String success_msg = jo.getString("msg");

                                            MDToast.makeText(G.curentActivity, success_msg, MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS).show();

                                        } catch (JSONException ex1) {

                                            ex1.printStackTrace();
                                        }

                                    }
                                });

                            } else {

                                //failed

                                Log.i("TAG_ion_error", jo.getString("msg"));
                                // Unlike the success path, the error toast is shown directly in
                                // the callback without posting through a Handler.
                                String error_msg = jo.getString("msg");

                                MDToast.makeText(G.curentActivity, error_msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();

                            }

                        } catch (Exception ex) {
                            // Every failure in this block, parse or missing field, produces the
                            // same generic toast; the real cause appears only in the log.
                            Log.e("kk error", "error :" + ex.toString());
                            MDToast.makeText(G.curentActivity,"خطا در اتصال با سرور!" +
                                    "لطفا اینترنت را بررسی نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }
                    }
                });

    }

}
