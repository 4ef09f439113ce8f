/*
 * Binds the content_activity_module_tutorial_learn_tools layout, whose FrameLayout root holds a
 * close button. inflate creates the hierarchy and passes its root to bind. bind requires the
 * button by id, throwing if it is absent, and builds the instance. The
 * frameLayoutTutorialLearnTools field is the root itself, so it and getRoot always return the same
 * object.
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

public final class ContentActivityModuleTutorialLearnToolsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonTutorialCloseLearnTools;

  /**
   * The same object as rootView; bind fills it by casting the root, not by searching for a child.
   */
  @NonNull
  public final FrameLayout frameLayoutTutorialLearnTools;

  private ContentActivityModuleTutorialLearnToolsBinding(@NonNull FrameLayout rootView,
      @NonNull Button buttonTutorialCloseLearnTools,
      @NonNull FrameLayout frameLayoutTutorialLearnTools) {
    this.rootView = rootView;
    this.buttonTutorialCloseLearnTools = buttonTutorialCloseLearnTools;
    this.frameLayoutTutorialLearnTools = frameLayoutTutorialLearnTools;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentActivityModuleTutorialLearnToolsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentActivityModuleTutorialLearnToolsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent only for its layout parameters. With attachToParent
    // true, parent must be non-null, since addView is called on it directly.
    View root = inflater.inflate(R.layout.content_activity_module_tutorial_learn_tools, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only the button is searched for, because findChildViewById looks below the root and the
   * FrameLayout field is the root itself.
   */
  @NonNull
  public static ContentActivityModuleTutorialLearnToolsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.buttonTutorialCloseLearnTools;
      Button buttonTutorialCloseLearnTools = ViewBindings.findChildViewById(rootView, id);
      if (buttonTutorialCloseLearnTools == null) {
        break missingId;
      }

      // A root of another class throws ClassCastException here, after the button check has already
      // passed.
      FrameLayout frameLayoutTutorialLearnTools = (FrameLayout) rootView;

      return new ContentActivityModuleTutorialLearnToolsBinding((FrameLayout) rootView,
          buttonTutorialCloseLearnTools, frameLayoutTutorialLearnTools);
    }
    // Reached only when the button is absent; the message carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
