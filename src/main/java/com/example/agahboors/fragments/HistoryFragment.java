/*
 * Shows the user's order history in a RecyclerView, fetched from the server and narrowed by two
 * spinner filters. onCreateView binds the views into fields, may show a blocking profile dialog
 * depending on the stored user status, and wires the spinners and swipe-to-refresh so that each
 * one calls get_my_factor; onResume calls it as well. get_my_factor is static and reads static
 * filter values and views, so it works on whichever view was created most recently. Each reply is
 * parsed into ItemMyFactor objects, and a fresh adapter replaces the list.
 */
package com.example.agahboors.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.adapters.HistroyFramentMyFactorRecyclerAdapter;
import com.example.agahboors.model.ItemMyFactor;
import com.example.agahboors.utils.G;
import com.github.ybq.android.spinkit.SpinKitView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends BaseFragment {
    /**
     * Static so that the static get_my_factor can reach the list without an instance. Every
     * onCreateView overwrites it with the newest view.
     */
    private static RecyclerView recyclerview;
    private SwipeRefreshLayout btn_refresh;
    private Spinner order_filter_spinner, product_filter_spinner;
    /**
     * Filter codes sent with every request. Being static, they start at 0 and keep their values
     * across fragment instances.
     */
    private static int order_type = 0, product_type = 0;
    /**
     * Static for the same reason as recyclerview. get_my_factor checks it for null before showing
     * it, but the reply callback hides it unconditionally.
     */
    private static SpinKitView progress_bar;

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);

        order_filter_spinner = rootView.findViewById(R.id.fragment_history_spinner_sell_filter);
        product_filter_spinner = rootView.findViewById(R.id.fragment_history_spinner_items_filter);
        btn_refresh = rootView.findViewById(R.id.fragment_history_refresh_layout);
        recyclerview = rootView.findViewById(R.id.recycler_fragment_history);
        progress_bar = rootView.findViewById(R.id.progress_bar_history);

        // Statuses 3 and 2 both hide the two filter spinners and show a dialog that cannot be
        // cancelled by back or an outside touch. Both positive buttons push EditProfileFragment,
        // and the negative button only closes the dialog. Any other status shows the filters with
        // no dialog; listeners and fetching are set up in every case.
        if (G.preferences.getInt("USER_STATUS", 0) == 3) {
            order_filter_spinner.setVisibility(View.GONE);
            product_filter_spinner.setVisibility(View.GONE);
            new AlertDialog.Builder(G.curentActivity)
                    .setTitle("تکمیل پروفایل")
                    .setMessage("جهت واریز مبلغ به حساب و استفاده از تمامی امکانات لازم است پروفایل شما تکمیل گردد")
                    .setCancelable(false)
                    .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mFragmentNavigation.pushFragment(new EditProfileFragment());

                        }
                    })
                    .setNegativeButton("انصراف", null)
                    .setIcon(R.drawable.ic_wallet_fragment_wallet)
                    .show();
        } else if (G.preferences.getInt("USER_STATUS", 0) == 2) {
            order_filter_spinner.setVisibility(View.GONE);
            product_filter_spinner.setVisibility(View.GONE);
            new AlertDialog.Builder(G.curentActivity)
                    .setTitle("تکمیل پروفایل")
                    .setMessage("پروفایل شما در دست بررسی است ")
                    .setCancelable(false)
                    .setPositiveButton("مشاهده پروفایل", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mFragmentNavigation.pushFragment(new EditProfileFragment());

                        }
                    })
                    .setNegativeButton("انصراف", null)
                    .setIcon(R.drawable.ic_wallet_fragment_wallet)
                    .show();
        }

        order_filter_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position maps directly to order_type. A position above 2 leaves the
                // previous value in place but still triggers a refetch.
                switch (i) {
                    case 0:
                        order_type = 0;
                        break;
                    case 1:
                        order_type = 1;

                        break;
                    case 2:
                        order_type = 2;

                        break;
                }
                get_my_factor();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        product_filter_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same mapping for product_type, covering positions 0 to 3.
                switch (i) {
                    case 0:
                        product_type = 0;
                        break;
                    case 1:
                        product_type = 1;

                        break;
                    case 2:
                        product_type = 2;

                        break;
                    case 3:
                        product_type = 3;

                        break;
                }
                get_my_factor();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btn_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                get_my_factor();
                // The swipe indicator is stopped immediately rather than when the reply arrives.
                // Loading is shown instead by progress_bar, which get_my_factor makes visible.
                btn_refresh.setRefreshing(false);
            }
        });
        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Refetches every time the fragment comes back to the foreground, using whatever filter
        // values the static fields still hold.
        get_my_factor();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Hides the action bar's up arrow, but only when the host activity is MainActivity.
     */
    private void dontshowBackButton() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }


    }

    /**
     * Posts the phone number, password and both filter codes, with progress_bar handed to Ion as
     * the request's progress view. Since all of these inputs are static, a call from any instance
     * uses the newest view and the last chosen filters.
     */
    public static void get_my_factor() {
        // Shown again for every request, since each reply hides it; null until the view exists.
        if (progress_bar != null) progress_bar.setVisibility(View.VISIBLE);
        Ion.with(G.curentActivity)
                .load(AppConfig.URL_GET_MY_FACTOR)
                .progressBar(progress_bar)
                .setBodyParameter("mobile_number", G.preferences.getString("USER_PHONE", "NULL"))
                .setBodyParameter("password", G.userPass())
                .setBodyParameter("product_type", String.valueOf(product_type))
                .setBodyParameter("order_type", String.valueOf(order_type))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Hidden before parsing, so the spinner clears on success, on a server
                        // error and on a parse failure alike.
                        progress_bar.setVisibility(View.GONE);
                        // As in the charge request, the exception argument is not read. A failed
                        // or unparseable reply throws in here and reaches the catch, which shows
                        // the retry toast and leaves the previous list on screen.
                        try {
                            final JSONObject jo = new JSONObject(result);
                            if (jo.getBoolean("error") == false) {
                                JSONArray jsonArray = jo.getJSONArray("factor");
                                ArrayList<ItemMyFactor> itemMyFactors = new ArrayList<>();
                                itemMyFactors.clear();

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    ItemMyFactor myItem = new ItemMyFactor();
                                    ItemMyFactor.Meta meta = new ItemMyFactor.Meta();
                                    JSONObject jsonArrayElement = jsonArray.getJSONObject(i);

                                    // entries without meta are skipped
                                    if (!jsonArrayElement.getString("meta").equals("null")) {

                                        // Any other missing key throws and aborts the whole list,
                                        // not just this entry.
                                        JSONObject objectMeta = jsonArrayElement.getJSONObject("meta");
                                        meta.setId(objectMeta.getString("id"));
                                        meta.setFinalPrice(objectMeta.getString("final_price"));
                                        meta.setOrderType(objectMeta.getString("order_type"));
                                        meta.setAgahName(objectMeta.getString("agah_name"));
                                        meta.setAgahCode(objectMeta.getString("agah_code"));
                                        myItem.setMeta(meta);

                                        myItem.setAgahCode(jsonArrayElement.getString("agah_code"));
                                        myItem.setProductType(jsonArrayElement.getString("product_type"));
                                        myItem.setId(jsonArrayElement.getString("id"));
                                        myItem.setCost(jsonArrayElement.getString("cost"));
                                        myItem.setCount(jsonArrayElement.getString("count"));
                                        myItem.setPrice(jsonArrayElement.getString("price"));
                                        myItem.setTrackingCode(jsonArrayElement.getString("tracking_code"));
                                        myItem.setSubmissionDate(jsonArrayElement.getString("submission_date"));
                                        myItem.setStatus(jsonArrayElement.getString("status"));
                                        // waiting is the only field read as an int; every other
                                        // field is read as a string.
                                        myItem.setWaiting(jsonArrayElement.getInt("waiting"));
                                        myItem.setAccountNumber(jsonArrayElement.getString("account_number"));


                                        itemMyFactors.add(myItem);
                                    }
                                }

                                // A new adapter and a new layout manager are set on every
                                // successful reply, so the list is rebuilt rather than updated in
                                // place.
                                HistroyFramentMyFactorRecyclerAdapter adapter = new HistroyFramentMyFactorRecyclerAdapter(itemMyFactors);
                                recyclerview.setLayoutManager(new LinearLayoutManager(G.curentActivity));
                                recyclerview.setAdapter(adapter);

                            } else {
                                // On a server-reported error the existing list stays as it is, and
                                // only the server's msg is shown, posted to the current thread's
                                // looper.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String msg = jo.getString("msg");

                                            MDToast.makeText(G.curentActivity, msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();

                                        } catch (JSONException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (Exception ee) {
                            Log.e("kk error", "error :" + ee.toString());
                            MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور ,لطفا مجدداتلاش نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();

                        }
                    }
                });
    }

    /**
     * Smooth-scrolls to position 0 through the layout manager. requireNonNull makes the call fail
     * at once with NullPointerException if no layout manager is set.
     */
    public void scrollRecyclerToTop() {
        Objects.requireNonNull(recyclerview.getLayoutManager()).smoothScrollToPosition(recyclerview, new RecyclerView.State(), 0);
    }


}
