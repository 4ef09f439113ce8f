/*
 * Binds the content_activity_module_tutorial_module_2 layout, a FrameLayout root containing a
 * close button. Both inflate methods produce the root and pass it to bind. bind insists on the
 * button and throws if it is absent. frameLayoutTutorialModule2 is the root itself, so that field
 * and getRoot always return the same view.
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

public final class ContentActivityModuleTutorialModule2Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonTutorialCloseModule2;

  /**
   * Points at the same object as rootView; bind assigns it by casting the root.
   */
  @NonNull
  public final FrameLayout frameLayoutTutorialModule2;

  private ContentActivityModuleTutorialModule2Binding(@NonNull FrameLayout rootView,
      @NonNull Button buttonTutorialCloseModule2,
      @NonNull FrameLayout frameLayoutTutorialModule2) {
    this.rootView = rootView;
    this.buttonTutorialCloseModule2 = buttonTutorialCloseModule2;
    this.frameLayoutTutorialModule2 = frameLayoutTutorialModule2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentActivityModuleTutorialModule2Binding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentActivityModuleTutorialModule2Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout parameters, and the root is attached only through addView. With
    // attachToParent true, a null parent fails at that call.
    View root = inflater.inflate(R.layout.content_activity_module_tutorial_module_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The close button is the single lookup. The root serves directly as the FrameLayout field,
   * since findChildViewById does not match the view it starts from.
   */
  @NonNull
  public static ContentActivityModuleTutorialModule2Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.buttonTutorialCloseModule2;
      Button buttonTutorialCloseModule2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonTutorialCloseModule2 == null) {
        break missingId;
      }

      // Throws ClassCastException for a root of another class, after the button check has passed.
      FrameLayout frameLayoutTutorialModule2 = (FrameLayout) rootView;

      return new ContentActivityModuleTutorialModule2Binding((FrameLayout) rootView,
          buttonTutorialCloseModule2, frameLayoutTutorialModule2);
    }
    // Only a missing close button leads here, so the message always names
    // R.id.buttonTutorialCloseModule2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
