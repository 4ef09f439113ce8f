/*
 * Binds the content_activity_home_tutorial_choose_university layout: one close button and a
 * FrameLayout root, exposed both as rootView and as frameLayoutTutorialChooseUniversity. inflate
 * produces the root and defers to bind, which looks up the button by id and then wraps the root.
 * If the button is absent, bind throws a NullPointerException carrying the resource name of the
 * button id.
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

public final class ContentActivityHomeTutorialChooseUniversityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonTutorialCloseChooseUniversity;

  /**
   * Same object as the root, filled from the cast root view rather than from a lookup.
   */
  @NonNull
  public final FrameLayout frameLayoutTutorialChooseUniversity;

  private ContentActivityHomeTutorialChooseUniversityBinding(@NonNull FrameLayout rootView,
      @NonNull Button buttonTutorialCloseChooseUniversity,
      @NonNull FrameLayout frameLayoutTutorialChooseUniversity) {
    this.rootView = rootView;
    this.buttonTutorialCloseChooseUniversity = buttonTutorialCloseChooseUniversity;
    this.frameLayoutTutorialChooseUniversity = frameLayoutTutorialChooseUniversity;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentActivityHomeTutorialChooseUniversityBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentActivityHomeTutorialChooseUniversityBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the result is this layout's root; a given parent still shapes
    // its layout params, and attaching below requires that parent to be non-null.
    View root = inflater.inflate(R.layout.content_activity_home_tutorial_choose_university, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentActivityHomeTutorialChooseUniversityBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // id is set before the lookup so the failure path can report it; this is the single required
      // child.
      id = R.id.buttonTutorialCloseChooseUniversity;
      Button buttonTutorialCloseChooseUniversity = ViewBindings.findChildViewById(rootView, id);
      if (buttonTutorialCloseChooseUniversity == null) {
        break missingId;
      }

      // Casting the root means a layout whose top view is not a FrameLayout fails here with a
      // ClassCastException instead of the missing-view exception.
      FrameLayout frameLayoutTutorialChooseUniversity = (FrameLayout) rootView;

      return new ContentActivityHomeTutorialChooseUniversityBinding((FrameLayout) rootView,
          buttonTutorialCloseChooseUniversity, frameLayoutTutorialChooseUniversity);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
