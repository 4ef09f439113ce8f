/*
 * Binds the content_activity_module_tutorial_module_1 layout, a FrameLayout root with a next
 * button inside it. inflate builds the hierarchy and hands the root to bind. bind requires the
 * button by id and throws if it is absent. The frameLayoutTutorialModule1 field holds the root
 * itself rather than a separate child, so it and getRoot refer to one object.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;

public final class ContentActivityModuleTutorialModule1Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonTutorialNextModule1;

  /**
   * The same reference as rootView, filled by casting the root in bind.
   */
  @NonNull
  public final FrameLayout frameLayoutTutorialModule1;

  private ContentActivityModuleTutorialModule1Binding(@NonNull FrameLayout rootView,
      @NonNull Button buttonTutorialNextModule1,
      @NonNull FrameLayout frameLayoutTutorialModule1) {
    this.rootView = rootView;
    this.buttonTutorialNextModule1 = buttonTutorialNextModule1;
    this.frameLayoutTutorialModule1 = frameLayoutTutorialModule1;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentActivityModuleTutorialModule1Binding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentActivityModuleTutorialModule1Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root here; only the addView below does. That call requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.content_activity_module_tutorial_module_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches below the root for the next button only. The FrameLayout field needs no lookup
   * because it is the root.
   */
  @NonNull
  public static ContentActivityModuleTutorialModule1Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.buttonTutorialNextModule1;
      Button buttonTutorialNextModule1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonTutorialNextModule1 == null) {
        break missingId;
      }

      // If the root is not a FrameLayout, this cast throws ClassCastException even though the
      // button was found.
      FrameLayout frameLayoutTutorialModule1 = (FrameLayout) rootView;

      return new ContentActivityModuleTutorialModule1Binding((FrameLayout) rootView,
          buttonTutorialNextModule1, frameLayoutTutorialModule1);
    }
    // Only the button lookup can lead here, so the message always names
    // R.id.buttonTutorialNextModule1.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
