/*
 * Binds the views of the activity_module layout, whose root is a DrawerLayout, into one object of
 * typed, non-null fields. Either inflate method inflates that layout and hands the root to bind.
 * bind looks up each required child by id, builds nested bindings for the content, learn_tools and
 * tutorial1 to tutorial3 child views, and passes everything to the private constructor. The first
 * missing id ends the lookup and becomes a NullPointerException naming that id, so a caller gets
 * either a fully populated binding or an exception, never a partial one.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Instances are built only through bind, directly or via inflate, because the constructor is
 * private; every field is final and set once.
 */
public final class ActivityModuleBinding implements ViewBinding {
  /**
   * Held as the binding root and returned by getRoot; bind passes the same DrawerLayout object
   * both here and to drawerLayout.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayoutModule;

  @NonNull
  public final ConstraintLayout constraintLayoutModuleActivity;

  /**
   * Binding of the content include, built by ContentActivityModuleBinding.bind over the child
   * found under R.id.content, so the views inside that include are checked when this binding is
   * built.
   */
  @NonNull
  public final ContentActivityModuleBinding content;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout frameLayoutLeftNavigation;

  /**
   * Nested binding over the child with id learn_tools; the field name drops the underscore of the
   * resource id.
   */
  @NonNull
  public final ContentActivityModuleTutorialLearnToolsBinding learnTools;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ContentActivityModuleTutorialModule1Binding tutorial1;

  @NonNull
  public final ContentActivityModuleTutorialModule2Binding tutorial2;

  /**
   * Built by the speedmode tutorial binding, although the field is named tutorial3 and its view is
   * looked up by R.id.tutorial3.
   */
  @NonNull
  public final ContentActivityModuleTutorialSpeedmodeBinding tutorial3;

  private ActivityModuleBinding(@NonNull DrawerLayout rootView,
      @NonNull AppBarLayout appBarLayoutModule,
      @NonNull ConstraintLayout constraintLayoutModuleActivity,
      @NonNull ContentActivityModuleBinding content, @NonNull DrawerLayout drawerLayout,
      @NonNull FrameLayout frameLayoutLeftNavigation,
      @NonNull ContentActivityModuleTutorialLearnToolsBinding learnTools,
      @NonNull SearchView searchView, @NonNull Toolbar toolbar,
      @NonNull ContentActivityModuleTutorialModule1Binding tutorial1,
      @NonNull ContentActivityModuleTutorialModule2Binding tutorial2,
      @NonNull ContentActivityModuleTutorialSpeedmodeBinding tutorial3) {
    this.rootView = rootView;
    this.appBarLayoutModule = appBarLayoutModule;
    this.constraintLayoutModuleActivity = constraintLayoutModuleActivity;
    this.content = content;
    this.drawerLayout = drawerLayout;
    this.frameLayoutLeftNavigation = frameLayoutLeftNavigation;
    this.learnTools = learnTools;
    this.searchView = searchView;
    this.toolbar = toolbar;
    this.tutorial1 = tutorial1;
    this.tutorial2 = tutorial2;
    this.tutorial3 = tutorial3;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityModuleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityModuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the inflated root itself as the result, and the view
    // is added by hand below; a given parent still supplies its layout params.
    View root = inflater.inflate(R.layout.activity_module, parent, false);
    // A true flag needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityModuleBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in a fixed order and id is set before each one, so on failure it holds the
      // first id not found; for example, if the toolbar is missing but every view before it
      // exists, the message names the toolbar id.
      id = R.id.appBarLayoutModule;
      AppBarLayout appBarLayoutModule = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayoutModule == null) {
        break missingId;
      }

      id = R.id.constraintLayoutModuleActivity;
      ConstraintLayout constraintLayoutModuleActivity = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutModuleActivity == null) {
        break missingId;
      }

      id = R.id.content;
      // Taken as a plain View because only its binding is kept; ContentActivityModuleBinding.bind
      // then checks the views inside it and throws its own exception naming any inner id it cannot
      // find.
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      ContentActivityModuleBinding contentBinding = ContentActivityModuleBinding.bind(content);

      // findChildViewById searches only beneath rootView, so the drawer root is taken by a cast
      // instead of a lookup; a root of another type fails here with a ClassCastException.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.frameLayoutLeftNavigation;
      FrameLayout frameLayoutLeftNavigation = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutLeftNavigation == null) {
        break missingId;
      }

      id = R.id.learn_tools;
      View learnTools = ViewBindings.findChildViewById(rootView, id);
      if (learnTools == null) {
        break missingId;
      }
      ContentActivityModuleTutorialLearnToolsBinding learnToolsBinding = ContentActivityModuleTutorialLearnToolsBinding.bind(learnTools);

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tutorial1;
      View tutorial1 = ViewBindings.findChildViewById(rootView, id);
      if (tutorial1 == null) {
        break missingId;
      }
      ContentActivityModuleTutorialModule1Binding tutorial1Binding = ContentActivityModuleTutorialModule1Binding.bind(tutorial1);

      id = R.id.tutorial2;
      View tutorial2 = ViewBindings.findChildViewById(rootView, id);
      if (tutorial2 == null) {
        break missingId;
      }
      ContentActivityModuleTutorialModule2Binding tutorial2Binding = ContentActivityModuleTutorialModule2Binding.bind(tutorial2);

      id = R.id.tutorial3;
      View tutorial3 = ViewBindings.findChildViewById(rootView, id);
      if (tutorial3 == null) {
        break missingId;
      }
      ContentActivityModuleTutorialSpeedmodeBinding tutorial3Binding = ContentActivityModuleTutorialSpeedmodeBinding.bind(tutorial3);

      // Reached only when every lookup succeeded, so all constructor arguments are non-null.
      return new ActivityModuleBinding((DrawerLayout) rootView, appBarLayoutModule,
          constraintLayoutModuleActivity, contentBinding, drawerLayout, frameLayoutLeftNavigation,
          learnToolsBinding, searchView, toolbar, tutorial1Binding, tutorial2Binding, tutorial3Binding);
    }
    // getResourceName gives the full name of the id in the form package:id/entryName, for example
    // ending in id/searchView when the search view is the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
