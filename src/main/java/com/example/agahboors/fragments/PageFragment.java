package com.example.agahboors.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.agahboors.R;
import com.example.agahboors.activity.MainActivity;

/**
 * Shows one page: a title plus HTML content rendered in a WebView.
 */
public class PageFragment extends Fragment {
    private WebView webView;
    private TextView title;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page, container, false);
        title = rootView.findViewById(R.id.fragment_page_txt_title);
        webView = rootView.findViewById(R.id.fragment_page_web_view_content);

        // This must run after both views are found, because it writes into them.
        get_page();
        return rootView;
    }

    /**
     * Requires arguments holding "page_title" and "page_content". A missing bundle throws here.
     */
    private void get_page() {
        final Bundle bundle = getArguments();
        final String page_title = bundle.getString("page_title");
        final String text = bundle.getString("page_content");
        title.setText(page_title);
        // The content is handed over as a raw HTML string, so non-ASCII text, '%' and '#' are read
        // as they are. No base URL is given, so relative links have no base.
        webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
    }

    /**
     * This changes the action bar only when the host is MainActivity. Any other host is left
     * unchanged.
     */
    private void showBackButton() {
        // Show Back Button
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * This is the counterpart of showBackButton and has the same MainActivity-only condition.
     */
    private void dontshowBackButton() {
        // Dont Show Back Button
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }
}
