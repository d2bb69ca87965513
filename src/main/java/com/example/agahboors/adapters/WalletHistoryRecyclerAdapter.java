/*
 * Lists wallet transactions. Each row shows the amount in toman with thousands grouping, the time,
 * a description, and an increase or decrease label with a matching icon picked from the
 * transaction type. The formatter is created in onCreateViewHolder and used in onBindViewHolder,
 * which relies on a holder having been created first.
 */
package com.example.agahboors.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.agahboors.R;
import com.example.agahboors.model.ItemWalletHistory;

import org.jetbrains.annotations.NotNull;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WalletHistoryRecyclerAdapter extends RecyclerView.Adapter<WalletHistoryRecyclerAdapter.ViewHolder> {
    ArrayList<ItemWalletHistory> histories;
    DecimalFormat numformat;

    public WalletHistoryRecyclerAdapter(ArrayList<ItemWalletHistory> histories_) {
        this.histories = histories_;
    }

    @NonNull
    @NotNull
    @Override
    public WalletHistoryRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // Pattern "#,###,###" groups thousands and shows no fraction digits. A new instance
        // replaces the field for each holder.
        numformat = new DecimalFormat("#,###,###");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull WalletHistoryRecyclerAdapter.ViewHolder holder, int position) {
        // The price must be a whole-number string, because Long.parseLong throws on decimals or
        // empty text. For example, "250000" is shown as 250,000 followed by the toman label.
        holder.wallet_history_txt_price.setText(numformat.format(Long.parseLong(histories.get(position).getPrice())) + " تومان ");
        holder.wallet_history_txt_date.setText(histories.get(position).getTime());
        holder.wallet_history_txt_descripsion.setText(histories.get(position).getDescription());
        // Type "1" is shown as an increase, and every other value, including an unexpected one, is
        // shown as a decrease. Both branches set the text and the icon, so a recycled holder never
        // keeps the previous row's state.
        if (histories.get(position).getType().equals("1")) {
            holder.wallet_history_txt_price_status.setText("افزایش");
            holder.img_price.setImageResource(R.drawable.ic_wallet_increase);
        } else {
            holder.wallet_history_txt_price_status.setText("کاهش");
            holder.img_price.setImageResource(R.drawable.ic_wallet_decrease);
        }
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    /**
     * Finds the row's four text views and its icon once per inflated layout, for reuse on every
     * bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView wallet_history_txt_price;
        private TextView wallet_history_txt_price_status;
        private TextView wallet_history_txt_date;
        private TextView wallet_history_txt_descripsion;
        ImageView img_price;

        public ViewHolder(View view) {
            super(view);
            wallet_history_txt_price = view.findViewById(R.id.wallet_history_txt_price);
            wallet_history_txt_price_status = view.findViewById(R.id.wallet_history_txt_price_status);
            wallet_history_txt_date = view.findViewById(R.id.wallet_history_txt_date);
            wallet_history_txt_descripsion = view.findViewById(R.id.wallet_history_txt_descripsion);
            img_price = view.findViewById(R.id.wallet_history_img_price);
        }
    }
}
