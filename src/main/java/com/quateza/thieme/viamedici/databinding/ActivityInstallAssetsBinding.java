/*
 * Holds typed references to the views of the asset-install screen, so a caller reads the progress
 * views as fields instead of looking them up by id. Either inflate builds the layout and hands its
 * root to bind, or a caller passes an existing root straight to bind. bind looks up the four views
 * in a fixed order and throws on the first one that is absent, so a binding that gets built holds
 * all of them.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;

/**
 * Binding for activity_install_assets: the spinner, the text naming the current step and the
 * current and maximum file counts. Every field is non-null once bind has returned.
 */
public final class ActivityInstallAssetsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressBarInstallingAssets;

  @NonNull
  public final TextView textViewProgress;

  @NonNull
  public final TextView textViewProgressCurrent;

  @NonNull
  public final TextView textViewProgressMax;

  private ActivityInstallAssetsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressBarInstallingAssets, @NonNull TextView textViewProgress,
      @NonNull TextView textViewProgressCurrent, @NonNull TextView textViewProgressMax) {
    this.rootView = rootView;
    this.progressBarInstallingAssets = progressBarInstallingAssets;
    this.textViewProgress = textViewProgress;
    this.textViewProgressCurrent = textViewProgressCurrent;
    this.textViewProgressMax = textViewProgressMax;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInstallAssetsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInstallAssetsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can take layout params from it
    // without adding the view. The adding is done by hand below, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_install_assets, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInstallAssetsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.progressBarInstallingAssets;
      ProgressBar progressBarInstallingAssets = ViewBindings.findChildViewById(rootView, id);
      if (progressBarInstallingAssets == null) {
        break missingId;
      }

      id = R.id.textViewProgress;
      TextView textViewProgress = ViewBindings.findChildViewById(rootView, id);
      if (textViewProgress == null) {
        break missingId;
      }

      id = R.id.textViewProgressCurrent;
      TextView textViewProgressCurrent = ViewBindings.findChildViewById(rootView, id);
      if (textViewProgressCurrent == null) {
        break missingId;
      }

      id = R.id.textViewProgressMax;
      TextView textViewProgressMax = ViewBindings.findChildViewById(rootView, id);
      if (textViewProgressMax == null) {
        break missingId;
      }

      // The cast needs the root itself to be a ConstraintLayout, and it runs only after all four
      // children have been found.
      return new ActivityInstallAssetsBinding((ConstraintLayout) rootView,
          progressBarInstallingAssets, textViewProgress, textViewProgressCurrent,
          textViewProgressMax);
    }
    // Example: if textViewProgress is absent, id still holds R.id.textViewProgress, and the
    // message ends with that id's full name in the form package:id/textViewProgress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
