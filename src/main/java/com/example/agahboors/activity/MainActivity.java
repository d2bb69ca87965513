/*
 * Runs the app's main screen: a bottom navigation bar, a FragNav controller that keeps a separate
 * fragment stack for each tab index, and a floating menu whose three buttons open tabs 5 to 7.
 * onCreate wires the bar to tab indices and restores navigator state. At launch it also confirms a
 * pending wallet payment with the server and shows first-run and profile prompts. Back presses and
 * the toolbar up arrow pop the current tab's stack first, then return to the home tab, and only
 * then leave the activity. onResume offers a referral code carried by the launching intent. The
 * toolbar filter icon opens a dialog whose spinners write filter values into HomeFragment's static
 * state before it reloads.
 */
package com.example.agahboors.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.customview.widget.Openable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.fragments.BaseFragment;
import com.example.agahboors.fragments.CommentsListFragment;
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
import com.example.agahboors.utils.TotorialViewMaker;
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

/**
 * Acts as the click listener for the floating menu views, as the navigation host that fragments
 * call to push screens, and as the FragNav transaction listener that keeps the toolbar up arrow in
 * step with stack depth.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        BaseFragment.FragmentNavigation, FragNavController.TransactionListener {

    private static final String TAG = "MainActivity";
    /**
     * Static so other code can reach the tab controller without an instance; each onCreate
     * replaces it with a controller bound to this activity's fragment manager and
     * R.id.main_container.
     */
    public static FragNavController mNavController;
    public BottomNavigationView bottom_nav;
    public ImageView img_toolbar_filter, img_toolbar_comment;
    Fragment active_fragment;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    LoanFragment loanFragment;
    HomeFragment homeFragment;
    HistoryFragment historyFragment;
    WalletFragment walletFragment;
    MoreFragment moreFragment;
    EditProfileFragment editProfileFragment;
    CreditPackagesFragment creditPackagesFragment;
    PointsFragment pointsFragment;
    NavController navController;
    Toolbar toolbar;
    CardView fabOne, fabTwo, fabThree;
    LinearLayout linear_layout_for_myFab, linear_layout_center_bottom_nav;
    ImageView fabMain;
    /**
     * Vertical offset of the hidden floating buttons. closeMenu slides them down to this value and
     * openMenu slides them back to 0.
     */
    Float translationY = 100f;
    OvershootInterpolator interpolator = new OvershootInterpolator();
    /**
     * Tracks whether the floating menu is open; openMenu and closeMenu each flip it rather than
     * set it, so they must be called alternately to keep it matching the UI.
     */
    Boolean isMenuOpen = false;
    ScreensNavigator mScreensNavigator;
    AHBottomNavigation bottomNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        walletFragment = new WalletFragment();
        moreFragment = new MoreFragment();
        historyFragment = new HistoryFragment();
        homeFragment = new HomeFragment();
        loanFragment = new LoanFragment();
        pointsFragment = new PointsFragment();

        creditPackagesFragment = new CreditPackagesFragment();
        editProfileFragment = new EditProfileFragment();
        // The controller must exist, with this activity as its listener, before ScreensNavigator
        // and the bar listeners use it.
        mNavController = new FragNavController(getSupportFragmentManager(), R.id.main_container);
        mNavController.setTransactionListener(this);


        bottom_nav = findViewById(R.id.bottom_navigation);
        mScreensNavigator = new ScreensNavigator( mNavController , bottom_nav);
        // Installs FragNav's unique tab-history strategy; its switch callback forwards the index
        // it receives to bottom_nav.setSelectedItemId.
        mNavController.setNavigationStrategy(new UniqueTabHistoryStrategy(new FragNavSwitchController() {
            @Override
            public void switchTab(int index, @Nullable FragNavTransactionOptions transactionOptions) {
                bottom_nav.setSelectedItemId(index);
            }
        }));
        // Passes the saved bundle so the navigator can restore the tab stacks it wrote in
        // onSaveInstanceState.
        mScreensNavigator.init(savedInstanceState);
        // Runs before the selection listener is attached, so this initial highlight of home does
        // not itself call switchTab.
        bottom_nav.setSelectedItemId(R.id.nav_home);
        // Maps bar items to controller tab indices: home 0, history 1, wallet 3, more 4. No
        // handler here switches to index 2. The centre item is accepted but switches nothing; it
        // serves as the bar's neutral selection while a floating-menu tab is shown. Returning
        // false for an unknown id leaves the bar selection unchanged.
        bottom_nav.setOnNavigationItemSelectedListener(menuItem -> {
            int id = menuItem.getItemId();
            if (id == R.id.nav_home) {
                mNavController.switchTab(0);
                return true;
            } else if (id == R.id.nav_history) {
                mNavController.switchTab(1);
                return true;
            } else if (id == R.id.nav_wallet) {
                mNavController.switchTab(3);
                return true;
            } else if (id == R.id.nav_more) {
                mNavController.switchTab(4);
                return true;
            }else if (id == R.id.nav_center){
                return true;
            }

            return false;
        });
        // Reselecting a tab either scrolls its root list to the top, when that tab is current and
        // showing its root fragment type, or otherwise clears the current stack back to its root.
        bottom_nav.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.nav_center:
                        break;

                    case R.id.nav_home:
                        if (mNavController.getCurrentStackIndex() == 0 && mNavController.getCurrentFrag() instanceof HomeFragment) {
                            ((HomeFragment) mNavController.getCurrentFrag()).scrollRecyclerToTop();
                        } else {
                            mNavController.getCurrentStack().clear();
                            mNavController.clearStack();
                        }
                        break;

                    case R.id.nav_history:
                        if (mNavController.getCurrentStackIndex() == 1 && mNavController.getCurrentFrag() instanceof HistoryFragment) {
                            ((HistoryFragment) mNavController.getCurrentFrag()).scrollRecyclerToTop();
                        } else {
                            mNavController.getCurrentStack().clear();
                            mNavController.clearStack();
                        }
                        break;

                    case R.id.nav_wallet:
                        if (mNavController.getCurrentStackIndex() == 3 && mNavController.getCurrentFrag() instanceof WalletFragment) {
                        } else {
                            mNavController.getCurrentStack().clear();
                            mNavController.clearStack();
                        }
                        break;

                    case R.id.nav_more:
                        if (mNavController.getCurrentStackIndex() == 4 && mNavController.getCurrentFrag() instanceof MoreFragment) {
                            ((MoreFragment) mNavController.getCurrentFrag()).scroll();
                        } else {
                            mNavController.getCurrentStack().clear();
                            mNavController.clearStack();
                        }
                        break;
                }
            }
        });


        // A payment counts as pending when last_authority holds a value without "NULL"; its
        // default and the value written after handling are "NULL", so a confirmed or rejected
        // payment is not sent again on the next launch.
        if (!G.preferences.getString("last_authority", "NULL").contains("NULL")) {
            Ion.with(this).load(AppConfig.URL_CONFIRM_WALLET_CHARGE)
                    .setBodyParameter("mobile_number", G.preferences.getString("USER_PHONE", "null"))
                    .setBodyParameter("password", G.userPass())
                    .setBodyParameter("price", G.preferences.getString("last_price", "NULL"))
                    .setBodyParameter("authority", G.preferences.getString("last_authority", "NULL"))
                    .asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    // Any exception while parsing the response is only logged. last_authority is
                    // then left as it was, so the confirmation is retried the next time onCreate
                    // runs.
                    try {
                        final JSONObject jo = new JSONObject(result);
                        if (!jo.getBoolean("error")) {
                            new Handler().post(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // Adds the paid amount to the locally cached balance: a
                                        // stored USER_WALLET of 5000 and last_price "20000" become
                                        // 25000.
                                        G.editor.putLong("USER_WALLET", G.preferences.getLong("USER_WALLET", 0) + Long.parseLong(G.preferences.getString("last_price", "NULL")));
                                        // Clears the pending authority in the same edit so the
                                        // charge is not added twice.
                                        G.editor.putString("last_authority", "NULL");
                                        G.editor.apply();
                                        Log.i("TAG_ion", jo.getString("msg"));

                                        MDToast.makeText(MainActivity.this, jo.getString("msg"), MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS).show();
                                        // Moves to the wallet tab and highlights its bar item so
                                        // the user sees the result of the payment.
                                        mNavController.switchTab(3);
                                        ScreensNavigator.set_bottom_nav_current_item(R.id.nav_wallet);
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                        G.editor.putString("last_authority", "NULL");
                                        G.editor.apply();
                                    }
                                }
                            });
                        } else {

                            new Handler().post(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // A rejected payment also lands on the wallet tab; the
                                        // server message is altered by a string replace before it
                                        // is shown as an error toast.
                                        mNavController.switchTab(3);
                                        ScreensNavigator.set_bottom_nav_current_item(R.id.nav_wallet);
                                        Log.i("TAG_ion_error", jo.getString("msg"));
                                        String msg = jo.getString("msg").replace("خطا", "خطا در پرداخت");
                                        MDToast.makeText(MainActivity.this, msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();


                                        // The pending authority is cleared on rejection too, so
                                        // the same payment is not confirmed again.
                                        G.editor.putString("last_authority", "NULL");
                                        G.editor.apply();
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();

                                    }
                                }
                            });
                        }
                    } catch (Exception ee) {
                        Log.e("kk error", "error :" + ee.toString());
                    }
                }
            });
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // The back arrow icon is set here, but display of the up button starts off and is then
        // toggled by the transaction callbacks according to stack depth.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        img_toolbar_filter = findViewById(R.id.toolbar_img_filter);
        img_toolbar_comment = findViewById(R.id.toolbar_img_comment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        img_toolbar_filter.setOnClickListener(view -> {
            show_filter_dialog();
        });

        img_toolbar_comment.setOnClickListener(view -> {

            goToCommentsListFragment();
        });


        // Must run before the next line, because it looks up linear_layout_center_bottom_nav.
        initFabMenu();
        // Starts the centre layout hidden to match isMenuOpen being false; dispatchTouchEvent
        // treats its visibility as "menu open".
        linear_layout_center_bottom_nav.setVisibility(View.GONE);


        // The flag is written as soon as the tutorial is shown, so it appears only on the first
        // run even if the user leaves it early.
        if (G.preferences.getBoolean("is_first_run", true)) {
            TotorialViewMaker.showPromptForHomeMenu(this);
            G.editor.putBoolean("is_first_run", false).apply();
        }

        // A USER_STATUS of 3 triggers a non-cancelable dialog asking the user to complete their
        // profile; confirming pushes EditProfileFragment onto the current tab's stack, and
        // declining just closes it.
        if (G.preferences.getInt("USER_STATUS", 0) == 3) {
            new AlertDialog.Builder(this)
                    .setTitle("تکمیل پروفایل")
                    .setMessage("جهت واریز مبلغ به حساب و استفاده از تمامی امکانات لازم است پروفایل شما تکمیل گردد")
                    .setCancelable(false)
                    .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mNavController.pushFragment(new EditProfileFragment());
                        }
                    })
                    .setNegativeButton("انصراف", null)
                    .setIcon(R.drawable.ic_wallet_fragment_wallet)
                    .show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        return NavigationUI.navigateUp(navController, (Openable) null);
    }

    @Override
    protected void onResume() {
        // Records this activity in G.curentActivity before the referral flow, whose server
        // callback shows toasts through that field.
        G.curentActivity = this;
        super.onResume();
        // Runs on every resume, but the invite extra is removed once read, so the prompt appears
        // once per intent.
        handle_incomming_reffereal_code();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Selects the centre item, which has no real screen of its own, so no bottom tab looks active
     * while a floating-menu tab is shown.
     */
    void unselect_bottom_nav() {
        ScreensNavigator.set_bottom_nav_current_item(R.id.nav_center);
    }

    @Override
    public void onClick(View view) {
        // Each floating button switches to its own tab (5, 6 or 7), clears the bar selection and
        // then toggles the menu, which closes it in normal use. A click on the background layout
        // only closes the menu if it is open.
        switch (view.getId()) {
            case R.id.fabMain:
                if (isMenuOpen)
                    closeMenu();
                else
                    openMenu();
                break;
            case R.id.myfab_one:
                mNavController.switchTab(5);
                unselect_bottom_nav();
                if (isMenuOpen)
                    closeMenu();
                else
                    openMenu();
                break;
            case R.id.myfab_two:
                mNavController.switchTab(6);
                unselect_bottom_nav();
                if (isMenuOpen)
                    closeMenu();
                else
                    openMenu();
                break;
            case R.id.myfab_three:
                mNavController.switchTab(7);
                unselect_bottom_nav();
                if (isMenuOpen)
                    closeMenu();
                else
                    openMenu();
                break;
            default:
                if (isMenuOpen)
                    closeMenu();
                break;
        }
    }


    private void setFragment(Fragment fragment) {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.addToBackStack("MY");
        fragmentTransaction.commit();
    }

    private void setFragment(Fragment fragment, String TAG) {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.addToBackStack(TAG);
        fragmentTransaction.commit();
    }


    @Override
    public void onBackPressed() {
        // Leaves the activity only when the home tab is selected and already at its root fragment.
        if (bottom_nav.getSelectedItemId() == R.id.nav_home && mNavController.isRootFragment()) {
            super.onBackPressed();
            return;
        }
        // Otherwise it pops the current tab's stack; from the root of any other tab it returns to
        // home. For example, at the root of wallet, back goes to tab 0, and a second back exits.
        if (!mNavController.isRootFragment()) {
            mNavController.popFragment();
        } else {
            mNavController.switchTab(0);
            bottom_nav.setSelectedItemId(R.id.nav_home);
        }
    }

    /**
     * Called after a tab switch; shows the up arrow only when the new tab has fragments above its
     * root. The null checks cover callbacks that arrive before the action bar is set.
     */
    @Override
    public void onTabTransaction(Fragment fragment, int index) {
        // If we have a backstack, show the back button
        if (getSupportActionBar() != null && mNavController != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(!mNavController.isRootFragment());
            getSupportActionBar().setDisplayShowHomeEnabled(!mNavController.isRootFragment());
        }
    }

    /**
     * Does the same as onTabTransaction for pushes and pops within a tab, so the arrow appears
     * after a push and disappears on the pop that reaches the root.
     */
    @Override
    public void onFragmentTransaction(Fragment fragment, FragNavController.TransactionType transactionType) {
        if (getSupportActionBar() != null && mNavController != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(!mNavController.isRootFragment());
            getSupportActionBar().setDisplayShowHomeEnabled(!mNavController.isRootFragment());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow follows the same path as the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    //Float menu

    private void initFabMenu() {
        fabMain = findViewById(R.id.fabMain);
        fabOne = findViewById(R.id.myfab_one);
        fabTwo = findViewById(R.id.myfab_two);
        fabThree = findViewById(R.id.myfab_three);
        linear_layout_for_myFab = findViewById(R.id.linear_layout_mainactivity);
        linear_layout_center_bottom_nav = findViewById(R.id.linear_center_bottom_nav_container);

        // The three buttons start invisible and shifted down by translationY, which is the closed
        // position that openMenu animates away from.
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
        // The background layout shares this listener and falls into onClick's default branch,
        // which only closes the menu.
        linear_layout_for_myFab.setOnClickListener(this);

    }

    /**
     * Shows the centre layout first so dispatchTouchEvent sees the menu as open. It then rotates
     * the main button half a turn over 600 ms while the three buttons fade in and rise to their
     * resting place over 300 ms, with an overshoot curve.
     */
    private void openMenu() {
        isMenuOpen = !isMenuOpen;
        linear_layout_center_bottom_nav.setVisibility(View.VISIBLE);
        fabMain.animate().setInterpolator(interpolator).rotation(180f).setDuration(600).start();

        fabOne.animate().translationY(0).alpha(1f).setInterpolator(interpolator).setDuration(300).start();
        fabTwo.animate().translationY(0).alpha(1f).setInterpolator(interpolator).setDuration(300).start();
        fabThree.animate().translationY(0).alpha(1f).setInterpolator(interpolator).setDuration(300).start();
    }

    /**
     * Reverses openMenu: it hides the centre layout, turns the main button back to 0 degrees, and
     * fades the buttons out while sliding them down by translationY.
     */
    private void closeMenu() {
        isMenuOpen = !isMenuOpen;
        linear_layout_center_bottom_nav.setVisibility(View.GONE);

        fabMain.animate().setInterpolator(interpolator).rotation(0f).setDuration(600).start();

        fabOne.animate().translationY(translationY).alpha(0f).setInterpolator(interpolator).setDuration(300).start();
        fabTwo.animate().translationY(translationY).alpha(0f).setInterpolator(interpolator).setDuration(300).start();
        fabThree.animate().translationY(translationY).alpha(0f).setInterpolator(interpolator).setDuration(300).start();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getGlobalVisibleRect gives window coordinates, matched here against the event's raw
        // screen coordinates to tell whether a touch falls inside the open menu area.
        Rect floatingLayoutRect = new Rect();
        linear_layout_center_bottom_nav.getGlobalVisibleRect(floatingLayoutRect);
        // A touch outside the open menu closes it and is consumed, so the view underneath does not
        // also react. Once the layout is hidden, later events in the same gesture pass through
        // normally.
        if (linear_layout_center_bottom_nav.getVisibility() == View.VISIBLE &&
                !floatingLayoutRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            closeMenu();
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that view inflation in this activity goes
        // through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void pushFragment(Fragment fragment) {
        if (mNavController != null) {
            mNavController.pushFragment(fragment);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

    }

    /**
     * Hands the bundle to ScreensNavigator so the tab stacks can be rebuilt through
     * init(savedInstanceState) in onCreate.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if( mScreensNavigator != null) {
            mScreensNavigator.onSaveInstanceState(outState);
        }
    }

    void handle_incomming_reffereal_code() {
        // Reads the referral code from the intent that started the activity, if it carries an
        // invite_code extra.
        Intent in = getIntent();
        if (in.hasExtra("invite_code")) {
            Bundle bundle = in.getExtras();
            String invite_code = bundle.getString("invite_code");
            // Removes the extra before showing any UI, so later resumes with the same intent do
            // not prompt again.
            in.removeExtra("invite_code");
            // IS_INVITED stays 0 until a code is accepted by the server; after that, any new code
            // only produces a warning toast.
            if (G.preferences.getInt("IS_INVITED", 0) == 0) {
                new AlertDialog.Builder(this)
                        .setTitle("تایید کد معرف")
                        .setMessage("آیامی خواهید از کد معرف " + invite_code + " استفاده کنید؟")
                        .setCancelable(false)
                        .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                set_invite_code(invite_code);
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("انصراف", null)
                        .setIcon(R.drawable.ic_referral_code)
                        .show();
            } else {
                MDToast.makeText(this, "کد معرف قبلا استفاده شده است", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
            }
        }
    }

    private void set_invite_code(String txt) {
        // Sends the user's credentials and the code to the server. On success it records
        // IS_INVITED synchronously with commit, pops one fragment off a non-root stack, and
        // returns to the home tab.
        Ion.with(G.curentActivity).load(AppConfig.URL_SET_INVITE_CODE)
                .setBodyParameter("mobile_number", G.preferences.getString("USER_PHONE", "NULL"))
                .setBodyParameter("password", G.userPass())
                .setBodyParameter("invite_code", txt)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, final String result) {
                try {

                    final JSONObject jo = new JSONObject(result);
                    if (!jo.getBoolean("error")) {
                        MDToast.makeText(G.curentActivity, jo.getString("msg"), MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS).show();
                        // commit rather than apply writes the flag before the navigation that
                        // follows, so a resume right after cannot see the old value.
                        G.editor.putInt("IS_INVITED", 1).commit();
                        if (!mNavController.isRootFragment()) {
                            mNavController.popFragment();
                        }
                        mNavController.switchTab(0);
                        ScreensNavigator.set_bottom_nav_current_item(R.id.nav_home);
                    } else {
                        // A server-side rejection shows the server's message as an error toast;
                        // parse failures and absent responses fall through to the catch below.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    String msg = jo.getString("msg");
                                    MDToast.makeText(G.curentActivity, msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    // Any failure to read the response is reported as a generic connection error
                    // toast.
                    Log.e("kk error", "error :" + ex.toString());
                    MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                }
            }
        });
    }

    void show_filter_dialog() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent because the view is handed to the dialog through setView.
        View v_dialog = inflater.inflate(R.layout.dialog_filter, null);
        Spinner product_filter_spinner_filter = v_dialog.findViewById(R.id.dialog_filter_spinner_product_type_filter);
        Spinner product_filter_spinner_month = v_dialog.findViewById(R.id.dialog_filter_spinner_product_type_filter_month);
        LinearLayout product_filter_month_layout = v_dialog.findViewById(R.id.dialog_filter_layout_spinner_product_type_filter_month);
        Spinner order_filter_spinner_filter = v_dialog.findViewById(R.id.dialog_filter_spinner_order_type_filter);
        Spinner show_filter_spinner_filter = v_dialog.findViewById(R.id.dialog_filter_spinner_show_type_filter);
        Button btn_action = v_dialog.findViewById(R.id.dialog_filter_btn_apply);


        AlertDialog.Builder alert_filter = new AlertDialog.Builder(MainActivity.this);
        alert_filter.setTitle("انتخاب نوع فیلتر")
                .setView(v_dialog)
                .setCancelable(true)
                .setIcon(R.drawable.ic_baseline_tune_24);
        AlertDialog alertDialog = alert_filter.create();


        // Each spinner writes its choice into HomeFragment's static filter state as soon as it
        // changes. Closing the dialog without pressing apply therefore still keeps the new values,
        // although the list is not reloaded.
        order_filter_spinner_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        HomeFragment.set_order_type(0);
                        break;

                    case 1:
                        HomeFragment.set_order_type(1);
                        break;
                    case 2:
                        HomeFragment.set_order_type(2);
                        break;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        product_filter_spinner_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the month filter only applies to product types 1 and 2
                switch (position) {
                    case 0:
                        product_filter_month_layout.setVisibility(View.GONE);
                        HomeFragment.set_product_type(0);
                        break;

                    case 1:
                        product_filter_month_layout.setVisibility(View.VISIBLE);
                        HomeFragment.set_product_type(1);
                        break;
                    case 2:
                        product_filter_month_layout.setVisibility(View.VISIBLE);
                        HomeFragment.set_product_type(2);
                        break;
                    case 3:
                        product_filter_month_layout.setVisibility(View.GONE);
                        HomeFragment.set_product_type(3);
                        break;


                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        product_filter_spinner_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Converts spinner position to a month count: positions 0 to 4 map to 0 (all), 1,
                // 3, 6 and 12. For example, position 3 stores 6.
                switch (position) {
                    case 0://all
                        HomeFragment.set_product_filter_month(0);
                        break;

                    case 1://1 month
                        HomeFragment.set_product_filter_month(1);
                        break;
                    case 2://3 month
                        HomeFragment.set_product_filter_month(3);
                        break;
                    case 3://6 month
                        HomeFragment.set_product_filter_month(6);
                        break;
                    case 4://12 month
                        HomeFragment.set_product_filter_month(12);
                        break;


                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        show_filter_spinner_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The sort value is the position plus one: position 0 stores 1 and position 1
                // stores 2. Other positions leave the stored value unchanged.
                switch (position) {
                    case 0:
                        HomeFragment.set_sort_type(1);
                        break;

                    case 1:
                        HomeFragment.set_sort_type(2);
                        break;


                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the dialog, then reloads HomeFragment's list using all four stored
                // filter values together, read back through its getters.
                alertDialog.dismiss();
                HomeFragment.get_factor(
                        HomeFragment.get_order_type()
                        , HomeFragment.get_product_type()
                        , HomeFragment.get_sort_type(),
                        HomeFragment.get_product_filter_month());

                MDToast.makeText(G.curentActivity, "فیلتر اعمال گردید", MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS).show();
            }
        });


        alertDialog.show();
    }

    /**
     * Opens the comments list on the current tab's stack, telling it which kind of comments to
     * show through its arguments.
     */
    public void goToCommentsListFragment() {
        CommentsListFragment commentsFragment = new CommentsListFragment();
        Bundle b = new Bundle();
        // commentType is "1" when the home tab (index 0) is current and "2" for any other tab,
        // including the floating-menu tabs.
        if(mNavController.getCurrentStackIndex() == 0){
            b.putString("commentType","1");
        }else {

            b.putString("commentType","2");
        }
        commentsFragment.setArguments(b);
        mNavController.pushFragment(commentsFragment);
    }
}
