/*
 * Lists purchasable products as tappable rows, each showing the product cost passed through
 * PersianNumbersToLettersConverter plus its count with a month label. A tap copies the product's
 * type, price bounds, cost, count and id into the G.user_selected_* fields before pushing the next
 * step. That way the step-two fragment can read the selection without arguments. Type "1" leads to
 * the credit-package step; every other type leads to the loan step.
 */
package com.example.agahboors.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.agahboors.R;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.fragments.BaseFragment;
import com.example.agahboors.fragments.BuySellCreditPackageStepTwoFragment;
import com.example.agahboors.fragments.BuySellLoanStepTwoFragment;
import com.example.agahboors.model.ItemProduct;
import com.example.agahboors.utils.G;
import com.example.agahboors.utils.PersianNumbersToLettersConverter;

import java.util.ArrayList;

public class BuySellLoanAndCreditPackageStepOneFragmentRecyclerAdapter extends RecyclerView.Adapter<BuySellLoanAndCreditPackageStepOneFragmentRecyclerAdapter.ViewHolder> implements BaseFragment.FragmentNavigation
{

    ArrayList<ItemProduct> products;

    public BuySellLoanAndCreditPackageStepOneFragmentRecyclerAdapter(ArrayList<ItemProduct> products)
    {
        this.products = products;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position)
    {

        // A new converter is created on every bind; getParsedString turns the cost string into the
        // displayed text.
        PersianNumbersToLettersConverter persianNumbersToLettersConverter = new PersianNumbersToLettersConverter();

        holder.text_product.setText( persianNumbersToLettersConverter.getParsedString(products.get(position).getCost())+"-"+products.get(position).getCount() + " ماه " );

        holder.text_product.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // user just can buy a loan or package, choose one only

                G.user_selected_product_type = products.get(position).getProductType(); // 1 -> package , otherwise loan
                // All six fields are overwritten on each tap, so only the most recently tapped
                // product stays selected.
                G.user_selected_product_min_price = products.get(position).getMinPrice();
                G.user_selected_product_max_price = products.get(position).getMaxPrice();
                G.user_selected_package_type = products.get(position).getCost();
                G.user_selected_date = products.get(position).getCount();
                G.user_selected_package_id = products.get(position).getId();

                // Only the exact string "1" selects the package flow; any other value, including
                // an empty string, goes to the loan flow, and a null type throws here.
                if(G.user_selected_product_type.equals("1"))
                { //means user just wan't to buy a package
                    pushFragment(new BuySellCreditPackageStepTwoFragment());
                }
                else
                {// means user just wan't to buy a loan
                    pushFragment(new BuySellLoanStepTwoFragment());
                }
            }
        });
    }




    @Override
    public int getItemCount()
    {
        return products.size();
    }
    @Override
    public void pushFragment(Fragment fragment)
    {
        MainActivity.mNavController.pushFragment(fragment);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Each row has this one text view, and it is also the click target.
         */
        public TextView text_product;
        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            text_product = itemView.findViewById(R.id.item_product_txt_product);
        }
    }
}
