/*
 * Fetches the products of type "1" from the server and shows them in a two-column grid, reloading
 * when the user swipes down. onCreateView inflates the layout, wires the swipe layout and starts
 * the first load. The load posts only the product type. On a reply with error false it maps each
 * element of the product array into an ItemProduct and installs a new adapter. Otherwise it toasts
 * the server's msg, and a parse or view failure shows a fixed error toast.
 */
package com.example.agahboors.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.adapters.BuySellLoanAndCreditPackageStepOneFragmentRecyclerAdapter;
import com.example.agahboors.model.ItemProduct;
import com.example.agahboors.utils.G;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuySellCreditPackageStepOneFragment extends Fragment {

    /**
     * The swipe layout is the only state kept between calls; the list itself lives only in the
     * adapter.
     */
    private SwipeRefreshLayout btn_refresh;

    /**
     * Fragments are re-created through this no-argument constructor, so setup stays in
     * onCreateView.
     */
    public BuySellCreditPackageStepOneFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sell_buy_loan_and_credit_package_step_one, container, false);

        this.btn_refresh = view.findViewById(R.id.fragment_sell_buy_loan_and_credit_package_refresh_layout);

        // The request runs asynchronously, so the grid is empty until the callback installs an
        // adapter.
        get_credit_package_products(view);

        btn_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh indicator is cleared as soon as the new request starts, not when its
                // reply comes back.
                get_credit_package_products(view);
                btn_refresh.setRefreshing(false);
            }
        });
        return view;
    }

    /**
     * The view must be the inflated layout that holds the grid recycler, because the callback
     * looks it up there.
     */
    private void get_credit_package_products(@NonNull View view) {
        // Unlike the answer-request load, this request sends no user credentials, only
        // product_type "1".
        Ion.with(G.curentActivity)
                .load(AppConfig.URL_GET_PRODUCT)
                .setBodyParameter("product_type", "1")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        try {
                            final JSONObject jo = new JSONObject(result);
                            // A missing or non-boolean "error" key throws and falls into the catch
                            // below.
                            if (!jo.getBoolean("error")) {
                                JSONArray jsonArray = jo.getJSONArray("product");

                                ArrayList<ItemProduct> listArray = new ArrayList<>();
                                // Each element needs all seven keys. A single missing key throws,
                                // so the grid is left as it was.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ItemProduct item = new ItemProduct();
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    item.setId(object.getString("id"));
                                    item.setProductType(object.getString("product_type"));
                                    item.setCost(object.getString("cost"));
                                    item.setCount(object.getString("count"));
                                    item.setMinPrice(object.getString("min_price"));
                                    item.setMaxPrice(object.getString("max_price"));
                                    item.setStatus(object.getString("status"));
                                    listArray.add(item);
                                }

                                RecyclerView recyclerView = view.findViewById(R.id.fragment_sell_buy_loan_credit_package_recycler);
                                final BuySellLoanAndCreditPackageStepOneFragmentRecyclerAdapter adapter = new BuySellLoanAndCreditPackageStepOneFragmentRecyclerAdapter(listArray);
                                // Two columns per row, so for example five products fill three
                                // rows, the last holding one item.
                                recyclerView.setLayoutManager(new GridLayoutManager(G.curentActivity, 2));
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                            } else {
                                // The toast is posted to the Handler of the current thread's
                                // looper, so it runs after this callback returns.
                                new Handler().post(new Runnable() {
                                    public void run() {
                                        try {
                                            // If "msg" is missing, the exception is only printed
                                            // and no toast is shown.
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
                            // Any failure in parsing or view setup is logged and ends in this same
                            // fixed server-error toast.
                            Log.e("kk error", "error :" + ie.toString());
                            MDToast mdToast = MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
                            mdToast.show();
                        }
                    }
                });
    }
}
