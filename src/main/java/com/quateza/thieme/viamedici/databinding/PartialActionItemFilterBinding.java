/*
 * Binds the partial_action_item_filter layout, a FrameLayout root holding one filter badge
 * TextView, to typed fields. inflate passes the inflated root to bind, which looks up the badge by
 * id and either returns the binding or throws, naming the missing id.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;

public final class PartialActionItemFilterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView textViewFilterBadge;

  private PartialActionItemFilterBinding(@NonNull FrameLayout rootView,
      @NonNull TextView textViewFilterBadge) {
    this.rootView = rootView;
    this.textViewFilterBadge = textViewFilterBadge;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartialActionItemFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialActionItemFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params; attaching is done by hand and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.partial_action_item_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialActionItemFilterBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // With a single lookup, a break here always means textViewFilterBadge is absent; a root that
    // is not a FrameLayout instead fails with ClassCastException at the cast below.
    missingId: {
      id = R.id.textViewFilterBadge;
      TextView textViewFilterBadge = ViewBindings.findChildViewById(rootView, id);
      if (textViewFilterBadge == null) {
        break missingId;
      }

      return new PartialActionItemFilterBinding((FrameLayout) rootView, textViewFilterBadge);
    }
    // This is reached only through the break above, so id is always R.id.textViewFilterBadge here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
