package com.ncapdevi.fragnav;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FragNav's FragNavController (com.ncapdevi:frag-nav, not served here).
 * Keeps one stack of fragments per tab inside a container view. Each tab's root fragment comes
 * from the RootFragmentListener the first time the tab is shown. Every transaction is committed
 * at once, so a fragment exists as soon as the call returns.
 */
public class FragNavController {

    public static final int TAB1 = 0;
    public static final int TAB2 = 1;
    public static final int TAB3 = 2;
    public static final int TAB4 = 3;
    public static final int TAB5 = 4;
    public static final int TAB6 = 5;
    public static final int TAB7 = 6;
    public static final int TAB8 = 7;

    /** Hide strategy value for hiding and showing fragments; any other value detaches them. */
    public static final int HIDE = 1;
    private static final String KEY_CURRENT_TAB = "fragnav_current_tab";

    public interface RootFragmentListener {
        int getNumberOfRootFragments();

        @NonNull
        Fragment getRootFragment(int index);
    }

    public interface TransactionListener {
        void onTabTransaction(Fragment fragment, int index);

        void onFragmentTransaction(Fragment fragment, TransactionType transactionType);
    }

    public enum TransactionType {
        PUSH,
        POP
    }

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final List<List<Fragment>> stacks = new ArrayList<>();
    private RootFragmentListener rootFragmentListener;
    private TransactionListener transactionListener;
    private UniqueTabHistoryStrategy navigationStrategy;
    private int fragmentHideStrategy;
    private int currentStackIndex = -1;

    public FragNavController(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void setRootFragmentListener(RootFragmentListener rootFragmentListener) {
        this.rootFragmentListener = rootFragmentListener;
    }

    public void setTransactionListener(TransactionListener transactionListener) {
        this.transactionListener = transactionListener;
    }

    public void setNavigationStrategy(UniqueTabHistoryStrategy navigationStrategy) {
        this.navigationStrategy = navigationStrategy;
    }

    public void setFragmentHideStrategy(int fragmentHideStrategy) {
        this.fragmentHideStrategy = fragmentHideStrategy;
    }

    /**
     * Shows the given tab, or the tab saved in savedInstanceState. Fragments the FragmentManager
     * restored into the container are removed: the saved tab starts afresh from its root.
     */
    public void initialize(int index, @Nullable Bundle savedInstanceState) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment.getId() == containerId) {
                transaction.remove(fragment);
            }
        }
        commit(transaction);

        stacks.clear();
        for (int i = 0; i < rootFragmentListener.getNumberOfRootFragments(); i++) {
            stacks.add(new ArrayList<>());
        }
        currentStackIndex = -1;
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt(KEY_CURRENT_TAB, index);
        }
        switchTab(index);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_CURRENT_TAB, currentStackIndex);
    }

    /**
     * Shows the top of the given tab's stack, creating the tab's root first if the tab is new.
     * Switching to the tab already shown does nothing.
     */
    public void switchTab(int index) {
        if (index == currentStackIndex) {
            return;
        }
        List<Fragment> stack = stacks.get(index);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment shown;
        if (stack.isEmpty()) {
            shown = rootFragmentListener.getRootFragment(index);
            stack.add(shown);
            transaction.add(containerId, shown);
        } else {
            shown = stack.get(stack.size() - 1);
            reveal(transaction, shown);
        }
        Fragment previous = getCurrentFrag();
        if (previous != null) {
            conceal(transaction, previous);
        }
        currentStackIndex = index;
        commit(transaction);

        if (navigationStrategy != null) {
            navigationStrategy.onSwitchTab(index);
        }
        if (transactionListener != null) {
            transactionListener.onTabTransaction(shown, index);
        }
    }

    public void pushFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment below = getCurrentFrag();
        if (below != null) {
            conceal(transaction, below);
        }
        transaction.add(containerId, fragment);
        getCurrentStackList().add(fragment);
        commit(transaction);

        if (transactionListener != null) {
            transactionListener.onFragmentTransaction(fragment, TransactionType.PUSH);
        }
    }

    public void popFragment() {
        popFragments(1);
    }

    /**
     * Removes up to count fragments from the current tab, never its root, and shows the new top.
     */
    public void popFragments(int count) {
        List<Fragment> stack = getCurrentStackList();
        int popCount = Math.min(count, stack.size() - 1);
        if (popCount <= 0) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < popCount; i++) {
            transaction.remove(stack.remove(stack.size() - 1));
        }
        Fragment top = stack.get(stack.size() - 1);
        reveal(transaction, top);
        commit(transaction);

        if (transactionListener != null) {
            transactionListener.onFragmentTransaction(top, TransactionType.POP);
        }
    }

    /**
     * Pops the current tab back to its root.
     */
    public void clearStack() {
        popFragments(getCurrentStackList().size() - 1);
    }

    /**
     * A copy of the current tab's stack, root first; changing it leaves the controller as it is.
     */
    public List<Fragment> getCurrentStack() {
        return new ArrayList<>(getCurrentStackList());
    }

    public int getCurrentStackIndex() {
        return currentStackIndex;
    }

    @Nullable
    public Fragment getCurrentFrag() {
        if (currentStackIndex < 0) {
            return null;
        }
        List<Fragment> stack = getCurrentStackList();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public boolean isRootFragment() {
        return currentStackIndex < 0 || getCurrentStackList().size() <= 1;
    }

    private List<Fragment> getCurrentStackList() {
        return stacks.get(currentStackIndex);
    }

    private void conceal(FragmentTransaction transaction, Fragment fragment) {
        if (fragmentHideStrategy == HIDE) {
            transaction.hide(fragment);
        } else {
            transaction.detach(fragment);
        }
    }

    private void reveal(FragmentTransaction transaction, Fragment fragment) {
        if (fragmentHideStrategy == HIDE) {
            transaction.show(fragment);
        } else {
            transaction.attach(fragment);
        }
    }

    /**
     * Commits at once; state loss is allowed because callers may navigate from server replies that
     * arrive after the activity saved its state.
     */
    private void commit(FragmentTransaction transaction) {
        transaction.commitNowAllowingStateLoss();
    }
}
