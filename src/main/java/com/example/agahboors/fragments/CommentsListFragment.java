/*
 * Shows a list of comments of one type fetched from the server. It also has pull-to-refresh and a
 * floating button that opens a form for adding a comment of that type. onCreateView reads the type
 * from the fragment arguments and starts the first load, and each refresh calls get_comments_list
 * again with the same root view. get_comments_list sends the type to AppConfig.URL_GET_COMMENT,
 * turns the JSON reply into ItemCommetnsList objects and installs a new adapter, or shows an error
 * toast.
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
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.adapters.CommentsListRecyclerAdapter;
import com.example.agahboors.model.ItemCommetnsList;
import com.example.agahboors.utils.G;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsListFragment extends Fragment {
    SwipeRefreshLayout btn_refresh;
    Bundle bundle;
    /**
     * Comment category sent with every list request and passed on to AddCommentFragment; it is
     * "NULL" when the arguments lack the key.
     */
    private String commentType;
    FloatingActionButton fab_add;

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_comments_list, container, false);
        fab_add = rootView.findViewById(R.id.fab_add_fragment_get_comment);
        btn_refresh = rootView.findViewById(R.id.fragment_answer_requests_list_refresh_layout);
        // requireArguments throws if the fragment was created without arguments, so whoever opens
        // it must always set a bundle.
        bundle = requireArguments();
        commentType = bundle.getString("commentType", "NULL");
        get_comments_list(rootView);
        // The new fragment gets its own bundle carrying only commentType, so the add form receives
        // the same category this list shows.
        fab_add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("commentType", commentType);
                AddCommentFragment fragment = new AddCommentFragment();
                fragment.setArguments(bundle);
                MainActivity.mNavController.pushFragment(fragment);
            }
        });
        btn_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                get_comments_list(rootView);
                // The request is asynchronous, so this stops the spinner at once rather than when
                // the new data arrives.
                btn_refresh.setRefreshing(false);
            }
        });
        return rootView;
    }

    private void get_comments_list(final View view) {
        // The type goes as a body parameter and the reply is read as a string. Any exception while
        // parsing, such as an unparsable reply or a missing key, falls to the catch at the end.
        Ion.with(requireActivity()).load(AppConfig.URL_GET_COMMENT).setBodyParameter("type", commentType).asString().setCallback(new FutureCallback<String>() {
            public void onCompleted(Exception exc, String response) {
                final JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // A reply like {"error":false,"comment":[...]} fills the list, while error
                    // true shows the server's msg below. A missing error key throws.
                    if (!jsonObject.getBoolean("error")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("comment");
                        ArrayList<ItemCommetnsList> arrayList = new ArrayList<>();
                        arrayList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ItemCommetnsList itemCommetnsList = new ItemCommetnsList();
                            JSONObject commentObject = jsonArray.getJSONObject(i);
                            // Each of the four keys must be present because getString throws
                            // otherwise, which aborts the whole load instead of skipping one
                            // entry.
                            itemCommetnsList.setType(commentObject.getString("type"));
                            itemCommetnsList.setComment(commentObject.getString("comment"));
                            itemCommetnsList.setAnswer(commentObject.getString("answer"));
                            itemCommetnsList.setFullName(commentObject.getString("full_name"));
                            arrayList.add(itemCommetnsList);
                        }
                        RecyclerView recyclerView = view.findViewById(R.id.recycler_fragment_get_comment);
                        // The listeners of an earlier load go first, so they do not pile up.
                        recyclerView.clearOnScrollListeners();
                        // Hide the add button while scrolling down, show it again when scrolling up
                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                // A positive dy means the content moved up as the user scrolled
                                // down.
                                if (dy > 0 && fab_add.getVisibility() == View.VISIBLE) {
                                    fab_add.hide();
                                } else if (dy < 0 && fab_add.getVisibility() != View.VISIBLE) {
                                    fab_add.show();
                                }
                            }
                        });
                        // A fresh adapter and layout manager are set on every load, so a refresh
                        // replaces the whole list rather than updating items in place.
                        CommentsListRecyclerAdapter commentsListRecyclerAdapter = new CommentsListRecyclerAdapter(arrayList);
                        recyclerView.setLayoutManager(new LinearLayoutManager(G.curentActivity));
                        recyclerView.setAdapter(commentsListRecyclerAdapter);
                        return;
                    }
                    // The message is shown from a Runnable posted to a Handler bound to the
                    // current thread's looper. jsonObject is final so the Runnable can read msg
                    // from it.
                    new Handler().post(new Runnable() {
                        public void run() {
                            try {
                                MDToast.makeText(G.curentActivity, jsonObject.getString("msg"), MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Whatever went wrong, the error is logged under the tag "kk error" and the
                    // user sees the same fixed connection-error toast.
                    Log.e("kk error", "error :" + e.toString());
                    MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                }
            }
        });
    }
}
