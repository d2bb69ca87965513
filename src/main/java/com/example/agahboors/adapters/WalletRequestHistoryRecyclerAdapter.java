/*
 * Shows each wallet request as one row, with a formatted amount, a status label, the request and
 * check times, and a description. The list passed to the constructor is stored and read directly.
 * getItemCount sizes the list from it, and onBindViewHolder reads one entry per position.
 * onCreateViewHolder also creates the shared number formatter, which every bind then uses.
 * RecyclerView creates at least one holder before it binds any, so the formatter exists by the
 * first bind.
 */
package com.example.agahboors.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.agahboors.R;
import com.example.agahboors.model.ItemWalletRequestHistory;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WalletRequestHistoryRecyclerAdapter extends RecyclerView.Adapter<WalletRequestHistoryRecyclerAdapter.ViewHolder> {

    /**
     * Held by reference, not copied: adding or removing entries changes what getItemCount reports.
     */
    ArrayList<ItemWalletRequestHistory> histories;
    /**
     * Rebuilt on every onCreateViewHolder call with the same pattern. It groups digits in threes,
     * so a price "1500000" becomes "1,500,000", with separators taken from the default locale.
     */
    DecimalFormat numformat ;

    public WalletRequestHistoryRecyclerAdapter(ArrayList<ItemWalletRequestHistory> histories) {
        this.histories = histories;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        numformat = new DecimalFormat("#,###,###");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_request_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Status "1" means deposited and shows both times. Status "2" means under review and has
        // no check time. Any other value, including an empty string, falls through to "not
        // deposited".
        if (histories.get(position).getStatus().equals("1")) {
            // Double.parseDouble throws NumberFormatException if the price is not numeric.
            holder.wallet_request_history_txt_price.setText(numformat.format(Double.parseDouble(histories.get(position).getPrice())) + " تومان");
            holder.wallet_request_history_txt_status.setText("وضعیت : " + " واریز شده");
            holder.wallet_request_history_txt_request_time.setText("زمان درخواست : " + histories.get(position).getRequestTime());
            holder.wallet_request_history_txt_check_time.setText("زمان بررسی : " + histories.get(position).getCheckTime());
            holder.wallet_requset_history_txt_descripsion.setText(histories.get(position).getDescription());
        } else {
            holder.wallet_request_history_txt_price.setText(numformat.format(Double.parseDouble(histories.get(position).getPrice())) + " تومان");
            holder.wallet_request_history_txt_request_time.setText("زمان درخواست : " + histories.get(position).getRequestTime());
            holder.wallet_requset_history_txt_descripsion.setText(histories.get(position).getDescription());

            if (histories.get(position).getStatus().equals("2")) {
                holder.wallet_request_history_txt_status.setText("وضعیت : " + " در حال بررسی");
                // The check time is cleared, not left alone, because holders are recycled. Without
                // this, a row under review could show the check time of the row last bound to this
                // holder.
                holder.wallet_request_history_txt_check_time.setText("");
            } else {
                holder.wallet_request_history_txt_status.setText("وضعیت : " + " واریز نشده");
                holder.wallet_request_history_txt_check_time.setText("زمان بررسی : " + histories.get(position).getCheckTime());
            }
        }
        // This runs after both branches, so it overrides the description set above. It matches any
        // description containing the letters "null", not only the exact word.
        if (histories.get(position).getDescription().contains("null")){

            holder.wallet_requset_history_txt_descripsion.setText("توضیحی درج نشده");

        }
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }


    /**
     * Looks up the five TextViews once per inflated row, so each bind only sets their text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView wallet_request_history_txt_price, wallet_request_history_txt_request_time, wallet_request_history_txt_check_time, wallet_requset_history_txt_descripsion, wallet_request_history_txt_status;

        public ViewHolder(View view) {
            super(view);

            wallet_request_history_txt_price = view.findViewById(R.id.item_wallet_request_price);
            wallet_request_history_txt_request_time = view.findViewById(R.id.item_wallet_request_request_time);
            wallet_request_history_txt_check_time = view.findViewById(R.id.item_wallet_request_check_time);
            wallet_requset_history_txt_descripsion = view.findViewById(R.id.item_wallet_request_description);
            wallet_request_history_txt_status = view.findViewById(R.id.item_wallet_request_status);

        }
    }

}
