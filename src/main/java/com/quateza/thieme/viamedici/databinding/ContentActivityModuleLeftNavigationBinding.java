/*
 * Binds the content_activity_module_left_navigation layout: a LinearLayout root with a divider
 * view, a ListView and a headline TextView beneath it. The inflate methods create the hierarchy
 * and hand its root to bind. bind fetches the three children by id in that order and throws on the
 * first one missing, so an instance never holds a null field. The references are final, and the
 * class keeps no other state.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;

public final class ContentActivityModuleLeftNavigationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so whatever view class carries this id is accepted; no cast to a subclass
   * is made.
   */
  @NonNull
  public final View leftNavigationHeaderDivider;

  @NonNull
  public final ListView listViewLeftNavigation;

  @NonNull
  public final TextView textViewLinksNavigationHeadline;

  private ContentActivityModuleLeftNavigationBinding(@NonNull LinearLayout rootView,
      @NonNull View leftNavigationHeaderDivider, @NonNull ListView listViewLeftNavigation,
      @NonNull TextView textViewLinksNavigationHeadline) {
    this.rootView = rootView;
    this.leftNavigationHeaderDivider = leftNavigationHeaderDivider;
    this.listViewLeftNavigation = listViewLeftNavigation;
    this.textViewLinksNavigationHeadline = textViewLinksNavigationHeadline;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentActivityModuleLeftNavigationBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentActivityModuleLeftNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent serves only for layout parameters here. Attaching happens through addView, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.content_activity_module_left_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the divider, then the list, then the headline. Even when all three exist, a root that
   * is not a LinearLayout fails with ClassCastException at the cast below.
   */
  @NonNull
  public static ContentActivityModuleLeftNavigationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.leftNavigationHeaderDivider;
      View leftNavigationHeaderDivider = ViewBindings.findChildViewById(rootView, id);
      if (leftNavigationHeaderDivider == null) {
        break missingId;
      }

      id = R.id.listViewLeftNavigation;
      ListView listViewLeftNavigation = ViewBindings.findChildViewById(rootView, id);
      if (listViewLeftNavigation == null) {
        break missingId;
      }

      id = R.id.textViewLinksNavigationHeadline;
      TextView textViewLinksNavigationHeadline = ViewBindings.findChildViewById(rootView, id);
      if (textViewLinksNavigationHeadline == null) {
        break missingId;
      }

      return new ContentActivityModuleLeftNavigationBinding((LinearLayout) rootView,
          leftNavigationHeaderDivider, listViewLeftNavigation, textViewLinksNavigationHeadline);
    }
    // Example: with the divider and list present but no headline, id here is
    // R.id.textViewLinksNavigationHeadline, and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
