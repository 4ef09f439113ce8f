/*
 * Binds the fragment_type layout, whose ConstraintLayout root must contain a ListView with the ID
 * listViewNavigation. Both inflate overloads funnel into bind. bind either returns a binding that
 * holds the root and that list, or throws NullPointerException naming the missing ID.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;

public final class FragmentTypeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView listViewNavigation;

  private FragmentTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListView listViewNavigation) {
    this.rootView = rootView;
    this.listViewNavigation = listViewNavigation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps root as the layout's own top view for the cast in bind;
    // the attach below needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTypeBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // With only one lookup, id can hold nothing but listViewNavigation when the block is left by
    // break.
    missingId: {
      id = R.id.listViewNavigation;
      ListView listViewNavigation = ViewBindings.findChildViewById(rootView, id);
      if (listViewNavigation == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new FragmentTypeBinding((ConstraintLayout) rootView, listViewNavigation);
    }
    // The resource name, such as package:id/listViewNavigation, makes the exception message
    // readable instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
