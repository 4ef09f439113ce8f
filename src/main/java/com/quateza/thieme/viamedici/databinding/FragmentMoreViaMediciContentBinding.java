/*
 * Binds the fragment_more_via_medici_content layout, whose root is a ScrollView, and exposes its
 * one required button. Both inflate overloads go through bind, which fails with the missing view's
 * resource name if that button's id is absent.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;

public final class FragmentMoreViaMediciContentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button buttonToDesktopVersion;

  private FragmentMoreViaMediciContentBinding(@NonNull ScrollView rootView,
      @NonNull Button buttonToDesktopVersion) {
    this.rootView = rootView;
    this.buttonToDesktopVersion = buttonToDesktopVersion;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMoreViaMediciContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMoreViaMediciContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False leaves attaching to the addView call below, so parent only shapes layout params and
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_more_via_medici_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMoreViaMediciContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      Button buttonToDesktopVersion = ViewBindings.findChildViewById(rootView, R.id.buttonToDesktopVersion);
      if (buttonToDesktopVersion == null) {
        id = R.id.buttonToDesktopVersion;
        break missingId;
      }

      // The cast requires the root to be a ScrollView; a different root type throws
      // ClassCastException instead of a missing-view error.
      return new FragmentMoreViaMediciContentBinding((ScrollView) rootView,
          buttonToDesktopVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
