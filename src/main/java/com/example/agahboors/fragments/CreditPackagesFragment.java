/*
 * Entry screen for credit packages. Each of its two text views records the order and product type
 * on G and pushes BuySellCreditPackageStepOneFragment, so the following steps read the user's
 * choice from those shared static fields rather than from arguments.
 */
package com.example.agahboors.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.agahboors.R;
import com.example.agahboors.utils.G;

public class CreditPackagesFragment extends BaseFragment {
    private TextView txt_buy_credit_package, txt_sell_credit_package;

    /***
     *  1. product type =1 (اعتبار)
     *  2. product type =2 (وام)
     *
     *  1. order type =1 (خرید)
     *  2. order type =2 (فروش)
     ***/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_credit_packages, container, false);
        txt_buy_credit_package = rootView.findViewById(R.id.txt_buy_credit_package);
        txt_sell_credit_package = rootView.findViewById(R.id.txt_sell_credit_package);

        txt_buy_credit_package.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                BuySellCreditPackageStepOneFragment buySellCreditPackageStepOneFragment = new BuySellCreditPackageStepOneFragment();

                // Both G fields must be set before the push, because later steps branch on them;
                // the receipt, for example, adds the buy fee when order type is "1".
                G.user_selected_order_type = "1";
                G.user_selected_product_type = "1";
                // Push fragment
                mFragmentNavigation.pushFragment(buySellCreditPackageStepOneFragment);
            }
        });


        txt_sell_credit_package.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                BuySellCreditPackageStepOneFragment buySellCreditPackageStepOneFragment = new BuySellCreditPackageStepOneFragment();


                // The same step-one fragment serves selling; only order type "2" differs, which
                // makes the receipt subtract the sell fee and skip the wallet check.
                G.user_selected_order_type = "2";
                G.user_selected_product_type = "1";
                // Push fragment
                mFragmentNavigation.pushFragment(buySellCreditPackageStepOneFragment);
            }
        });

        return rootView;
    }
}
