/*
 * Binds the fragment_settings layout, a ScrollView root holding one required LinearLayout, and
 * exposes that container as a typed field. Both inflate overloads delegate to bind, which throws
 * with the id's resource name when the container is missing.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;

public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout linearLayoutSettings;

  private FragmentSettingsBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout linearLayoutSettings) {
    this.rootView = rootView;
    this.linearLayoutSettings = linearLayoutSettings;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used for layout params only. Attaching happens through addView below when
    // requested, so a null parent combined with attachToParent set to true is not supported.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // A view found under this id that is not a LinearLayout fails with ClassCastException at
      // this assignment, before the null check.
      LinearLayout linearLayoutSettings = ViewBindings.findChildViewById(rootView, R.id.linearLayoutSettings);
      if (linearLayoutSettings == null) {
        id = R.id.linearLayoutSettings;
        break missingId;
      }

      // The root must be a ScrollView for this cast to succeed, independent of the child lookup
      // above.
      return new FragmentSettingsBinding((ScrollView) rootView, linearLayoutSettings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
