/*
 * Shows the user's wallet requests in a list, in the order the server returns them. onCreateView
 * only inflates the layout, caches the recycler and wires up pull-to-refresh. The first load comes
 * from onResume, which the lifecycle runs after the view exists, so the cached recycler is set
 * before any callback uses it. get_wallet_request_history posts the mobile_number and password
 * form fields and parses the JSON reply into ItemWalletRequestHistory objects for a new adapter.
 * If the server reports an error it shows the server's msg, and if parsing fails it shows a fixed
 * error toast.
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
import com.example.agahboors.adapters.WalletRequestHistoryRecyclerAdapter;
import com.example.agahboors.model.ItemWalletRequestHistory;
import com.example.agahboors.utils.G;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletRequestHistoryFragment extends Fragment {
    /**
     * Cached from the inflated view so the network callback can reach it without needing a root
     * view parameter.
     */
    RecyclerView recyclerView;
    SwipeRefreshLayout btn_refresh;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wallet_request_history, container, false);

        recyclerView = v.findViewById(R.id.fragment_wallet_request_history_recycler);

        btn_refresh = v.findViewById(R.id.fragment_wallet_request_history_refresh_layout);
        // A refresh starts a new request and hides the spinner at once, before that request has
        // answered.
        btn_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                get_wallet_request_history();
                btn_refresh.setRefreshing(false);
            }
        });
        return v;
    }

    /**
     * Fetching here means the list reloads each time the fragment returns to the foreground, not
     * only when the view is first created.
     */
    @Override
    public void onResume(){
        super.onResume();
        get_wallet_request_history();
    }


    /**
     * If no phone is stored in preferences, the literal string "null" is posted as mobile_number.
     */
    private void get_wallet_request_history(){
        String user_phone=G.preferences.getString("USER_PHONE","null");
        String user_password = G.userPass();
        Ion.with(G.curentActivity)
                .load(AppConfig.URL_GET_WALLET_REQUEST)
                .setBodyParameter("mobile_number", user_phone)
                .setBodyParameter("password", user_password)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        try {
                            JSONObject jo = new JSONObject(result);
                            boolean error = jo.getBoolean("error");
                            if (!error){
                                // Entries keep the server's order, with no reversal. Each one
                                // needs price, request_time, check_time, description and status; a
                                // missing key throws and drops the whole batch, so the previous
                                // list stays on screen.
                                JSONArray jsonArray = jo.getJSONArray("request");
                                ArrayList<ItemWalletRequestHistory> itemWalletRequestHistories=new ArrayList<>();
                                itemWalletRequestHistories.clear();
                                for (int i=0 ; i<jsonArray.length() ; i++){
                                    ItemWalletRequestHistory itemWalletRequestHistory = new ItemWalletRequestHistory();
                                    JSONObject history = jsonArray.getJSONObject(i);
                                    itemWalletRequestHistory.setPrice(history.getString("price"));
                                    itemWalletRequestHistory.setRequestTime(history.getString("request_time"));
                                    itemWalletRequestHistory.setCheckTime(history.getString("check_time"));
                                    itemWalletRequestHistory.setDescription(history.getString("description"));
                                    itemWalletRequestHistory.setStatus(history.getString("status"));
                                    itemWalletRequestHistories.add(itemWalletRequestHistory);
                                }
                                // A fresh adapter and layout manager are attached on each load,
                                // replacing whatever list was shown before.
                                WalletRequestHistoryRecyclerAdapter adapter = new WalletRequestHistoryRecyclerAdapter(itemWalletRequestHistories);
                                recyclerView.setLayoutManager(new LinearLayoutManager(G.curentActivity));
                                recyclerView.setAdapter(adapter);
                            }else {
                                // The server's msg is read inside the posted runnable. If msg is
                                // missing, only a stack trace is printed and no toast appears.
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
                            // Any exception from parsing lands here, such as a reply that is not
                            // JSON or one without the error flag. It is logged under the kk error
                            // tag and reported with a fixed toast.
                            Log.e("kk error","error :"+ex.toString());
                            MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }
                    }
                });
    }
}
