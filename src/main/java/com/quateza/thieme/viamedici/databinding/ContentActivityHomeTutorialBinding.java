/*
 * Binds the content_activity_home_tutorial layout: its close button, plus a root FrameLayout that
 * doubles as the frameLayoutTutorialHome field. inflate creates the root and passes it to bind,
 * which needs only the button lookup to succeed before building the binding. A missing button
 * produces a NullPointerException naming its id.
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

public final class ContentActivityHomeTutorialBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonTutorialCloseHome;

  /**
   * Refers to the same FrameLayout as rootView, since bind fills both from the root view.
   */
  @NonNull
  public final FrameLayout frameLayoutTutorialHome;

  private ContentActivityHomeTutorialBinding(@NonNull FrameLayout rootView,
      @NonNull Button buttonTutorialCloseHome, @NonNull FrameLayout frameLayoutTutorialHome) {
    this.rootView = rootView;
    this.buttonTutorialCloseHome = buttonTutorialCloseHome;
    this.frameLayoutTutorialHome = frameLayoutTutorialHome;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentActivityHomeTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentActivityHomeTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_activity_home_tutorial, parent, false);
    // When attaching, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentActivityHomeTutorialBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // This is the only lookup that can fail, so it is the only id the error message can name.
      id = R.id.buttonTutorialCloseHome;
      Button buttonTutorialCloseHome = ViewBindings.findChildViewById(rootView, id);
      if (buttonTutorialCloseHome == null) {
        break missingId;
      }

      // The root is taken by cast instead of by id because findChildViewById searches only beneath
      // rootView; a root that is not a FrameLayout throws ClassCastException.
      FrameLayout frameLayoutTutorialHome = (FrameLayout) rootView;

      return new ContentActivityHomeTutorialBinding((FrameLayout) rootView, buttonTutorialCloseHome,
          frameLayoutTutorialHome);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
