/*
 * Inflates the second waiting list step layout and returns it; the fragment itself adds no
 * listeners, arguments or data to the view.
 */
package com.example.agahboors.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.example.agahboors.R;

public class WaithingListStepTwoFragment extends Fragment {
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_waithing_list_step_two, viewGroup, false);
    }
}
