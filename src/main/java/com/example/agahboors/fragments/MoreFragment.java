/*
 * Fills a screen from values read through G.preferences, hides the profile and bank cards when
 * USER_STATUS isn't 1, and wires cards that push other fragments through mFragmentNavigation or
 * open an invite dialog. The referral-code card's visibility follows IS_INVITED in onCreateView,
 * onResume and onHiddenChanged. After the activity is created, get_pages fetches a page list with
 * Ion and fills a RecyclerView inside this fragment's view. scroll() lets a caller jump the
 * content back to the top. Logging out overwrites stored credentials and hands control to
 * LoginActivity.
 */
package com.example.agahboors.fragments;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.activity.LoginActivity;
import com.example.agahboors.adapters.PageItemsRecyclerAdapter;
import com.example.agahboors.model.ItemPage;
import com.example.agahboors.utils.G;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.valdesekamdem.library.mdtoast.MDToast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mFragmentNavigation is not declared here, so every card that opens another screen relies on the
 * field inherited from BaseFragment.
 */
public class MoreFragment extends BaseFragment {

    /**
     * These view references are null until onCreateView runs, so onResume, onHiddenChanged and
     * scroll need the view to have been created first.
     */
    private CardView edit_profile, log_out, change_pass, invite_freinds;
    TextView txt_phone, txt_agah_code, txt_agah_name, txt_bank_name, txt_account_number, txt_shaba_number;
    NestedScrollView scrollView;
    CircleImageView profile_image;
    LinearLayout user_info_layout;
    CardView bank_info_layout;
    CardView enter_referral_code_layout;
    CardView enter_referral_code_free_charge_layout;
    CardView answer_request_layout;

    /**
     * The framework re-creates fragments through this no-argument constructor, so nothing shown
     * here may depend on constructor parameters.
     */
    public MoreFragment() {
        // Required empty public constructor
    }


