/*
 * Shows a server-loaded list of orders, plus an optional ad banner and a header text, both taken
 * from G.setting. The four filter values (order type, product type, sort type and month) live in
 * static fields shared by every instance, so the spinner listeners, the refresh gesture and
 * outside callers using the static accessors all read and write the same state. Every reload goes
 * through the static get_factor, which posts the filters, turns the JSON reply into items and
 * gives the RecyclerView a new adapter. onResume requests with all filters at 0, while swipe
 * refresh sends the current static values, which start at -1.
 */
package com.example.agahboors.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.adapters.HomeFramentRecyclerAdapter;
import com.example.agahboors.model.ItemHomeFragment;
import com.example.agahboors.utils.G;
import com.github.ybq.android.spinkit.SpinKitView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Static so that the static get_factor and scrollRecyclerToTop can reach it; get_factor also
     * reassigns it from G.curentActivity after each successful reply.
     */
    private static RecyclerView recyclerview;
    private TextView txt_header_description;
    private ImageView img_ads;
    /**
     * Static for get_factor's use, and null until onCreateView first runs.
     */
    private static SpinKitView progress_bar;
    private SwipeRefreshLayout btn_refresh;
    /**
     * Filter values sent with each request. They stay -1 until a spinner listener or a static
     * setter changes them, and they outlive any single fragment instance.
     */
    private static int order_type = -1;
    private static int  product_type = -1;
    private static int sort_type = -1;
    /**
     * Sent under the body parameter name count by the refresh and spinner paths.
     */
    private static int product_month = -1;


    public static HomeFragment newInstance() {
        return new HomeFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home1, container, false);
        recyclerview = v.findViewById(R.id.recycler_fragment_home);
        img_ads = v.findViewById(R.id.img_ads);
        txt_header_description = v.findViewById(R.id.fragment_home_txt_header_description);
        btn_refresh = v.findViewById(R.id.fragment_home_refresh_layout);
        progress_bar = v.findViewById(R.id.progress_bar_home);

        // Must run after img_ads is found, since get_ads either loads an image into that view or
        // hides it.
        get_ads();
        txt_header_description.setText(G.setting.get("header_description"));

        btn_refresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Reloads with the current static filters, not with the zeros that
                        // onResume uses.
                        get_factor(get_order_type(),get_product_type(),get_sort_type(),get_product_filter_month());
                        // The refresh spinner stops at once, before the reply arrives, and
                        // progress_bar shows the request state instead.
                        btn_refresh.setRefreshing(false);
                    }
                });

        return v;
    }



    /**
     * Shows the banner only when ads_url and ads_img are both non-null and non-empty; otherwise
     * the image view is set to GONE and takes no space. A tap opens ads_url with an ACTION_VIEW
     * intent, so the system chooses the app that handles it.
     */
    private void get_ads(){
        final String ads_url = G.setting.get("ads_url");
        String ads_image = G.setting.get("ads_img");
        if(ads_url != null && !ads_url.isEmpty() && ads_image != null && !ads_image.isEmpty()){
            Picasso.get().load(ads_image).into(img_ads);
            img_ads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent openURL = new Intent(Intent.ACTION_VIEW);
                    openURL.setData(Uri.parse(ads_url));
                    startActivity(openURL);
                }
            });
        }else
            img_ads.setVisibility(View.GONE);

    }
    @Override
    public void onResume() {
        super.onResume();

         // Runs each time the fragment resumes, with all four filters at 0; the static filter
         // fields are left as they are.
         get_factor(0,0, 0, 0);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the filter and comment icons once the host activity exists; later show and hide
        // changes are handled in onHiddenChanged.
        show_toolbar_items_for_mainActivity();
    }



    /**
     * Turns off the action bar's up arrow only when the host is MainActivity; any other host is
     * left unchanged.
     */
    private void dontshowBackButton() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Register one instance as both the touch listener and the item-selected listener of the same
     * spinner, so that onTouch can set the flag before onItemSelected reads it.
     */
    public class SpinnerOrderTypeInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
        // Set on touch so that only selections made by the user reload the list
        boolean userSelect = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            userSelect = true;
            // Returning false leaves the touch to the spinner, so its dropdown still opens.
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (userSelect) {
                // Positions 0 to 2 map to the same order_type value. Any other position keeps the
                // old order_type but still causes a reload.
                switch (pos) {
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
                get_factor(order_type, product_type, sort_type, product_month);
                // Cleared so that a later selection made by code is ignored until the next touch.
                userSelect = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    public class SpinnerProductTypeInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
        // Set on touch so that only selections made by the user reload the list
        boolean userSelect = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            userSelect = true;
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (userSelect) {
                // Positions 0 to 3 map to the same product_type value. Any other position keeps
                // the old value but still reloads.
                switch (pos) {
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
                get_factor(order_type, product_type, sort_type, product_month);
                userSelect = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }



    /**
     * Posts the four values as form body parameters to AppConfig.URL_GET_FACTOR through Ion, tied
     * to G.curentActivity, so that activity must be set before any call. Callers pass the month
     * filter as the fourth argument, and it goes out as count.
     */
    public static void get_factor( int order_type,int productType,int sortType,int count){
        Log.i("get_factor","runned");
        // Shown again for every request, since each reply hides it; null until the view exists.
        if (progress_bar != null) progress_bar.setVisibility(View.VISIBLE);

                Ion.with(G.curentActivity)
                .load(AppConfig.URL_GET_FACTOR)
                .progressBar(progress_bar)
                .setBodyParameter("product_type", String.valueOf(productType))
                .setBodyParameter("order_type", String.valueOf(order_type))
                .setBodyParameter("sort_type", String.valueOf(sortType))
                .setBodyParameter("count", String.valueOf(count))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        try {
                            // Hidden before parsing, so it goes away even when parsing then fails.
                            progress_bar.setVisibility(View.GONE);
                            // The exception argument is not read. Parse errors, missing keys and
                            // any other exception in this block end in the catch below, which logs
                            // and shows a connection-error toast.
                            final JSONObject json = new JSONObject(result);
                            // The reply is expected to be an object with a boolean error flag,
                            // plus a factor array on success or a msg string on failure.
                            if (!json.getBoolean("error")) {
                                final JSONArray array = json.getJSONArray("factor");

                                final ArrayList<ItemHomeFragment> list = new ArrayList<>();
                                list.clear();

                                // Each row must carry all nine string keys. One missing key throws
                                // and aborts the whole list, and the RecyclerView keeps its old
                                // adapter.
                                for (int i = 0; i < array.length(); i++) {
                                    final ItemHomeFragment item = new ItemHomeFragment();
                                    final JSONObject jsonRow = array.getJSONObject(i);
                                    item.setId(jsonRow.getString("id"));
                                    item.setOrderType(jsonRow.getString("order_type"));
                                    item.setProductType(jsonRow.getString("product_type"));
                                    item.setCost(jsonRow.getString("cost"));
                                    item.setCount(jsonRow.getString("count"));
                                    item.setPrice(jsonRow.getString("price"));
                                    item.setSubmissionDate(jsonRow.getString("submission_date"));
                                    item.setStatus(jsonRow.getString("status"));
                                    item.setMinPrice(jsonRow.getString("min_price"));

                                    list.add(item);
                                }


                                // Looked up again from the current activity rather than kept from
                                // onCreateView. Each success installs a new layout manager and
                                // adapter, so the list starts again from the top.
                                recyclerview = G.curentActivity.findViewById(R.id.recycler_fragment_home);
                                final HomeFramentRecyclerAdapter adapter = new HomeFramentRecyclerAdapter(list);
                                recyclerview.setLayoutManager(new LinearLayoutManager(G.curentActivity));
                                recyclerview.setAdapter(adapter);
                            } else {
                                // The error message is shown from a Runnable posted to this
                                // thread's looper; a missing msg key only prints a stack trace.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            final String msg = json.getString("msg");
                                            MDToast.makeText(G.curentActivity, msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            Log.e("kk error", "error :" + ex.toString());
                            // Fixed user-facing text reporting a failed server connection.
                            MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();

                        }
                    }
                });
    }



    public void scrollRecyclerToTop(){
        // Scrolls smoothly to position 0 using a fresh RecyclerView.State. requireNonNull throws
        // if the RecyclerView has no layout manager yet; get_factor sets one on each successful
        // reply.
        Objects.requireNonNull(recyclerview.getLayoutManager()).smoothScrollToPosition(recyclerview, new RecyclerView.State(), 0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs when a fragment transaction hides or shows this fragment, and keeps the toolbar
        // icons in step with that.
        super.onHiddenChanged(hidden);
        if(!hidden){
            show_toolbar_items_for_mainActivity();
        }
        else{
            hide_toolbar_items_for_mainActivity();
        }

    }



    void show_toolbar_items_for_mainActivity() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            // The icons are shown only while MainActivity's navigation controller reports stack
            // index 0; at any other index they keep their current visibility.
            if (MainActivity.mNavController.getCurrentStackIndex() == 0) {
                ((MainActivity) getActivity()).img_toolbar_filter.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).img_toolbar_comment.setVisibility(View.VISIBLE);
            }

        }
    }


    void hide_toolbar_items_for_mainActivity() {
        // Hides both icons with no stack-index check, unlike the show path.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).img_toolbar_filter.setVisibility(View.GONE);
            ((MainActivity) getActivity()).img_toolbar_comment.setVisibility(View.GONE);
        }
    }



    /**
     * Static accessors over the shared filter state; the refresh listener reads through them.
     */
    public static int get_order_type() {
        return order_type;
    }

    public static int get_product_filter_month() {
        return product_month;
    }

    public static int get_product_type() {
        return product_type;
    }

    public static int get_sort_type() {
        return sort_type;
    }



    /**
     * The setters change only the stored values. Nothing reloads until the next refresh or spinner
     * pick.
     */
    public static void set_order_type(int order_type) {
        HomeFragment.order_type = order_type;
    }

    public static void set_product_filter_month(int product_month) {
        HomeFragment.product_month = product_month;
    }

    public static void set_product_type(int product_type) {
        HomeFragment.product_type = product_type;
    }

    public static void set_sort_type(int sort_type) {
        HomeFragment.sort_type = sort_type;
    }

}
