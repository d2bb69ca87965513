/*
 * Inflates fragment_my_credit_packages and returns it with no view lookups, listeners or data. The
 * framework re-creates it through the empty constructor.
 */
package com.example.agahboors.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.example.agahboors.R;

public class MyCreditPackagesFragment extends Fragment {

    public MyCreditPackagesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_my_credit_packages, container, false);
    }
}