    /**
     * Sets no arguments Bundle, because everything this fragment shows comes from G.preferences or
     * from the network request.
     */
    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public void onResume() {
        // This check runs on each resume, so the card hides once IS_INVITED is non-zero and shows
        // while it is 0. A missing key reads as the default 0, which counts as not invited.
        super.onResume();
        if (G.preferences.getInt("IS_INVITED",0) == 0) {
            enter_referral_code_layout.setVisibility(View.VISIBLE);
        } else {
            enter_referral_code_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Tabs are shown and hidden without a resume, so coming back to this tab checks IS_INVITED too.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Unlike onResume, this only hides the card. A value of 0 leaves the visibility as it
        // already was.
        if (!hidden && G.preferences.getInt("IS_INVITED", 0) != 0) {
            enter_referral_code_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);
        // Every view that the listeners and lifecycle methods use is looked up here, before any of
        // them can run.
        scrollView = rootView.findViewById(R.id.more_fragment_scroll_view);
        edit_profile = rootView.findViewById(R.id.more_fragment_edit_profile);
        change_pass = rootView.findViewById(R.id.more_fragment_change_pass);
        log_out = rootView.findViewById(R.id.more_fragment_log_out);
        txt_phone = rootView.findViewById(R.id.more_fragment_txt_phone);
        txt_agah_code = rootView.findViewById(R.id.more_fragment_txt_agah_code);
        txt_agah_name = rootView.findViewById(R.id.more_fragment_txt_agah_name);
        txt_bank_name = rootView.findViewById(R.id.more_fragment_txt_bank_name);
        txt_account_number = rootView.findViewById(R.id.more_fragment_txt_account_number);
        txt_shaba_number = rootView.findViewById(R.id.more_fragment_txt_shaba_number);
        invite_freinds = rootView.findViewById(R.id.more_fragment_invite_friends);
        profile_image = rootView.findViewById(R.id.profile_image);
        bank_info_layout = rootView.findViewById(R.id.more_fragment_layout_bank_info);
        user_info_layout = rootView.findViewById(R.id.more_fragment_layout_user_info);
        enter_referral_code_layout = rootView.findViewById(R.id.more_fragment_enter_refferal_code_layout);
        enter_referral_code_free_charge_layout = rootView.findViewById(R.id.more_fragment_enter_refferal_code_free_charge_layout);
        answer_request_layout = rootView.findViewById(R.id.more_fragment_request_for_answer_layout);
        ShimmerFrameLayout shimmer_container = rootView.findViewById(R.id.shimmer_view_container);
        // The shimmer keeps animating while the view exists. Tapping it sends an ACTION_VIEW
        // intent for a fixed web address.
        shimmer_container.startShimmer();
        shimmer_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://devstudio.example/programming"));
                startActivity(intent);
            }
        });
        // This branch only shows the card. Hiding it for an invited user is left to the layout's
        // own default and to onResume, which runs after onCreateView.
        if (G.preferences.getInt("IS_INVITED",0) == 0) {
            enter_referral_code_layout.setVisibility(View.VISIBLE);
        }
        // A USER_STATUS of 1 fills the six text views from stored strings whose default is empty,
        // so a missing value leaves the name blank or shows only its label. Any other value,
        // including the default 0, hides both info cards.
        if (G.preferences.getInt("USER_STATUS", 0) == 1) {
            txt_agah_name.setText(G.preferences.getString("USER_FULL_NAME", ""));
            txt_phone.setText("موبایل : " + G.preferences.getString("USER_PHONE", ""));
            txt_agah_code.setText("کد باشگاه : " + G.preferences.getString("USER_AGAH_CODE", ""));
            txt_bank_name.setText("بانک : " + G.preferences.getString("USER_BANK_NAME", ""));
            txt_account_number.setText("شماره حساب : " + G.preferences.getString("USER_ACCOUNT_NUMBER", ""));
            txt_shaba_number.setText("شماره شبا : " + G.preferences.getString("USER_SHABA_NUMBER", ""));
        } else {
            user_info_layout.setVisibility(View.GONE);
            bank_info_layout.setVisibility(View.GONE);
        }

        invite_freinds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read at tap time, so a USER_INVITE_CODE stored after the view was
                // built is still used. A missing key passes the literal string "NULL".
                show_invite_friends_dialog(G.preferences.getString("USER_INVITE_CODE", "NULL"));
            }
        });
        // به صفحه تغییر مشخصات کاربر میرود
        edit_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentNavigation.pushFragment(new EditProfileFragment());
            }
        });
        change_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentNavigation.pushFragment(new ChangePasswordFragment());
            }
        });
        log_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log_out();
            }
        });
        // Each tap pushes a newly created fragment instance through mFragmentNavigation.
        enter_referral_code_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentNavigation.pushFragment(new EnterReferralCodeFragment());
            }
        });
        enter_referral_code_free_charge_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentNavigation.pushFragment(new EnterReferralCodeFreeChargeFragment());
            }
        });
        answer_request_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragmentNavigation.pushFragment(new AnswerRequestsListFragment());
            }
        });
        return rootView;
    }

    /**
     * Phone, password and wallet are overwritten with the string "NULL" instead of being removed,
     * so later readers of these keys get "NULL" rather than their own defaults. apply() updates
     * the in-memory values at once and writes to disk in the background, before LoginActivity
     * starts and G.curentActivity finishes.
     */
    private void log_out() {
        G.editor.putString("USER_PHONE", "NULL");
        G.editor.putString("USER_PASS", "NULL");
        G.editor.putString("USER_WALLET", "NULL");
        G.editor.apply();
        startActivity(new Intent(G.curentActivity, LoginActivity.class));
        G.curentActivity.finish();
        onDestroy();
    }

    /**
     * The page list is fetched as a string through Ion. The callback parses an object with a
     * boolean "error" and a "page" array of title/text objects into ItemPage rows, then binds them
     * to more_fragment_recycler_pages. If "error" is true, the server's "msg" is shown in an error
     * toast. Any exception, including a JSONException from a malformed body or a missing key, is
     * logged and shows a connection-error toast.
     */
    private void get_pages(View rootView) {
        Ion.with(requireActivity())
                .load(AppConfig.URL_GET_PAGE)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        try {
                            JSONObject jo = new JSONObject(result);
                            final boolean error = jo.getBoolean("error");
                            if (!error) {
                                JSONArray jsonArray = jo.getJSONArray("page");
                                ArrayList<ItemPage> listItem = new ArrayList<>();
                                // Example:
                                // {"error":false,"page":[{"title":"A","text":"<p>x</p>"}]} yields
                                // one ItemPage with title A and content <p>x</p>. If one entry
                                // lacks "text", getString throws, the catch runs, and none of the
                                // list is shown.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ItemPage page = new ItemPage();
                                    JSONObject jo_inside = jsonArray.getJSONObject(i);
                                    page.setTitle(jo_inside.getString("title"));
                                    page.setcontent(jo_inside.getString("text"));
                                    listItem.add(page);
                                }
                                // The list is looked up in rootView, this fragment's own view, so
                                // it is found even when the user has moved on.
                                RecyclerView mRecyclerView = rootView.findViewById(R.id.more_fragment_recycler_pages);
                                // With nested scrolling off, the list moves with the surrounding
                                // NestedScrollView instead of scrolling on its own.
                                mRecyclerView.setNestedScrollingEnabled(false);

                                PageItemsRecyclerAdapter mAdapter = new PageItemsRecyclerAdapter(listItem);
                                mRecyclerView.setLayoutManager(new LinearLayoutManager(G.curentActivity));
                                mRecyclerView.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();
                                // This plays the RecyclerView's layout animation for the new rows,
                                // if the layout defines one.
                                mRecyclerView.scheduleLayoutAnimation();
                            } else {
                                // Handler() binds to the looper of the thread running this
                                // callback. The error message is read and shown in a later message
                                // on that looper, after onCompleted returns.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String msg = jo.getString("msg");
                                            MDToast mdToast = MDToast.makeText(G.curentActivity, msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
                                            mdToast.show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }

                        } catch (Exception ex) {
                            Log.e("kk error","error :" + ex.toString());
                            MDToast mdToast = MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
                            mdToast.show();
                        }
                    }
                });
    }

    /**
     * Builds a cancelable dialog with no title from dialog_referal_code. The invite link is a
     * fixed address with the code appended, and the two counters are appended to labels already
     * present in the layout. Tapping the code row copies an invite text to the clipboard.
     */
    private void show_invite_friends_dialog(final String invite_code) {
        String link = ("https://app.loyalty.example/invite.php?code=" + invite_code);
        final Dialog dialog = new Dialog(G.curentActivity);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = G.curentActivity.getLayoutInflater().inflate(R.layout.dialog_referal_code, null);
        dialog.setContentView(view);
        final LinearLayout layout_invite_code = view.findViewById(R.id.layout_invite_code);
        final TextView txt_invite_code = view.findViewById(R.id.txt_invite_code);
        final TextView txt_invited_users_number = view.findViewById(R.id.txt_invited_users_number);
        TextView txt_invited_accepted_user_number = view.findViewById(R.id.txt_invited_accepted_user_number);
        txt_invite_code.setText("کد دعوت شما : " + invite_code);
        // getText() keeps the layout's label, and the stored count string is appended to it. A
        // missing key appends the literal "NULL".
        txt_invited_users_number.setText(txt_invited_users_number.getText() + G.preferences.getString("USER_INVITED_USER", "NULL"));
        txt_invited_accepted_user_number.setText(txt_invited_accepted_user_number.getText() + G.preferences.getString("USER_ACCEPTED_INVITED_USER", "NULL"));
        layout_invite_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ClipboardManager clipboard = (ClipboardManager) G.curentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                String agah_name = G.preferences.getString("USER_FULL_NAME", "NULL");
                ClipData clip;
                // A name containing "null" in any case (the "NULL" default or placeholder, or a
                // null from the server) selects the shorter text without the inviter name.
                if (agah_name != null && !agah_name.toLowerCase().contains("null")) {
                    // Both texts end with the link and with whatever
                    // G.setting.get("update_download_link") returns. Because that value is joined
                    // with +, a null return would appear as the text null.
                    clip = ClipData.newPlainText("invite_link", "سامانه معاملات خدمات باشگاه آگاه" +
                            "\nنام دعوت کننده : " + agah_name +
                            "\nشناسه دعوت کننده اپلیکیشن : " + invite_code + "\n\n" +
                            "با این کد تو اپ عضو شو و راحت در فضای امن معاملات رو انجام بده:\n\n" +
                            link +
                            "\n\nدانلود نرم افزار : \n" + G.setting.get("update_download_link") + "\n"
                    );
                } else {
                    clip = ClipData.newPlainText("invite_link", "سامانه معاملات خدمات باشگاه آگاه" +
                            "\nشناسه دعوت کننده اپلیکیشن : " + invite_code + "\n" +
                            "با این کد تو اپ عضو شو و راحت در فضای امن معاملات رو انجام بده:\n\n" +
                            link +
                            "\n\nدانلود نرم افزار : \n" + G.setting.get("update_download_link") + "\n"
                    );
                }
                // setPrimaryClip replaces the previous clipboard content before the success toast
                // is shown.
                clipboard.setPrimaryClip(clip);
                MDToast mdToast = MDToast.makeText(G.curentActivity, "لینک دعوت کپی شد", MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS);
                mdToast.show();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onCreateView has already returned a view by this point, so requireView() succeeds and
        // get_pages can find the RecyclerView inside it.
        super.onActivityCreated(savedInstanceState);
        get_pages(requireView());
    }

    /**
     * Nested scrolling is turned on, a jump to the top is posted, and nested scrolling is turned
     * off again straight away. Because of the post, fullScroll runs after this method returns,
     * when nested scrolling is already off again.
     */
    public void scroll() {
        scrollView.setNestedScrollingEnabled(true);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
        scrollView.setNestedScrollingEnabled(false);
    }
}
