/*
 * Wraps the fragment_left_navigation layout so callers reach its header divider, navigation list
 * and headline text as typed fields instead of repeated id lookups. Both inflate overloads end in
 * bind, and bind is the only place an instance is built. It resolves every required child, casts
 * the root to ConstraintLayout and passes the four views to the private constructor. A layout that
 * lacks any listed id fails at once with an exception naming that id, so a binding with a null
 * field is never returned.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;

public final class FragmentLeftNavigationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View leftNavigationHeaderDivider;

  @NonNull
  public final ListView listViewLeftNavigation;

  @NonNull
  public final TextView textViewLinksNavigationHeadline;

  private FragmentLeftNavigationBinding(@NonNull ConstraintLayout rootView,
      @NonNull View leftNavigationHeaderDivider, @NonNull ListView listViewLeftNavigation,
      @NonNull TextView textViewLinksNavigationHeadline) {
    this.rootView = rootView;
    this.leftNavigationHeaderDivider = leftNavigationHeaderDivider;
    this.listViewLeftNavigation = listViewLeftNavigation;
    this.textViewLinksNavigationHeadline = textViewLinksNavigationHeadline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLeftNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLeftNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view, so parent only supplies layout
    // params here. Attaching happens just below when asked, which means parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_left_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLeftNavigationBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup record its id and jump straight to the throw.
    // Lookups run in field order, so only the first missing view is reported.
    missingId: {
      View leftNavigationHeaderDivider = ViewBindings.findChildViewById(rootView, R.id.leftNavigationHeaderDivider);
      if (leftNavigationHeaderDivider == null) {
        id = R.id.leftNavigationHeaderDivider;
        break missingId;
      }

      ListView listViewLeftNavigation = ViewBindings.findChildViewById(rootView, R.id.listViewLeftNavigation);
      if (listViewLeftNavigation == null) {
        id = R.id.listViewLeftNavigation;
        break missingId;
      }

      TextView textViewLinksNavigationHeadline = ViewBindings.findChildViewById(rootView, R.id.textViewLinksNavigationHeadline);
      if (textViewLinksNavigationHeadline == null) {
        id = R.id.textViewLinksNavigationHeadline;
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; a root of any other type throws
      // ClassCastException here, even after every child was found.
      return new FragmentLeftNavigationBinding((ConstraintLayout) rootView,
          leftNavigationHeaderDivider, listViewLeftNavigation, textViewLinksNavigationHeadline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
