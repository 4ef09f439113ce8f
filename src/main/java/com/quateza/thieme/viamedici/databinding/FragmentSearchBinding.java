/*
 * Binds the fragment_search layout and exposes its result list, a progress container and two text
 * views. Creation always ends in bind, which looks up the four ids in field order. bind returns a
 * binding only when every one is present under a ConstraintLayout root, and otherwise throws with
 * the first absent id's resource name. The fields are final references to the inflated views, so
 * state such as visibility or list content lives in the views themselves, not in the binding.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;

public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView listViewSearchResults;

  /**
   * Despite its name, this field is typed LinearLayout, and bind requires the view under this id
   * to be one. A ProgressBar placed there would fail with ClassCastException.
   */
  @NonNull
  public final LinearLayout progressBarSearchFragment;

  @NonNull
  public final TextView textViewNoResults;

  @NonNull
  public final TextView textViewOffline;

  private FragmentSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListView listViewSearchResults, @NonNull LinearLayout progressBarSearchFragment,
      @NonNull TextView textViewNoResults, @NonNull TextView textViewOffline) {
    this.rootView = rootView;
    this.listViewSearchResults = listViewSearchResults;
    this.progressBarSearchFragment = progressBarSearchFragment;
    this.textViewNoResults = textViewNoResults;
    this.textViewOffline = textViewOffline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater: parent only provides layout params, and the
    // explicit addView below attaches only on request, so parent must not be null then.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      ListView listViewSearchResults = ViewBindings.findChildViewById(rootView, R.id.listViewSearchResults);
      if (listViewSearchResults == null) {
        id = R.id.listViewSearchResults;
        break missingId;
      }

      LinearLayout progressBarSearchFragment = ViewBindings.findChildViewById(rootView, R.id.progressBarSearchFragment);
      if (progressBarSearchFragment == null) {
        id = R.id.progressBarSearchFragment;
        break missingId;
      }

      TextView textViewNoResults = ViewBindings.findChildViewById(rootView, R.id.textViewNoResults);
      if (textViewNoResults == null) {
        id = R.id.textViewNoResults;
        break missingId;
      }

      TextView textViewOffline = ViewBindings.findChildViewById(rootView, R.id.textViewOffline);
      if (textViewOffline == null) {
        id = R.id.textViewOffline;
        break missingId;
      }

      // Reached only when all four lookups succeeded; the root cast then requires a
      // ConstraintLayout.
      return new FragmentSearchBinding((ConstraintLayout) rootView, listViewSearchResults,
          progressBarSearchFragment, textViewNoResults, textViewOffline);
    }
    // id is always set here because the block's only exits are a return or a break that assigns it
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
