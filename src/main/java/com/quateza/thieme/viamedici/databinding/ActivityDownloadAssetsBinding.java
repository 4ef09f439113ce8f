/*
 * Binds the download-assets layout to typed fields holding its eight child views and its
 * ConstraintLayout root. Callers inflate through either inflate method or pass an existing tree to
 * bind. Both routes converge on bind, which resolves each id under the root and feeds the results
 * to the private constructor. A missing id ends in an exception naming that id, so no binding is
 * ever built with null fields.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;
import com.google.android.material.appbar.AppBarLayout;

public final class ActivityDownloadAssetsBinding implements ViewBinding {
  /**
   * Private root, exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayoutDownloadAssets;

  @NonNull
  public final Button buttonChangeUniversity;

  @NonNull
  public final Button buttonDownloadLater;

  @NonNull
  public final Button buttonDownloadNow;

  @NonNull
  public final ProgressBar progressBarLoadingInitialAssets;

  @NonNull
  public final TextView textViewChosenUniversity;

  @NonNull
  public final TextView textViewSchritt1Beschreibung;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private; only bind calls it, once every view has been found.
   */
  private ActivityDownloadAssetsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayoutDownloadAssets, @NonNull Button buttonChangeUniversity,
      @NonNull Button buttonDownloadLater, @NonNull Button buttonDownloadNow,
      @NonNull ProgressBar progressBarLoadingInitialAssets,
      @NonNull TextView textViewChosenUniversity,
      @NonNull TextView textViewSchritt1Beschreibung, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayoutDownloadAssets = appBarLayoutDownloadAssets;
    this.buttonChangeUniversity = buttonChangeUniversity;
    this.buttonDownloadLater = buttonDownloadLater;
    this.buttonDownloadNow = buttonDownloadNow;
    this.progressBarLoadingInitialAssets = progressBarLoadingInitialAssets;
    this.textViewChosenUniversity = textViewChosenUniversity;
    this.textViewSchritt1Beschreibung = textViewSchritt1Beschreibung;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDownloadAssetsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDownloadAssetsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when the caller wants attachment, so the inflater returns
    // the layout's own root and never the parent; that root is what bind receives.
    View root = inflater.inflate(R.layout.activity_download_assets, parent, false);
    if (attachToParent) {
      // Manual attach, done before bind, so bind may see a root that already has a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDownloadAssetsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Each lookup sets id before searching, so a break leaves id at the first view that could not
    // be found. If buttonDownloadNow is absent, the progress bar, both text views and the toolbar
    // are not looked up.
    missingId: {
      id = R.id.appBarLayoutDownloadAssets;
      // Returns null instead of throwing when the id is not under rootView; the null check below
      // turns that into a jump to the error path.
      AppBarLayout appBarLayoutDownloadAssets = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayoutDownloadAssets == null) {
        break missingId;
      }

      id = R.id.buttonChangeUniversity;
      Button buttonChangeUniversity = ViewBindings.findChildViewById(rootView, id);
      if (buttonChangeUniversity == null) {
        break missingId;
      }

      id = R.id.buttonDownloadLater;
      Button buttonDownloadLater = ViewBindings.findChildViewById(rootView, id);
      if (buttonDownloadLater == null) {
        break missingId;
      }

      id = R.id.buttonDownloadNow;
      Button buttonDownloadNow = ViewBindings.findChildViewById(rootView, id);
      if (buttonDownloadNow == null) {
        break missingId;
      }

      id = R.id.progressBarLoadingInitialAssets;
      ProgressBar progressBarLoadingInitialAssets = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLoadingInitialAssets == null) {
        break missingId;
      }

      id = R.id.textViewChosenUniversity;
      TextView textViewChosenUniversity = ViewBindings.findChildViewById(rootView, id);
      if (textViewChosenUniversity == null) {
        break missingId;
      }

      id = R.id.textViewSchritt1Beschreibung;
      TextView textViewSchritt1Beschreibung = ViewBindings.findChildViewById(rootView, id);
      if (textViewSchritt1Beschreibung == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Casting to ConstraintLayout assumes the layout's top element is one; otherwise a
      // ClassCastException is thrown here.
      return new ActivityDownloadAssetsBinding((ConstraintLayout) rootView,
          appBarLayoutDownloadAssets, buttonChangeUniversity, buttonDownloadLater, buttonDownloadNow,
          progressBarLoadingInitialAssets, textViewChosenUniversity, textViewSchritt1Beschreibung,
          toolbar);
    }
    // Turns the numeric id into its resource name so the message reads like
    // package:id/buttonDownloadNow rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
