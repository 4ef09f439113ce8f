/*
 * Gives typed access to the fragment_history layout: a ConstraintLayout root holding a
 * FragmentContainerView, a Button, a LinearLayout, a ListView and a SwipeRefreshLayout. inflate
 * builds the view tree and passes its root to bind, which resolves the five required views in
 * declaration order and then calls the private constructor. The binding only exposes the container
 * view; placing a fragment into it is left to callers.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class FragmentHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound as a plain view; the binding creates no fragment and touches no FragmentManager.
   */
  @NonNull
  public final FragmentContainerView baseDownloadFragmentContainerView;

  @NonNull
  public final Button buttonModule;

  @NonNull
  public final LinearLayout linearLayoutNoResults;

  @NonNull
  public final ListView listViewNavigation;

  /**
   * The binding sets no refresh listener, so refresh behavior is wired by callers through this
   * field.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayoutNavigation;

  /**
   * Private, so every instance has passed all five non-null checks in bind.
   */
  private FragmentHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView baseDownloadFragmentContainerView,
      @NonNull Button buttonModule, @NonNull LinearLayout linearLayoutNoResults,
      @NonNull ListView listViewNavigation,
      @NonNull SwipeRefreshLayout swipeRefreshLayoutNavigation) {
    this.rootView = rootView;
    this.baseDownloadFragmentContainerView = baseDownloadFragmentContainerView;
    this.buttonModule = buttonModule;
    this.linearLayoutNoResults = linearLayoutNoResults;
    this.listViewNavigation = listViewNavigation;
    this.swipeRefreshLayoutNavigation = swipeRefreshLayoutNavigation;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the returned root is unattached and its layout_ attributes get no
   * container LayoutParams.
   */
  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so bind gets the inflated ConstraintLayout rather than parent; parent
    // must be non-null when attachToParent is true, since addView is then called on it.
    View root = inflater.inflate(R.layout.fragment_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHistoryBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // id is assigned before every lookup so a break leaves it naming the first missing view; e.g.
    // with listViewNavigation and swipeRefreshLayoutNavigation both absent, three lookups succeed
    // and the message names listViewNavigation.
    missingId: {
      id = R.id.baseDownloadFragmentContainerView;
      FragmentContainerView baseDownloadFragmentContainerView = ViewBindings.findChildViewById(rootView, id);
      if (baseDownloadFragmentContainerView == null) {
        break missingId;
      }

      id = R.id.buttonModule;
      Button buttonModule = ViewBindings.findChildViewById(rootView, id);
      if (buttonModule == null) {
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

      // Casts the root to ConstraintLayout; another root type throws ClassCastException after all
      // five children were found.
      return new FragmentHistoryBinding((ConstraintLayout) rootView,
          baseDownloadFragmentContainerView, buttonModule, linearLayoutNoResults, listViewNavigation,
          swipeRefreshLayoutNavigation);
    }
    // getResourceName yields package:type/entry, so the message ends with id/ and the missing
    // entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
