/*
 * Gives typed access to the views of the content_fragment_search_filter layout, whose
 * ConstraintLayout root contains an AppBarLayout, a Toolbar and three matching view sets named
 * Area, Subject and System. Each set is one ImageView, two LinearLayouts and one ProgressBar, and
 * each field name carries its set's word. inflate turns the layout resource into a view tree and
 * hands the root to bind, which resolves all fourteen required children before the private
 * constructor stores them. Any missing child aborts with an exception instead of yielding a
 * partial binding.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;
import com.google.android.material.appbar.AppBarLayout;

public final class ContentFragmentSearchFilterBinding implements ViewBinding {
  /**
   * The root passed to bind, typed as the layout's ConstraintLayout so getRoot returns it with no
   * cast by the caller.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayoutSearchFilter;

  /**
   * The fields are declared, and looked up in bind, in alphabetical order of name; that order
   * decides which view an exception reports when several are missing.
   */
  @NonNull
  public final ImageView imageViewArea;

  @NonNull
  public final ImageView imageViewSubject;

  @NonNull
  public final ImageView imageViewSystem;

  @NonNull
  public final LinearLayout linearLayoutArea;

  @NonNull
  public final LinearLayout linearLayoutFilterArea;

  @NonNull
  public final LinearLayout linearLayoutFilterSubject;

  @NonNull
  public final LinearLayout linearLayoutFilterSystem;

  @NonNull
  public final LinearLayout linearLayoutSubject;

  @NonNull
  public final LinearLayout linearLayoutSystem;

  @NonNull
  public final ProgressBar progressBarAreaFacets;

  @NonNull
  public final ProgressBar progressBarSubjectFacets;

  @NonNull
  public final ProgressBar progressBarSystemFacets;

  @NonNull
  public final Toolbar toolbar;

  private ContentFragmentSearchFilterBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayoutSearchFilter, @NonNull ImageView imageViewArea,
      @NonNull ImageView imageViewSubject, @NonNull ImageView imageViewSystem,
      @NonNull LinearLayout linearLayoutArea, @NonNull LinearLayout linearLayoutFilterArea,
      @NonNull LinearLayout linearLayoutFilterSubject,
      @NonNull LinearLayout linearLayoutFilterSystem,
      @NonNull LinearLayout linearLayoutSubject, @NonNull LinearLayout linearLayoutSystem,
      @NonNull ProgressBar progressBarAreaFacets, @NonNull ProgressBar progressBarSubjectFacets,
      @NonNull ProgressBar progressBarSystemFacets, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayoutSearchFilter = appBarLayoutSearchFilter;
    this.imageViewArea = imageViewArea;
    this.imageViewSubject = imageViewSubject;
    this.imageViewSystem = imageViewSystem;
    this.linearLayoutArea = linearLayoutArea;
    this.linearLayoutFilterArea = linearLayoutFilterArea;
    this.linearLayoutFilterSubject = linearLayoutFilterSubject;
    this.linearLayoutFilterSystem = linearLayoutFilterSystem;
    this.linearLayoutSubject = linearLayoutSubject;
    this.linearLayoutSystem = linearLayoutSystem;
    this.progressBarAreaFacets = progressBarAreaFacets;
    this.progressBarSubjectFacets = progressBarSubjectFacets;
    this.progressBarSystemFacets = progressBarSystemFacets;
    this.toolbar = toolbar;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root gets no LayoutParams from a container and is not attached; the
   * caller places getRoot() itself.
   */
  @NonNull
  public static ContentFragmentSearchFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentFragmentSearchFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind always receives the inflated root rather than parent, which
    // only shapes LayoutParams. With attachToParent true, parent must be non-null, since addView
    // is then called on it.
    View root = inflater.inflate(R.layout.content_fragment_search_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentFragmentSearchFilterBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // id is set before each search, so after a break it names the first view not found. E.g. if
    // both progressBarAreaFacets and toolbar are absent, the ten earlier lookups succeed, id ends
    // as R.id.progressBarAreaFacets, and toolbar is never searched.
    missingId: {
      id = R.id.appBarLayoutSearchFilter;
      AppBarLayout appBarLayoutSearchFilter = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayoutSearchFilter == null) {
        break missingId;
      }

      id = R.id.imageViewArea;
      ImageView imageViewArea = ViewBindings.findChildViewById(rootView, id);
      if (imageViewArea == null) {
        break missingId;
      }

      id = R.id.imageViewSubject;
      ImageView imageViewSubject = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSubject == null) {
        break missingId;
      }

      id = R.id.imageViewSystem;
      ImageView imageViewSystem = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSystem == null) {
        break missingId;
      }

      id = R.id.linearLayoutArea;
      LinearLayout linearLayoutArea = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutArea == null) {
        break missingId;
      }

      id = R.id.linearLayoutFilterArea;
      LinearLayout linearLayoutFilterArea = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutFilterArea == null) {
        break missingId;
      }

      id = R.id.linearLayoutFilterSubject;
      LinearLayout linearLayoutFilterSubject = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutFilterSubject == null) {
        break missingId;
      }

      id = R.id.linearLayoutFilterSystem;
      LinearLayout linearLayoutFilterSystem = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutFilterSystem == null) {
        break missingId;
      }

      id = R.id.linearLayoutSubject;
      LinearLayout linearLayoutSubject = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutSubject == null) {
        break missingId;
      }

      id = R.id.linearLayoutSystem;
      LinearLayout linearLayoutSystem = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutSystem == null) {
        break missingId;
      }

      id = R.id.progressBarAreaFacets;
      ProgressBar progressBarAreaFacets = ViewBindings.findChildViewById(rootView, id);
      if (progressBarAreaFacets == null) {
        break missingId;
      }

      id = R.id.progressBarSubjectFacets;
      ProgressBar progressBarSubjectFacets = ViewBindings.findChildViewById(rootView, id);
      if (progressBarSubjectFacets == null) {
        break missingId;
      }

      id = R.id.progressBarSystemFacets;
      ProgressBar progressBarSystemFacets = ViewBindings.findChildViewById(rootView, id);
      if (progressBarSystemFacets == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // findChildViewById is generic, so the cast to the AppCompat Toolbar happens at this
      // assignment; a view of an unrelated class under this id throws ClassCastException rather
      // than reaching the null check.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups; the cast throws ClassCastException if the layout
      // root is not a ConstraintLayout.
      return new ContentFragmentSearchFilterBinding((ConstraintLayout) rootView,
          appBarLayoutSearchFilter, imageViewArea, imageViewSubject, imageViewSystem,
          linearLayoutArea, linearLayoutFilterArea, linearLayoutFilterSubject,
          linearLayoutFilterSystem, linearLayoutSubject, linearLayoutSystem, progressBarAreaFacets,
          progressBarSubjectFacets, progressBarSystemFacets, toolbar);
    }
    // getResourceName gives the full package:type/entry name, so the message ends in id/ and the
    // missing entry, e.g. id/progressBarAreaFacets.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
