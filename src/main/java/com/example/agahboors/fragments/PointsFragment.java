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

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_points, viewGroup, false);
        this.txt_buy_point = inflate.findViewById(R.id.points_fragment_txt_buy_point);
        this.txt_sell_point = inflate.findViewById(R.id.points_fragment_txt_sell_point);
        this.txt_buy_point.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BuySellPointsStepOneFragment buySellPointsStepOneFragment = new BuySellPointsStepOneFragment();
                G.user_selected_order_type = "1";
                G.user_selected_product_type="3";
                PointsFragment.this.mFragmentNavigation.pushFragment(buySellPointsStepOneFragment);
            }
        });
        this.txt_sell_point.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BuySellPointsStepOneFragment buySellPointsStepOneFragment = new BuySellPointsStepOneFragment();
                G.user_selected_order_type = "2";
                G.user_selected_product_type="3";
                PointsFragment.this.mFragmentNavigation.pushFragment(buySellPointsStepOneFragment);
            }
        });
        return inflate;
    }
}
