/*
 * Gives typed access to the views of the fragment_to_do layout: a ConstraintLayout root that holds
 * a fragment container, a no-results LinearLayout, a ListView and a SwipeRefreshLayout. Both
 * inflate overloads end in bind, and callers holding an already inflated root can call bind
 * directly. bind looks up each required child by ID and throws NullPointerException naming the
 * first one it cannot find. A constructed instance therefore always has all four public fields
 * set.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;

public final class FragmentToDoBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which gives callers the root typed as
   * ConstraintLayout rather than plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView baseDownloadFragmentContainerView;

  @NonNull
  public final LinearLayout linearLayoutNoResults;

  @NonNull
  public final ListView listViewNavigation;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayoutNavigation;

  /**
   * Private so that bind is the only way to obtain an instance, and it calls this only after every
   * lookup has succeeded.
   */
  private FragmentToDoBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView baseDownloadFragmentContainerView,
      @NonNull LinearLayout linearLayoutNoResults, @NonNull ListView listViewNavigation,
      @NonNull SwipeRefreshLayout swipeRefreshLayoutNavigation) {
    this.rootView = rootView;
    this.baseDownloadFragmentContainerView = baseDownloadFragmentContainerView;
    this.linearLayoutNoResults = linearLayoutNoResults;
    this.listViewNavigation = listViewNavigation;
    this.swipeRefreshLayoutNavigation = swipeRefreshLayoutNavigation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentToDoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentToDoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // the parent, which is what bind casts; a non-null parent still supplies the root's layout
    // params.
    View root = inflater.inflate(R.layout.fragment_to_do, parent, false);
    // Attaching by hand keeps root pointing at the layout; attachToParent true with a null parent
    // throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentToDoBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // Every lookup writes its ID into id before searching, so a break leaves id naming the view
    // that failed; the order of lookups decides only which ID is reported when several are absent.
    missingId: {
      id = R.id.baseDownloadFragmentContainerView;
      // findChildViewById is generic, so a view with this ID that is not a FragmentContainerView
      // throws ClassCastException at this assignment instead of breaking out.
      FragmentContainerView baseDownloadFragmentContainerView = ViewBindings.findChildViewById(rootView, id);
      if (baseDownloadFragmentContainerView == null) {
        break missingId;
      }

      id = R.id.linearLayoutNoResults;
      LinearLayout linearLayoutNoResults = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutNoResults == null) {
        break missingId;
      }

      id = R.id.listViewNavigation;
      ListView listViewNavigation = ViewBindings.findChildViewById(rootView, id);
      if (listViewNavigation == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayoutNavigation;
      SwipeRefreshLayout swipeRefreshLayoutNavigation = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayoutNavigation == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout.
      return new FragmentToDoBinding((ConstraintLayout) rootView,
          baseDownloadFragmentContainerView, linearLayoutNoResults, listViewNavigation,
          swipeRefreshLayoutNavigation);
    }
    // getResourceName returns a full name of the form package:id/entry, so a missing list ends the
    // message with id/listViewNavigation.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
