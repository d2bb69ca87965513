/*
 * Gives typed access to twelve views of the activity_main layout, each held in a final field. A
 * subclass finds the views and passes them to the protected constructor. The static inflate and
 * bind methods create or attach a binding, and then callers use the fields instead of
 * findViewById. The overloads without a component argument pass DataBindingUtil's default
 * component to the deprecated Object-typed versions.
 */
package com.example.agahboors.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.example.agahboors.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Abstract, so every instance comes from a subclass that supplies the concrete views.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ImageView fabMain;

  @NonNull
  public final LinearLayout linearCenterBottomNavContainer;

  @NonNull
  public final LinearLayout linearLayoutMainactivity;

  @NonNull
  public final FrameLayout mainContainer;

  /**
   * The fields are in alphabetical order, so myfabThree comes before myfabTwo. The constructor
   * parameters follow the same order.
   */
  @NonNull
  public final CardView myfabOne;

  @NonNull
  public final CardView myfabThree;

  @NonNull
  public final CardView myfabTwo;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView toolbarImgComment;

  @NonNull
  public final ImageView toolbarImgFilter;

  /**
   * Several parameters share a type: three CardViews and three ImageViews. Swapping two of them
   * still compiles but binds the wrong view, so callers must keep this exact order.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appbar, BottomNavigationView bottomNavigation, ImageView fabMain,
      LinearLayout linearCenterBottomNavContainer, LinearLayout linearLayoutMainactivity,
      FrameLayout mainContainer, CardView myfabOne, CardView myfabThree, CardView myfabTwo,
      Toolbar toolbar, ImageView toolbarImgComment, ImageView toolbarImgFilter) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appbar = appbar;
    this.bottomNavigation = bottomNavigation;
    this.fabMain = fabMain;
    this.linearCenterBottomNavContainer = linearCenterBottomNavContainer;
    this.linearLayoutMainactivity = linearLayoutMainactivity;
    this.mainContainer = mainContainer;
    this.myfabOne = myfabOne;
    this.myfabThree = myfabThree;
    this.myfabTwo = myfabTwo;
    this.toolbar = toolbar;
    this.toolbarImgComment = toolbarImgComment;
    this.toolbarImgFilter = toolbarImgFilter;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot has the usual LayoutInflater meaning: if true, the inflated layout is added to
    // root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id is fixed to activity_main, so this overload always inflates that layout.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null root and attachToRoot false, so no parent layout params apply to the
    // root element.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }

  /**
   * Binds to a view that already exists, such as one set with setContentView, instead of inflating
   * a new one.
   */
  public static ActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast to this type, with the layout id given as activity_main.
    return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
  }
}
