/*
 * Hosts the app's main screens: a FragNavController swaps fragments inside the main container
 * while an AHBottomNavigation bar of five items picks the tab. The bar's items are added in
 * reverse, so bar positions and tab indexes are mirrored both ways: the tab-selected listener maps
 * positions to tabs and the switch controller maps tabs back to positions. On creation it also
 * confirms a payment authority saved in shared preferences with the server, credits the stored
 * wallet balance on success, and shows a profile-completion dialog for one user status. Back
 * presses pop the current tab's stack, fall back to tab 0, and only leave the activity from the
 * home position at its root. Fragments push new screens through pushFragment, which this class
 * provides for BaseFragment.FragmentNavigation.
 */
package com.example.agahboors.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.customview.widget.Openable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.fragments.BaseFragment;
import com.example.agahboors.fragments.CreditPackagesFragment;
import com.example.agahboors.fragments.EditProfileFragment;
import com.example.agahboors.fragments.HistoryFragment;
import com.example.agahboors.fragments.HomeFragment;
import com.example.agahboors.fragments.LoanFragment;
import com.example.agahboors.fragments.MoreFragment;
import com.example.agahboors.fragments.PointsFragment;
import com.example.agahboors.fragments.WalletFragment;
import com.example.agahboors.utils.G;
import com.example.agahboors.utils.ScreensNavigator;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ncapdevi.fragnav.FragNavController;
import com.ncapdevi.fragnav.FragNavSwitchController;
import com.ncapdevi.fragnav.FragNavTransactionOptions;
import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy;
import com.valdesekamdem.library.mdtoast.MDToast;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityWithAHBottomNavigation extends AppCompatActivity implements View.OnClickListener,BaseFragment.FragmentNavigation {

    private static final String TAG = "MainActivity";
    public BottomNavigationView bottom_nav;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    WalletFragment walletFragment;
    MoreFragment moreFragment;
    HistoryFragment historyFragment;
    HomeFragment homeFragment;
    LoanFragment loanFragment;
    PointsFragment pointsFragment;
    CreditPackagesFragment creditPackagesFragment;
    EditProfileFragment editProfileFragment;
    Fragment active_fragment;
    Toolbar toolbar;
    /**
     * Static, so it is shared across every instance of this activity and each onCreate replaces
     * it; pushFragment checks it for null before use.
     */
    public static FragNavController mNavController;
    AHBottomNavigation bottomNavigation;
    ScreensNavigator mScreensNavigator;
    ImageView fabMain;
    /**
     * Downward offset in pixels that holds the three menu cards out of place while hidden;
     * closeMenu animates back to this same value.
     */
    Float translationY=100f;
    /**
     * One interpolator instance is shared by every menu animation, which gives them all the same
     * overshoot at the end.
     */
    OvershootInterpolator interpolator=new OvershootInterpolator();
    Boolean isMenuOpen=false;
    LinearLayout linear_layout_for_myFab;
    LinearLayout linear_layout_center_bottom_nav;
    CardView fabOne,fabTwo,fabThree;
    NavController navController;



    TextView current_wallet_ammount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        /**
         set fragments
         */
        walletFragment=new WalletFragment();
        moreFragment=new MoreFragment();
        historyFragment=new HistoryFragment();
        homeFragment=new HomeFragment();
        loanFragment=new LoanFragment();
        pointsFragment=new PointsFragment();
        creditPackagesFragment=new CreditPackagesFragment();
        editProfileFragment=new EditProfileFragment();

        current_wallet_ammount=findViewById(R.id.wallet_fragment_txt_current_wallet_ammount);
        // The navigator is built before the bar and the strategy, and ScreensNavigator receives
        // this same instance, so the bar, the back handling and the fragments all drive one shared
        // stack set.
        mNavController =new FragNavController(getSupportFragmentManager(), R.id.main_container);
        bottomNavigation=findViewById(R.id.bottom_navigation);

        mScreensNavigator=new ScreensNavigator(mNavController,bottom_nav);
        // The strategy is set before mScreensNavigator.init runs. Whenever the navigator switches
        // tabs on its own, for example while unwinding tab history, this callback moves the bar's
        // highlight to match.
        mNavController.setNavigationStrategy(new UniqueTabHistoryStrategy(new FragNavSwitchController() {
            @Override
            public void switchTab(int index, FragNavTransactionOptions transactionOptions) {
                // items were added in reverse order, so tab index i is at position 4 - i
                bottomNavigation.setCurrentItem(4 - index);
            }
        }));
        mScreensNavigator.init(savedInstanceState);

        // Only the titles and icons are set here; their order on the bar comes from the addItem
        // calls below, not from these variable names.
        AHBottomNavigationItem item=new AHBottomNavigationItem("خانه",R.drawable.ic_bottom_nav_home);
        AHBottomNavigationItem item1=new AHBottomNavigationItem("تاریخچه",R.drawable.ic_bottom_nav_flag);
        AHBottomNavigationItem item2=new AHBottomNavigationItem("",R.drawable.ic_bottom_nav_wallet);
        AHBottomNavigationItem item3=new AHBottomNavigationItem("کیف پول",R.drawable.ic_bottom_nav_wallet);
        AHBottomNavigationItem item4=new AHBottomNavigationItem("بیشتر",R.drawable.ic_bottom_nav_more);

        // After these calls position 0 holds item4 and position 4 holds item, so the home item
        // ends up at position 4.
        bottomNavigation.addItem(item4);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item);

        bottomNavigation.setDefaultBackgroundColor(Color.WHITE);
        bottomNavigation.setAccentColor(ContextCompat.getColor(this, R.color.bottom_nav_item_color_state));
        bottomNavigation.setInactiveColor(Color.BLACK);
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setColored(true);
        // Position 4 is the home item, so the bar opens with home highlighted, matching tab 0 of
        // the navigator.
        bottomNavigation.setCurrentItem(4);


        // items were added in reverse order, so positions map to tabs mirrored
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                Log.i("AH_NAVIGATION","bootm nav position clicked"+position);
                // Each handled case switches to tab 4 minus the position: tapping position 1 opens
                // tab 3, and the switch controller maps tab 3 back to position 1. Position 2, the
                // blank-titled middle item, has no case, so selecting it switches no tab but still
                // returns true.
                switch (position) {
                    case 0: {
                        mNavController.switchTab(4);
                        break;
                    }
                    case 1: {
                        mNavController.switchTab(3);
                        break;
                    }
                    case 3: {
                        mNavController.switchTab(1);
                        break;
                    }
                    case 4: {
                        mNavController.switchTab(0);
                        break;
                    }

                }
                return true;
            }
        });

        // confirm a pending wallet charge left over from a previous payment
        if (!G.preferences.getString("last_authority", "NULL").contains("NULL")){
            // Sends the stored phone, password, price and authority as body parameters, and
            // handles the reply as a plain string.
            Ion.with(this)
                    .load(AppConfig.URL_CONFIRM_WALLET_CHARGE)
                    .setBodyParameter("mobile_number", G.preferences.getString("USER_PHONE", "null"))
                    .setBodyParameter("password", G.userPass())
                    .setBodyParameter("price", G.preferences.getString("last_price", "NULL"))
                    .setBodyParameter("authority", G.preferences.getString("last_authority", "NULL"))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // A failed request or a body that cannot be parsed reaches the outer
                            // catch, which only logs; last_authority then stays set, so the check
                            // runs again on the next creation.
                            try {
                                JSONObject jo =new JSONObject(result);
                                if (!jo.getBoolean("error")){
                                    // The UI work is posted through a Handler created on the
                                    // thread that runs this callback. The last_authority value is
                                    // kept as the string "NULL" rather than removed, because the
                                    // check above looks for that text.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Adds the stored price, parsed as a long, to the
                                                // stored balance: a balance of 5000 and a last_price
                                                // of "2000" give 7000. The authority is then reset
                                                // so the same charge is not credited again.
                                                G.editor.putLong("USER_WALLET", G.preferences.getLong("USER_WALLET", 0) + Long.parseLong(G.preferences.getString("last_price","NULL")));
                                                G.editor.putString("last_authority", "NULL");
                                                G.editor.apply();
                                                Log.i("TAG_ion", jo.getString("msg"));
                                                MDToast.makeText(MainActivityWithAHBottomNavigation.this, jo.getString("msg"), MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS).show();
                                            } catch (JSONException jsonException) {
                                                // If the success message cannot be read, the balance
                                                // has already been written but apply has not yet
                                                // run, so this apply saves it together with the
                                                // cleared authority.
                                                jsonException.printStackTrace();  G.editor.putString("last_authority", "NULL"); G.editor.apply();
                                            }
                                        }
                                    });
                                }else {
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Log.i("TAG_ion_error", jo.getString("msg"));
                                                // The server's message text has one word replaced
                                                // before it is shown, so the toast reads as a
                                                // payment error.
                                                String msg=jo.getString("msg").replace("خطا","خطا در پرداخت");
                                                MDToast.makeText(MainActivityWithAHBottomNavigation.this,msg , MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                                                // The authority is also cleared on a server-reported
                                                // failure, so a rejected charge is not retried.
                                                G.editor.putString("last_authority", "NULL");G.editor.apply();
                                            } catch (JSONException jsonException) {
                                                jsonException.printStackTrace();
                                            }
                                        } });
                                }

                            } catch (Exception ex) {
                                Log.e("kk error", "error :" + ex.toString());
                            }

                        }
                    });

        }

        toolbar=findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // This icon takes the place of the up arrow, and taps on it arrive in
        // onOptionsItemSelected as android.R.id.home.
        toolbar.setNavigationIcon(R.drawable.ic_wallet_decrease);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        initFabMenu();
        // The centre container starts hidden; openMenu makes it visible and closeMenu hides it
        // again.
        linear_layout_center_bottom_nav.setVisibility(View.GONE);

        // The dialog cannot be dismissed by tapping outside it. Its positive listener is empty and
        // its negative listener is null, so either button only closes it.
        if (G.preferences.getInt("USER_STATUS", 0) == 3) {
            new AlertDialog.Builder(this)
                    .setTitle("تکمیل پروفایل")

                    .setMessage("جهت واریز مبلغ به حساب و استفاده از تمامی امکانات لازم است پروفایل شما تکمیل گردد")
                    .setCancelable(false)
                    .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setNegativeButton("انصراف", null)
                    .setIcon(R.drawable.ic_wallet_fragment_wallet).show();


        }


    }

    @Override
    public boolean onSupportNavigateUp() {
        return NavigationUI.navigateUp(navController, (Openable) null);
    }

    @Override
    protected void onResume() {
        // Records this activity in the shared G holder each time it comes to the foreground.
        G.curentActivity=this;
        super.onResume();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setFragment(Fragment fragment) {
        fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack("MY");
        fragmentTransaction.commit();
    }
    private void setFragment(Fragment fragment,String TAG) {
        fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(TAG);
        fragmentTransaction.commit();
    }
    @Override
    public void onBackPressed() {
        // From the home position with only the root fragment on the stack, the default back action
        // runs and the method returns.
        if (bottomNavigation.getCurrentItem()==4){
            if (mNavController.isRootFragment()){
                super.onBackPressed();
                return;
            }
        }
        // Any other tab with a non-root fragment pops one level. A tab at its root switches to tab
        // 0 and moves the highlight to position 4, so a second back press from there leaves the
        // activity.
        if (!mNavController.isRootFragment()) {
            mNavController.popFragment();
        }
        else{
            mNavController.switchTab(0);
            bottomNavigation.setCurrentItem(4);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's navigation icon behaves exactly like the hardware back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }

    }
    /**
     * Views must be looked up here before openMenu or closeMenu runs, since both read these
     * fields. Each card starts transparent and shifted down by translationY, which is the closed
     * state the animations move away from.
     */
    private void initFabMenu() {
        fabMain = findViewById(R.id.fabMain);
        fabOne = findViewById(R.id.myfab_one);
        fabTwo = findViewById(R.id.myfab_two);
        fabThree = findViewById(R.id.myfab_three);
        linear_layout_for_myFab=findViewById(R.id.linear_layout_mainactivity);
        linear_layout_center_bottom_nav=findViewById(R.id.linear_center_bottom_nav_container);

        fabOne.setAlpha(0f);
        fabTwo.setAlpha(0f);
        fabThree.setAlpha(0f);
        fabOne.setTranslationY(translationY);
        fabTwo.setTranslationY(translationY);
        fabThree.setTranslationY(translationY);
        // All four views and the container send their clicks to this activity's onClick.
        fabMain.setOnClickListener(this);
        fabOne.setOnClickListener(this);
        fabTwo.setOnClickListener(this);
        fabThree.setOnClickListener(this);
        linear_layout_for_myFab.setOnClickListener(this);
    }

    private void openMenu() {
        // The flag is flipped rather than set to true, so it only matches the menu's state while
        // openMenu and closeMenu alternate.
        isMenuOpen = !isMenuOpen;
        linear_layout_center_bottom_nav.setVisibility(View.VISIBLE);


        // The main button turns half a turn over 600 ms while each card slides up to its place and
        // fades in over 300 ms.
        fabMain.animate().setInterpolator(interpolator).rotation(180f).setDuration(600).start();
        fabOne.animate().translationY(0f).alpha(1f).setInterpolator(interpolator).setDuration(300).start();
        fabTwo.animate().translationY(0f).alpha(1f).setInterpolator(interpolator).setDuration(300).start();
        fabThree.animate().translationY(0f).alpha(1f).setInterpolator(interpolator).setDuration(300).start();
    }

    private void closeMenu() {
        isMenuOpen = !isMenuOpen;
        // Reverses openMenu: the container is hidden at once, while the cards slide back down by
        // translationY and fade out.
        linear_layout_center_bottom_nav.setVisibility(View.GONE);

        fabMain.animate().setInterpolator(interpolator).rotation(0f).setDuration(600).start();
        fabOne.animate().translationY(translationY).alpha(0f).setInterpolator(interpolator).setDuration(300).start();
        fabTwo.animate().translationY(translationY).alpha(0f).setInterpolator(interpolator).setDuration(300).start();
        fabThree.animate().translationY(translationY).alpha(0f).setInterpolator(interpolator).setDuration(300).start();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated by this activity pass through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void pushFragment(Fragment fragment) {
        // The navigator is only assigned in onCreate, so a push that arrives before then is
        // dropped.
        if (mNavController != null) {
            mNavController.pushFragment(fragment);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        // This two-bundle overload only forwards to the superclass; navigation state is saved in
        // the single-bundle overload below.
        super.onSaveInstanceState(outState, outPersistentState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passes the bundle to the same ScreensNavigator whose init received savedInstanceState in
        // onCreate, so navigation state can be stored with the activity's state.
        if (mScreensNavigator != null) {
            mScreensNavigator.onSaveInstanceState(outState);
        }


    }
}
