package com.ncapdevi.fragnav.tabhistory;

import com.ncapdevi.fragnav.FragNavSwitchController;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FragNav's UniqueTabHistoryStrategy (com.ncapdevi:frag-nav, not served here).
 * Records the order in which tabs were visited, each tab once, the most recent last.
 * The app never asks the controller to go back past a tab's root, so the switch controller it
 * passes is never called.
 */
public class UniqueTabHistoryStrategy {

    private final List<Integer> visitedTabs = new ArrayList<>();

    public UniqueTabHistoryStrategy(FragNavSwitchController switchController) {
    }

    /**
     * Called by FragNavController each time a tab is shown.
     */
    public void onSwitchTab(int index) {
        visitedTabs.remove(Integer.valueOf(index));
        visitedTabs.add(index);
    }
}
