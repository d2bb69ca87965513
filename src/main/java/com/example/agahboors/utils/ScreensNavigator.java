/*
 * Wraps a FragNavController so that each bottom-bar tab keeps its own fragment stack. The hosting
 * screen calls init once with its saved state, forwards onSaveInstanceState, and routes back
 * presses through navigateBack. The listener below builds each tab's root fragment by index when
 * it is needed. The bar sits in a static field so the static selection helper can reach it without
 * an instance, and each new navigator replaces it.
 */
package com.example.agahboors.utils;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.example.agahboors.R;
import com.example.agahboors.fragments.CreditPackagesFragment;
import com.example.agahboors.fragments.HistoryFragment;
import com.example.agahboors.fragments.HomeFragment;
import com.example.agahboors.fragments.LoanFragment;
import com.example.agahboors.fragments.MoreFragment;
import com.example.agahboors.fragments.PointsFragment;
import com.example.agahboors.fragments.WalletFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ncapdevi.fragnav.FragNavController;

public class ScreensNavigator {

    /**
     * This field is shared across instances and set by the constructor, so
     * set_bottom_nav_current_item works only after a navigator has been built.
     */
    static BottomNavigationView bottom_nav;

    private final FragNavController mFragNavController;

    public ScreensNavigator(FragNavController fragNavController, BottomNavigationView bottomNav) {
        bottom_nav = bottomNav;
        mFragNavController = fragNavController;
    }

    /**
     * The listener and hide strategy are set before initialize, because initialize builds the
     * first tab's root through the listener. With HIDE, switching tabs hides fragments instead of
     * destroying them.
     */
    public void init(Bundle savedInstanceState) {
        mFragNavController.setRootFragmentListener(mRootFragmentListener);
        mFragNavController.setFragmentHideStrategy(FragNavController.HIDE);
        mFragNavController.initialize(FragNavController.TAB1, savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        mFragNavController.onSaveInstanceState(outState);
    }

    static public void set_bottom_nav_current_item(int itemId) {
        bottom_nav.setSelectedItemId(itemId);
    }

    /**
     * Returns false at a tab's root so the caller can handle back itself, for example by finishing
     * the activity. Otherwise it pops one fragment and returns true.
     */
    public boolean navigateBack() {
        if (mFragNavController.isRootFragment()) {
            return false;
        } else {
            mFragNavController.popFragment();
            return true;
        }
    }

    /**
     * Pushes onto the current tab's stack rather than switching to the history tab.
     */
    public void toHistoryFragment() {
        mFragNavController.pushFragment(HistoryFragment.newInstance());
    }
    public void toHome() {
        // Shows the home tab back at its root, selected in the bottom bar.
        mFragNavController.switchTab(FragNavController.TAB1);
        mFragNavController.clearStack();
        set_bottom_nav_current_item(R.id.nav_home);
    }


    public void toMainTab() {
        mFragNavController.switchTab(FragNavController.TAB1);
    }

    public void toSettings() {
        mFragNavController.switchTab(FragNavController.TAB2);
    }

    private FragNavController.RootFragmentListener mRootFragmentListener = new FragNavController.RootFragmentListener() {
        @Override
        public int getNumberOfRootFragments() {
            // Declares eight tab stacks, TAB1 through TAB8, and each one asks getRootFragment for
            // its root by index.
            return 8;
        }

        @NonNull
        @Override
        public Fragment getRootFragment(int index) {
            // TAB1 gives the home fragment, and any index outside TAB1 to TAB8 throws.
            switch (index) {
                case FragNavController.TAB1:
                    return HomeFragment.newInstance();
                case FragNavController.TAB2:
                    return HistoryFragment.newInstance();
                case FragNavController.TAB3:
                    throw new IllegalStateException("unsupported tab index: " + index);
                case FragNavController.TAB4:
                    return WalletFragment.newInstance();
                case FragNavController.TAB5:
                    return MoreFragment.newInstance();
                case FragNavController.TAB6:
                    return new CreditPackagesFragment();
                case FragNavController.TAB7:
                    return new LoanFragment();
                case FragNavController.TAB8:
                    return new PointsFragment();
                default:
                    throw new IllegalStateException("unsupported tab index: " + index);
            }
        }
    };


}
