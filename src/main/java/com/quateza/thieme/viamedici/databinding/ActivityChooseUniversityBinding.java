/*
 * Gives typed access to the views of the choose-university layout. Both inflate methods end in
 * bind, which also accepts a view tree that is already inflated. bind looks up nine child views by
 * id and passes them, with the root, to the private constructor. All fields are final, so a
 * binding stays tied to the one tree it was built from. A layout lacking any expected id makes
 * bind throw rather than return a partly filled binding.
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

public final class ActivityChooseUniversityBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot; typed as ConstraintLayout because bind casts the
   * root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayoutDownloadAssets;

  @NonNull
  public final Button buttonChooseUniversity;

  @NonNull
  public final Button buttonChooseUniversityLater;

  @NonNull
  public final ProgressBar progressBarChooseUniversity;

  @NonNull
  public final TextView textViewSchritt1;

  @NonNull
  public final TextView textViewSchritt1Beschreibung;

  @NonNull
  public final TextView textViewSchritte;

  @NonNull
  public final TextView textViewWelcome;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind, after each lookup has returned a non-null view.
   */
  private ActivityChooseUniversityBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayoutDownloadAssets, @NonNull Button buttonChooseUniversity,
      @NonNull Button buttonChooseUniversityLater,
      @NonNull ProgressBar progressBarChooseUniversity, @NonNull TextView textViewSchritt1,
      @NonNull TextView textViewSchritt1Beschreibung, @NonNull TextView textViewSchritte,
      @NonNull TextView textViewWelcome, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayoutDownloadAssets = appBarLayoutDownloadAssets;
    this.buttonChooseUniversity = buttonChooseUniversity;
    this.buttonChooseUniversityLater = buttonChooseUniversityLater;
    this.progressBarChooseUniversity = progressBarChooseUniversity;
    this.textViewSchritt1 = textViewSchritt1;
    this.textViewSchritt1Beschreibung = textViewSchritt1Beschreibung;
    this.textViewSchritte = textViewSchritte;
    this.textViewWelcome = textViewWelcome;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChooseUniversityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChooseUniversityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; a given parent still shapes the root's layout
    // parameters, and attaching is done by hand on the next lines.
    View root = inflater.inflate(R.layout.activity_choose_university, parent, false);
    if (attachToParent) {
      // Reached only when attachment is requested, which needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChooseUniversityBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Lookups run in a fixed order and stop at the first miss, so views after a missing one are
    // never searched and only that first id is reported.
    missingId: {
      id = R.id.appBarLayoutDownloadAssets;
      // findChildViewById searches below rootView rather than rootView itself, and yields null
      // when no view with this id exists there.
      AppBarLayout appBarLayoutDownloadAssets = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayoutDownloadAssets == null) {
        break missingId;
      }

      id = R.id.buttonChooseUniversity;
      Button buttonChooseUniversity = ViewBindings.findChildViewById(rootView, id);
      if (buttonChooseUniversity == null) {
        break missingId;
      }

      id = R.id.buttonChooseUniversityLater;
      Button buttonChooseUniversityLater = ViewBindings.findChildViewById(rootView, id);
      if (buttonChooseUniversityLater == null) {
        break missingId;
      }

      id = R.id.progressBarChooseUniversity;
      ProgressBar progressBarChooseUniversity = ViewBindings.findChildViewById(rootView, id);
      if (progressBarChooseUniversity == null) {
        break missingId;
      }

      id = R.id.textViewSchritt1;
      TextView textViewSchritt1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSchritt1 == null) {
        break missingId;
      }

      id = R.id.textViewSchritt1Beschreibung;
      TextView textViewSchritt1Beschreibung = ViewBindings.findChildViewById(rootView, id);
      if (textViewSchritt1Beschreibung == null) {
        break missingId;
      }

      id = R.id.textViewSchritte;
      TextView textViewSchritte = ViewBindings.findChildViewById(rootView, id);
      if (textViewSchritte == null) {
        break missingId;
      }

      id = R.id.textViewWelcome;
      TextView textViewWelcome = ViewBindings.findChildViewById(rootView, id);
      if (textViewWelcome == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type fails at this cast after every
      // lookup has already succeeded.
      return new ActivityChooseUniversityBinding((ConstraintLayout) rootView,
          appBarLayoutDownloadAssets, buttonChooseUniversity, buttonChooseUniversityLater,
          progressBarChooseUniversity, textViewSchritt1, textViewSchritt1Beschreibung,
          textViewSchritte, textViewWelcome, toolbar);
    }
    // id still holds the value set before the failed lookup; if textViewWelcome is absent,
    // getResourceName gives a package:id/textViewWelcome style name, which ends the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
