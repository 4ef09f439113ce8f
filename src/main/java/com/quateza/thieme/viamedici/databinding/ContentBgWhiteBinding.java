/*
 * Wraps the content_bg_white layout, a ConstraintLayout root with no child views bound, so the
 * binding holds only that root. inflate creates the root, and bind wraps it after checking it for
 * null.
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

public final class ContentBgWhiteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ContentBgWhiteBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentBgWhiteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentBgWhiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only; attaching happens via addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.content_bg_white, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Performs no id lookups. A null root throws NullPointerException with the message rootView.
   */
  @NonNull
  public static ContentBgWhiteBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a ConstraintLayout.
    return new ContentBgWhiteBinding((ConstraintLayout) rootView);
  }
}
