/*
 * Wraps the content_bg_blue layout, a ConstraintLayout root with no child views bound, so the
 * binding holds only that root. inflate produces the root, and bind wraps it after a null check.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quateza.thieme.viamedici.R;

public final class ContentBgBlueBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ContentBgBlueBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentBgBlueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentBgBlueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent for its layout parameters but attached only through addView, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.content_bg_blue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * No ids are looked up. A null root throws NullPointerException with the message rootView.
   */
  @NonNull
  public static ContentBgBlueBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ConstraintLayout throws ClassCastException at this cast.
    return new ContentBgBlueBinding((ConstraintLayout) rootView);
  }
}
