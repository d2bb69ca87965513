/*
 * Lets the user send a comment of a type given in the fragment's arguments: tapping the confirm
 * button posts the typed text, the stored phone number and password to the add-comment URL with
 * Ion. The string reply is parsed as JSON, whose boolean "error" field picks the outcome. On
 * success it shows the server message, pops the comment screens and returns to the home tab. On a
 * server error it shows the message as an error toast, and a reply that cannot be parsed shows a
 * fixed connection-error toast.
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
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.utils.G;
import com.example.agahboors.utils.ScreensNavigator;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.valdesekamdem.library.mdtoast.MDToast;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentFragment extends Fragment {

    EditText edt_comment_text;
    /**
     * Read once in onCreateView and sent as the "type" field on every request from this fragment.
     */
    String commentType;
    Button btn_confirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_comment, container, false);

        edt_comment_text = view.findViewById(R.id.add_comment_fragment_edt_text);
        btn_confirm = view.findViewById(R.id.add_comment_fragment_btn_confirm);
        // Needs arguments holding "commentType" before the view is built; with no arguments at
        // all, getArguments() returns null and this line throws.
        commentType = getArguments().getString("commentType");
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_comment();
            }
        });

        return view;
    }


    private void add_comment() {

        // The request is asynchronous, so the callback runs later with the raw reply; the phone
        // number falls back to the literal "NULL" when no "USER_PHONE" preference is stored.
        Ion.with(G.curentActivity)
                .load(AppConfig.URL_ADD_COMMENT)
                .setBodyParameter("mobile_number", G.preferences.getString("USER_PHONE", "NULL"))
                .setBodyParameter("password", G.userPass())
                .setBodyParameter("type", commentType)
                .setBodyParameter("comment", edt_comment_text.getText().toString())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        try {
                            // A missing or non-JSON result, as after a failed request, makes this
                            // constructor throw, so the outer catch handles network failures as
                            // well as bad replies.
                            final JSONObject jo = new JSONObject(result);
                            // getBoolean throws if "error" is absent, which also lands in the
                            // outer catch.
                            if (!jo.getBoolean("error")) {
                                // A Handler built without a Looper binds to the calling thread's
                                // Looper, so this runnable runs afterwards on that same thread.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            final MDToast mdToast;
                                            // The toast is built before navigating but shown only
                                            // after the back stack and tab have changed.
                                            mdToast = MDToast.makeText(G.curentActivity,
                                                    jo.getString("msg"), MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS);
                                            // Leave the comment screens and return to the home tab
                                            if (MainActivity.mNavController.getCurrentStackIndex() == 0) {
                                                MainActivity.mNavController.popFragments(2);
                                            } else {
                                                MainActivity.mNavController.popFragments(3);
                                            }
                                            // Switching the tab alone does not move the bottom
                                            // navigation highlight, so the selected item is set to
                                            // home explicitly.
                                            MainActivity.mNavController.switchTab(0);
                                            ScreensNavigator.set_bottom_nav_current_item(R.id.nav_home);
                                            mdToast.show();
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
                                            // The full message is logged, while only the shortened
                                            // text below is shown to the user.
                                            Log.i("TAG_ion_error", jo.getString("msg"));
                                            // A fixed phrase is removed from the server message
                                            // before display; the rest of the text is kept as is.
                                            String msg = jo.getString("msg").replace("لطفا دوباره لاگین کنید", "");
                                            MDToast.makeText(G.curentActivity, msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            // The exception Ion passes in is never read; every failure is reported
                            // through this fixed message.
                            Log.e("kk error", "error :" + ex.toString());
                            MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور!لطفا اینترنت را بررسی نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }

                    }
                });


    }
}
