/*
 * Binds the content_activity_module_tutorial_speedmode layout, whose FrameLayout root holds a
 * close button. inflate creates the hierarchy and routes its root through bind. bind requires the
 * button by id and throws when it is missing. The frameLayoutTutorialSpeedmode field is filled
 * from the root itself, so it and getRoot are one and the same object.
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

public final class ContentActivityModuleTutorialSpeedmodeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonTutorialCloseSpeedmode;

  /**
   * Identical to rootView; bind sets it by casting the root rather than by a child lookup.
   */
  @NonNull
  public final FrameLayout frameLayoutTutorialSpeedmode;

  private ContentActivityModuleTutorialSpeedmodeBinding(@NonNull FrameLayout rootView,
      @NonNull Button buttonTutorialCloseSpeedmode,
      @NonNull FrameLayout frameLayoutTutorialSpeedmode) {
    this.rootView = rootView;
    this.buttonTutorialCloseSpeedmode = buttonTutorialCloseSpeedmode;
    this.frameLayoutTutorialSpeedmode = frameLayoutTutorialSpeedmode;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentActivityModuleTutorialSpeedmodeBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentActivityModuleTutorialSpeedmodeBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent for its layout parameters but attached only by the addView below.
    // That call needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.content_activity_module_tutorial_speedmode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up only the close button, below the root. The FrameLayout field is the root, which
   * findChildViewById would not return.
   */
  @NonNull
  public static ContentActivityModuleTutorialSpeedmodeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.buttonTutorialCloseSpeedmode;
      Button buttonTutorialCloseSpeedmode = ViewBindings.findChildViewById(rootView, id);
      if (buttonTutorialCloseSpeedmode == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails here with ClassCastException once the button has
      // been found.
      FrameLayout frameLayoutTutorialSpeedmode = (FrameLayout) rootView;

      return new ContentActivityModuleTutorialSpeedmodeBinding((FrameLayout) rootView,
          buttonTutorialCloseSpeedmode, frameLayoutTutorialSpeedmode);
    }
    // Reached only on a missing close button; the message then names
    // R.id.buttonTutorialCloseSpeedmode.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
