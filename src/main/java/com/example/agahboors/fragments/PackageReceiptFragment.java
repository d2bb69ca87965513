package com.example.agahboors.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.agahboors.R;

/**
 * Receipt screen. The text fields and button are declared here; onCreateView looks up only the
 * cancel link from the inflated layout.
 */
public class PackageReceiptFragment extends Fragment {
    TextView txt_title, txt_package_type, txt_defined_price, txt_wage, txt_final_price, txt_date, cancel_request;
    Button btn_confirm;

    public PackageReceiptFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_credit_package_and_loan_receipt, container, false);
        cancel_request = view.findViewById(R.id.credit_package_and_loan_recipt_txt_cancel);
        cancel_request.setPaintFlags(cancel_request.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        return view;
    }
}
