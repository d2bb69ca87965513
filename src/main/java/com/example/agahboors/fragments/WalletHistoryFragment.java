/*
 * Shows the user's wallet transaction log in a list, in the reverse of the order the server sends
 * it. When the view is created, and on each pull-to-refresh, get_wallet_history posts the
 * mobile_number and password form fields to the wallet-history endpoint. In Ion's callback it
 * parses the JSON reply into ItemWalletHistory objects and installs a fresh adapter on the
 * recycler it finds in the given root view. A false error flag fills the list, a true one shows
 * the server's msg as a toast, and any exception thrown while parsing shows a fixed error toast.
 */
package com.example.agahboors.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.adapters.WalletHistoryRecyclerAdapter;
import com.example.agahboors.model.ItemWalletHistory;
import com.example.agahboors.utils.G;
import com.koushikdutta.ion.Ion;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletHistoryFragment extends Fragment {
    DecimalFormat numformat;
    /**
     * Kept in a field so the refresh listener can clear its spinner.
     */
    SwipeRefreshLayout btn_refresh;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wallet_history, container, false);

        get_wallet_history(v);

        btn_refresh = v.findViewById(R.id.fragment_wallet_history_refresh_layout);
        // The listener captures the root view v, so a refresh reuses the same recycler. The
        // spinner is cleared as soon as the request starts, not when the reply arrives, because
        // the call is asynchronous.
        btn_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                get_wallet_history(v);
                btn_refresh.setRefreshing(false);
            }
        });

        return v;
    }


    /**
     * Takes the inflated root view because the recycler is looked up inside the callback rather
     * than held in a field. If no phone was saved, the literal string "null" is sent as
     * mobile_number.
     */
    private void get_wallet_history(View v){
        String user_phone=G.preferences.getString("USER_PHONE","null");
        String user_password = G.userPass();
        Ion.with(G.curentActivity)
                .load(AppConfig.URL_GET_WALLET_HISTORY)
                .setBodyParameter("mobile_number", user_phone)
                .setBodyParameter("password", user_password)
                .asString()
                .setCallback((e, result) -> {
                    // The callback's exception argument is not examined. A bad or incomplete reply
                    // shows up as an exception from the JSON calls and falls through to the catch
                    // at the end.
                    try {
                        Log.i("result_ion", "result is" + result);
                        JSONObject jo = new JSONObject(result);
                        boolean error = jo.getBoolean("error");
                        if (!error){
                            JSONArray jsonArray = jo.getJSONArray("log");

                            ArrayList<ItemWalletHistory> itemWalletHistories=new ArrayList<>();
                            itemWalletHistories.clear();
                            // Each entry must carry type, price, time and description. getString
                            // throws on a missing key, which abandons the whole list and leaves
                            // the previous adapter in place.
                            for (int i=0 ; i<jsonArray.length() ; i++){
                                ItemWalletHistory itemWalletHistory = new ItemWalletHistory();
                                JSONObject history = jsonArray.getJSONObject(i);
                                itemWalletHistory.setType(history.getString("type"));
                                itemWalletHistory.setPrice(history.getString("price"));
                                itemWalletHistory.setTime(history.getString("time"));
                                itemWalletHistory.setDescription(history.getString("description"));
                                itemWalletHistories.add(itemWalletHistory);
                            }
                            RecyclerView recyclerView = v.findViewById(R.id.fragment_wallet_history_recycler);
                            // Reversing flips the server order, so a log array [a, b, c] is
                            // displayed as c, b, a.
                            Collections.reverse(itemWalletHistories);
                            WalletHistoryRecyclerAdapter adapter = new WalletHistoryRecyclerAdapter(itemWalletHistories);
                            // A new layout manager and adapter replace the old ones on every load,
                            // so a refresh rebuilds the list from scratch.
                            recyclerView.setLayoutManager(new LinearLayoutManager(G.curentActivity));
                            recyclerView.setAdapter(adapter);
                        }else {
                            // Posting through a Handler bound to the current thread's looper
                            // defers the toast. Reading msg can still throw; that exception is
                            // caught and only printed, so no toast appears.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String msg = jo.getString("msg");
                                        MDToast.makeText(G.curentActivity, msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                                    } catch (JSONException error_msg) {
                                        error_msg.printStackTrace();
                                    }
                                }
                            });
                        }
                    }catch (Exception ex){
                        // Logged under the kk error tag, with a fixed error toast shown to the
                        // user.
                        Log.e("kk error","error :"+ex.toString());
                        MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                    }
                });
    }

}
