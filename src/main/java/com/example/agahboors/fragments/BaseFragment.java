package com.example.agahboors.fragments;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

// Parent of the fragments that open other fragments: mFragmentNavigation is the hosting
// activity, which pushes the new fragment on its current tab.
public class BaseFragment extends Fragment {

    public interface FragmentNavigation {
        void pushFragment(Fragment fragment);
    }

    protected FragmentNavigation mFragmentNavigation;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FragmentNavigation) {
            mFragmentNavigation = (FragmentNavigation) context;
        }
    }
}
