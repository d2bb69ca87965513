package com.example.agahboors.fragments;

import android.view.View;

import com.example.agahboors.JobTestBase;
import com.example.agahboors.R;
import com.example.agahboors.activity.MainActivity;

/** Opens the More tab as a member would, and reaches the rows of the lists shown under it. */
abstract class MoreScreenTestBase extends JobTestBase {

    /** Signs the member in and taps the bottom bar's More item. */
    static MoreFragment openMore(String mobile) {
        MainActivity main = openSignedIn(mobile);
        click(main.findViewById(R.id.nav_more));
        return waitForFragment(MoreFragment.class);
    }

    /** Measures and lays out the screen holding the view, as a frame would. */
    static void layOut(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
