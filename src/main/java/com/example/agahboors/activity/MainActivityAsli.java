/*
 * Hosts the main layout and registers itself in G.curentActivity while it is resumed, clearing
 * that reference on destroy only if no other activity has replaced it. The home toolbar action
 * closes it. A floating menu of one main button and three cards is built by initFabMenu, which
 * hides the cards and routes their clicks to onClick. openMenu and closeMenu animate the cards in
 * and out and flip isMenuOpen on each call.
 */
package com.example.agahboors.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.agahboors.R;
import com.example.agahboors.fragments.CreditPackagesFragment;
import com.example.agahboors.fragments.EditProfileFragment;
import com.example.agahboors.fragments.HistoryFragment;
import com.example.agahboors.fragments.HomeFragment;
import com.example.agahboors.fragments.LoanFragment;
import com.example.agahboors.fragments.MoreFragment;
import com.example.agahboors.fragments.PointsFragment;
import com.example.agahboors.fragments.WalletFragment;
import com.example.agahboors.utils.G;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MainActivityAsli extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    ImageView fabMain;
    CardView fabOne, fabTwo, fabThree;
    Toolbar toolbar;
    Boolean isMenuOpen = false;
    /**
     * The offset in pixels that hidden cards sit below their resting place; they slide from 100 to
     * 0 when shown.
     */
    Float translationY = 100f;
    OvershootInterpolator interpolator = new OvershootInterpolator();
    LinearLayout linear_layout_for_myFab, linear_layout_center_bottom_nav;

    public static BottomNavigationView bottom_nav;
    TextView current_wallet_ammount;

    Fragment active_fragment;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    CreditPackagesFragment creditPackagesFragment;
    EditProfileFragment editProfileFragment;
    HistoryFragment historyFragment;
    HomeFragment homeFragment;
    LoanFragment loanFragment;
    MoreFragment moreFragment;
    PointsFragment pointsFragment;
    WalletFragment walletFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onResume() {
        // Set on every resume, so whichever activity resumed last is the one G.curentActivity
        // points to.
        G.curentActivity = this;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps this activity from clearing a reference that another,
        // later-resumed activity has already taken over.
        if (G.curentActivity == this) {
            G.curentActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
    }

    /**
     * Starts each card fully transparent and shifted down by translationY, matching the closed
     * state that openMenu animates from.
     */
    private void initFabMenu() {
        fabMain = findViewById(R.id.fabMain);
        fabOne = findViewById(R.id.myfab_one);
        fabTwo = findViewById(R.id.myfab_two);
        fabThree = findViewById(R.id.myfab_three);
        linear_layout_for_myFab = findViewById(R.id.linear_layout_mainactivity);
        linear_layout_center_bottom_nav = findViewById(R.id.linear_center_bottom_nav_container);
        fabOne.setAlpha(0f);
        fabTwo.setAlpha(0f);
        fabThree.setAlpha(0f);
        fabOne.setTranslationY(translationY);
        fabTwo.setTranslationY(translationY);
        fabThree.setTranslationY(translationY);
        fabMain.setOnClickListener(this);
        fabOne.setOnClickListener(this);
        fabTwo.setOnClickListener(this);
        fabThree.setOnClickListener(this);
        linear_layout_for_myFab.setOnClickListener(this);


    }


    private void openMenu() {
        // The flag is toggled rather than set to true, so it stays correct only if openMenu and
        // closeMenu are called alternately.
        isMenuOpen = !isMenuOpen;
        linear_layout_center_bottom_nav.setVisibility(View.VISIBLE);

        // The main button turns 180 degrees over 600 ms while the cards reach full opacity and
        // their resting place in 300 ms, and the overshoot interpolator lets both go slightly past
        // their target before settling.
        fabMain.animate().setInterpolator(interpolator).rotation(180f).setDuration(600).start();
        fabOne.animate().translationY(0f).alpha(1f).setInterpolator(interpolator).setDuration(300).start();
        fabTwo.animate().translationY(0f).alpha(1f).setInterpolator(interpolator).setDuration(300).start();
        fabThree.animate().translationY(0f).alpha(1f).setInterpolator(interpolator).setDuration(300).start();
    }

    private void closeMenu() {
        isMenuOpen = !isMenuOpen;
        // Hiding the center container with GONE also removes it from layout, unlike INVISIBLE,
        // while the cards go back to the same alpha and offset that initFabMenu gave them.
        linear_layout_center_bottom_nav.setVisibility(View.GONE);
        fabMain.animate().setInterpolator(interpolator).rotation(0f).setDuration(600).start();
        fabOne.animate().translationY(translationY).alpha(0f).setInterpolator(interpolator).setDuration(300).start();
        fabTwo.animate().translationY(translationY).alpha(0f).setInterpolator(interpolator).setDuration(300).start();
        fabThree.animate().translationY(translationY).alpha(0f).setInterpolator(interpolator).setDuration(300).start();
    }
}
