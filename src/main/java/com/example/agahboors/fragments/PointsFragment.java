/*
 * Offers buy and sell entry points for points. Each click sets the global order type ("1" for buy,
 * "2" for sell) and product type "3" before pushing BuySellPointsStepOneFragment. The globals must
 * be set first, because the later steps, including the receipt screen, read them to choose titles,
 * fees and request fields.
 */
package com.example.agahboors.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.agahboors.R;
import com.example.agahboors.utils.G;

public class PointsFragment extends BaseFragment {
    TextView txt_buy_point;
    TextView txt_sell_point;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_points, container, false);
        txt_buy_point = rootView.findViewById(R.id.points_fragment_txt_buy_point);
        txt_sell_point = rootView.findViewById(R.id.points_fragment_txt_sell_point);
        txt_buy_point.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BuySellPointsStepOneFragment buySellPointsStepOneFragment = new BuySellPointsStepOneFragment();
                // The order type is chosen here and stays in G until another selection overwrites
                // it.
                G.user_selected_order_type = "1";
                G.user_selected_product_type="3";
                mFragmentNavigation.pushFragment(buySellPointsStepOneFragment);
            }
        });
        txt_sell_point.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BuySellPointsStepOneFragment buySellPointsStepOneFragment = new BuySellPointsStepOneFragment();
                G.user_selected_order_type = "2";
                G.user_selected_product_type="3";
                mFragmentNavigation.pushFragment(buySellPointsStepOneFragment);
            }
        });
        return rootView;
    }
}
