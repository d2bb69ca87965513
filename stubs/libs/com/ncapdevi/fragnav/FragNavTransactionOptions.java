package com.ncapdevi.fragnav;

/**
 * Stand-in for FragNav's FragNavTransactionOptions (com.ncapdevi:frag-nav, not served here).
 * The app only names it as a parameter type of {@link FragNavSwitchController#switchTab}, so it
 * carries no options.
 */
public class FragNavTransactionOptions {
}
