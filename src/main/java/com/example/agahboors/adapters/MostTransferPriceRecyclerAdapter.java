/*
 * Lists amounts together with how many times each occurred, one text line per row. The formatter
 * is created in onCreateViewHolder and used in onBindViewHolder, so a holder must be created
 * before any bind.
 */
package com.example.agahboors.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.agahboors.R;
import com.example.agahboors.model.ItemMostTransferPrice;

import org.jetbrains.annotations.NotNull;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MostTransferPriceRecyclerAdapter extends RecyclerView.Adapter<MostTransferPriceRecyclerAdapter.ViewHolder> {
    ArrayList<ItemMostTransferPrice> items;
    private DecimalFormat numformat;

    public MostTransferPriceRecyclerAdapter(ArrayList<ItemMostTransferPrice> items_) {
        this.items = items_;
    }

    @NonNull
    @NotNull
    @Override
    public MostTransferPriceRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // Rebuilt for each holder; binding only needs the field to be non-null.
        numformat = new DecimalFormat("#,###,###");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_most_transfer_price, parent, false);
        return new ViewHolder(view);
    }

    /**
     * A non-numeric amount makes Double.parseDouble throw NumberFormatException, which fails the
     * bind.
     */
    @Override
    public void onBindViewHolder(@NonNull @NotNull MostTransferPriceRecyclerAdapter.ViewHolder holder, int position) {
        // The amount is parsed as a double, so decimal text is accepted. The pattern has no
        // fraction digits: "1500.6" shows as "1,501".
        holder.text_description.setText(numformat.format(Double.parseDouble(items.get(position).getAmount())) + " تومان - " + items.get(position).getItemCount() + " مرتبه ");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The only view the row uses; it holds both the amount and the count.
         */
        public TextView text_description;


        public ViewHolder(View view) {
            super(view);

            text_description = view.findViewById(R.id.item_most_transfer_price_txt_description);
        }
    }
}
