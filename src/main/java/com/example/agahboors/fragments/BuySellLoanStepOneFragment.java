/*
 * Step one of buying or selling a loan: fetches the products of type "2" from
 * AppConfig.URL_GET_PRODUCT and shows them in a two-column grid. The request runs once when the
 * view is created and again on each swipe-to-refresh, both times through get_loan_products with
 * the inflated view. Its callback stops the refresh spinner, then builds the product list and
 * installs a new adapter, or shows the server's msg, or shows a connection error toast.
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

public class BuySellLoanStepOneFragment extends Fragment {

    /**
     * Kept as a field because the request callback must stop its spinner after the view method has
     * returned.
     */
    private SwipeRefreshLayout btn_refresh;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sell_buy_loan_and_credit_package_step_one, container, false);
        btn_refresh = view.findViewById(R.id.fragment_sell_buy_loan_and_credit_package_refresh_layout);

        get_loan_products(view);
        // A refresh repeats the same request; if requests overlap, each one installs its own
        // adapter, so the list shows whichever reply arrives last.
        btn_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                get_loan_products(view);
            }
        });


        return view;
    }

    private void get_loan_products(View view){

        Ion.with(G.curentActivity).load(AppConfig.URL_GET_PRODUCT)
                .setBodyParameter("product_type" , "2")
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // The pull's spinner stops once the reply is in, whatever it holds.
                btn_refresh.setRefreshing(false);

                try {

                    // Any parse failure or missing key from here on is handled by the catch below,
                    // which shows the connection error toast.
                    final JSONObject jo = new JSONObject(result);

                    if (!jo.getBoolean("error")) {

                        JSONArray ja = jo.getJSONArray("product");

                        ArrayList<ItemProduct> itemProducts = new ArrayList<>();

                        for (int i = 0; i < ja.length(); i++) {

                            ItemProduct itemProduct = new ItemProduct();
                            JSONObject jsonObject = ja.getJSONObject(i);

                            // Every product field is read as a string; if any entry lacks one of
                            // these keys, getString throws and the whole list is dropped.
                            itemProduct.setId(jsonObject.getString("id"));
                            itemProduct.setProductType(jsonObject.getString("product_type"));
                            itemProduct.setCost(jsonObject.getString("cost"));
                            itemProduct.setCount(jsonObject.getString("count"));
                            itemProduct.setMinPrice(jsonObject.getString("min_price"));
                            itemProduct.setMaxPrice(jsonObject.getString("max_price"));
                            itemProduct.setStatus(jsonObject.getString("status"));

                            itemProducts.add(itemProduct);

                        }

                        RecyclerView card_recycler = view.findViewById(R.id.fragment_sell_buy_loan_credit_package_recycler);
                        BuySellLoanAndCreditPackageStepOneFragmentRecyclerAdapter mAdapter = new BuySellLoanAndCreditPackageStepOneFragmentRecyclerAdapter(itemProducts);
                        // Two columns; a new layout manager and adapter are set on every reply,
                        // replacing what the previous load showed.
                        card_recycler.setLayoutManager(new GridLayoutManager(G.curentActivity, 2));
                        card_recycler.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();


                    } else {

                        // Posts the server's msg to the current thread's looper, so the toast is
                        // shown after this callback returns.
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

                } catch (Exception error) {

                    // Logged under the kk error tag and reported with the same toast whether the
                    // reply was unreadable or lacked a key.
                    Log.e("kk error", "error :" + error.toString());
                    MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                }
            }

        });

    }


}
