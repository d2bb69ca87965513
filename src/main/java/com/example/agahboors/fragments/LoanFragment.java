/*
 * Loan screen with two tappable texts, one for buying and one for selling. Each tap writes the
 * chosen order type and product type into shared fields on G and then pushes
 * BuySellLoanStepOneFragment through the mFragmentNavigation inherited from BaseFragment.
 */
package com.example.agahboors.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.agahboors.R;
import com.example.agahboors.utils.G;

public class LoanFragment extends BaseFragment {


    TextView txt_buy_loan,txt_sell_loan;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_loan, container, false);

        txt_buy_loan = v.findViewById(R.id.loan_fragment_txt_buy_loan);
        txt_sell_loan = v.findViewById(R.id.loan_fragment_txt_sell_loan);

        txt_buy_loan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BuySellLoanStepOneFragment fragment = new BuySellLoanStepOneFragment();
                // The globals are set before the push so that the step-one fragment can read them;
                // the sell handler differs only in using order type 2.
                G.user_selected_order_type = "1";
                G.user_selected_product_type = "2";
                mFragmentNavigation.pushFragment(fragment);
            }
        });

        txt_sell_loan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BuySellLoanStepOneFragment fragment = new BuySellLoanStepOneFragment();
                G.user_selected_order_type = "2";
                // Product type stays 2 for both buttons, so only the order type tells a buy from a
                // sell.
                G.user_selected_product_type = "2";
                mFragmentNavigation.pushFragment(fragment);
            }
        });

        return v;
    }
}
