package com.ncapdevi.fragnav;

import androidx.annotation.Nullable;

/**
 * Stand-in for FragNav's FragNavSwitchController (com.ncapdevi:frag-nav, not served here): what a
 * tab history strategy calls to have the app switch to another tab.
 */
public interface FragNavSwitchController {

    void switchTab(int index, @Nullable FragNavTransactionOptions transactionOptions);
}
