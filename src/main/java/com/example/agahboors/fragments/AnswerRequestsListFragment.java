/*
 * Fetches the signed-in user's answer requests from the server and shows them in a list, with one
 * button that opens the add form and one that shows a fixed notice dialog. onCreateView inflates
 * the layout, keeps the two floating buttons and the swipe layout in fields, wires their listeners
 * and starts the first load. Each load posts the stored phone number and password with Ion. If the
 * reply has error false, it maps the request array into ItemAnswerRequest objects and installs a
 * fresh adapter. Otherwise it toasts the server's msg. The lifecycle callbacks show or hide a
 * toolbar image on MainActivity as the fragment is created, hidden, shown again or destroyed.
 */
package com.example.agahboors.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.adapters.AnswerRequestListRecyclerAdapter;
import com.example.agahboors.model.ItemAnswerRequest;
import com.example.agahboors.utils.G;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The buttons are fields rather than locals because the scroll listener built inside the load
 * callback hides and shows them long after onCreateView has returned.
 */
public class AnswerRequestsListFragment extends Fragment {

    FloatingActionButton fab_add;
    SwipeRefreshLayout btn_refresh;
    FloatingActionButton fab_info;


    /**
     * Fragments are re-created through this no-argument constructor, so setup belongs in the
     * lifecycle methods and not here.
     */
    public AnswerRequestsListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_answer_requests_list, container, false);

        // These fields are reassigned every time the view is inflated again, so listeners always
        // act on the current buttons.
        this.fab_add = view.findViewById(R.id.fab_add);
        this.fab_info = view.findViewById(R.id.fab_info);
        this.btn_refresh = view.findViewById(R.id.fragment_answer_requests_list_refresh_layout);

        // The load is asynchronous, so the list stays empty until the callback fills it.
        get_answer_request(view);

        fab_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog has no buttons and is cancelable, so it closes only through back or a
                // tap outside it.
                new AlertDialog.Builder(G.curentActivity)
                        .setTitle(" توجه ")
                        .setMessage(" این قسمت به دلیل حساس بودن وجود حساب کاربری و رمز عبور بورس کاربران عزیز , امنیت آن به صورت الگوریتم مخلوطی حفظ می شود .\n" +
                                " به این صورت که نام کاربری و رمز عبور بورس شما ,  در قسمت پشتیبانی سایت ,با حروف و اعداد مخلوط رمزنگاری شده و فقط سیستم می تواند آن را به صورت اولیه تبدیل کند ")
                        .setIcon(R.drawable.ic_increase_wallet_fragment_wallet)
                        .setCancelable(true)
                        .show();
            }
        });


        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The form receives answer_request_type 1 in its arguments bundle.
                bundle.putInt("answer_request_type", 1);

                AddEditAnswerRequestFormFragment addEditAnswerRequestFormFragment = new AddEditAnswerRequestFormFragment();
                addEditAnswerRequestFormFragment.setArguments(bundle);
                // The navigation controller is a static field of MainActivity, so the push needs
                // no reference to the hosting activity instance.
                MainActivity.mNavController.pushFragment(addEditAnswerRequestFormFragment);
            }
        });

        btn_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared straight after the request starts, not when its reply
                // arrives in the callback.
                get_answer_request(view);
                btn_refresh.setRefreshing(false);
            }
        });

        return view;
    }

    /**
     * The phone number falls back to the literal string "NULL" when the USER_PHONE key is missing,
     * and the request is still sent. The view passed in must be the inflated layout that holds the
     * recycler.
     */
    private void get_answer_request(View view) {
        Ion.with(G.curentActivity)
                .load(AppConfig.URL_GET_ANSWER_REQUEST)
                .setBodyParameter("mobile_number", G.preferences.getString("USER_PHONE", "NULL"))
                .setBodyParameter("password", G.userPass())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The exception from Ion is not checked; a malformed reply throws here and
                        // ends in the catch below.
                        try {
                            final JSONObject jo = new JSONObject(result);
                            // A missing or non-boolean "error" key throws, and the fixed error
                            // toast is shown.
                            if (!jo.getBoolean("error")) {
                                JSONArray jsonArray = jo.getJSONArray("request");

                                ArrayList<ItemAnswerRequest> listArray = new ArrayList<>();
                                listArray.clear();

                                // Every element needs all six keys. One missing key throws a
                                // JSONException, so the whole load fails and no items are shown.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ItemAnswerRequest item = new ItemAnswerRequest();
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    item.setId(object.getString("id"));
                                    item.setUsername(object.getString("username"));
                                    item.setExpireTime(object.getString("expire_time"));
                                    item.setFullName(object.getString("full_name"));
                                    item.setCanCharge(object.getString("can_charge"));
                                    item.setMobileNumber(object.getString("mobile_number"));
                                    listArray.add(item);
                                }

                                // The list view is looked up in this fragment's own view, which is
                                // still at hand when the user has left the screen.
                                RecyclerView recyclerView = view.findViewById(R.id.recycler_fragment_answer_request);
                                // The listeners of an earlier load go first, so they do not pile up.
                                recyclerView.clearOnScrollListeners();
                                // Only fab_add's visibility is checked, and fab_info follows it.
                                // For example, dy 12 with fab_add visible hides both buttons, dy
                                // -5 with it hidden shows both, and dy 0 changes nothing.
                                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                        super.onScrolled(recyclerView, dx, dy);
                                        if (dy > 0 && fab_add.getVisibility() == View.VISIBLE) {
                                            fab_add.hide();
                                            fab_info.hide();

                                        } else if (dy < 0 && fab_add.getVisibility() != View.VISIBLE) {
                                            fab_add.show();
                                            fab_info.show();
                                        }
                                    }
                                });

                                // Each load replaces the adapter and layout manager instead of
                                // updating the old ones, so the list shows exactly the latest
                                // reply.
                                AnswerRequestListRecyclerAdapter answerRequestListRecyclerAdapter = new AnswerRequestListRecyclerAdapter(listArray);
                                recyclerView.setLayoutManager(new LinearLayoutManager(G.curentActivity));
                                recyclerView.setAdapter(answerRequestListRecyclerAdapter);

                            } else {
                                // new Handler() binds to the looper of the thread running this
                                // callback, so the toast appears after the callback returns.
                                new Handler().post(new Runnable() {
                                    public void run() {
                                        try {
                                            // If the reply has no "msg", the exception is only
                                            // printed and no toast appears.
                                            String msg = jo.getString("msg");
                                            MDToast mdToast = MDToast.makeText(G.curentActivity, msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
                                            mdToast.show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (Exception ie) {
                            // This catch covers parsing and view setup alike, so any failure logs
                            // the exception and shows the same fixed message.
                            Log.e("kk error", "error :" + ie.toString());
                            MDToast mdToast = MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
                            mdToast.show();
                        }
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The image is shown here on first creation; onHiddenChanged handles later switches
        // between hidden and shown.
        show_toolbar_comment_for_mainActivity();
    }

    @Override
    public void onDestroy() {
        // The image is hidden before the fragment is torn down, so it does not stay visible on
        // other screens.
        hide_toolbar_comment_for_mainActivity();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            show_toolbar_comment_for_mainActivity();
        } else {
            hide_toolbar_comment_for_mainActivity();
        }
    }

    /**
     * The image is shown only when the host is MainActivity and its navigation controller reports
     * stack index 4.
     */
    void show_toolbar_comment_for_mainActivity() {
        if (getActivity() != null && getActivity() instanceof MainActivity &&
                MainActivity.mNavController.getCurrentStackIndex() == 4) {
            ((MainActivity) getActivity()).img_toolbar_comment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the show method, this has no stack-index check, so it hides the image whatever stack
     * is current.
     */
    void hide_toolbar_comment_for_mainActivity() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).img_toolbar_comment.setVisibility(View.GONE);
        }
    }
}
