/*
 * Wraps the layout of a screen built around a WebView, a bottom bar and a download progress area,
 * exposing each view as a final field. Inflation in either inflate method leads to bind. bind
 * finds eight views under the root and hands them to the private constructor. If any of the eight
 * ids is absent, bind throws an exception naming the first one missing, so a returned binding has
 * all fields set.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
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

public final class ActivityExonBinding implements ViewBinding {
  /**
   * Root of the bound tree, private and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayoutModule;

  @NonNull
  public final LinearLayout linearLayoutBottom;

  @NonNull
  public final LinearLayout linearLayoutGenerateProgressbarWrapper;

  @NonNull
  public final LinearLayout linearLayoutProgressBarWrapper;

  @NonNull
  public final ProgressBar progressBarDownload;

  @NonNull
  public final TextView textViewDownload;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final WebView webViewExon;

  /**
   * Reached only from bind, which has already rejected any null view.
   */
  private ActivityExonBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayoutModule, @NonNull LinearLayout linearLayoutBottom,
      @NonNull LinearLayout linearLayoutGenerateProgressbarWrapper,
      @NonNull LinearLayout linearLayoutProgressBarWrapper,
      @NonNull ProgressBar progressBarDownload, @NonNull TextView textViewDownload,
      @NonNull Toolbar toolbar, @NonNull WebView webViewExon) {
    this.rootView = rootView;
    this.appBarLayoutModule = appBarLayoutModule;
    this.linearLayoutBottom = linearLayoutBottom;
    this.linearLayoutGenerateProgressbarWrapper = linearLayoutGenerateProgressbarWrapper;
    this.linearLayoutProgressBarWrapper = linearLayoutProgressBarWrapper;
    this.progressBarDownload = progressBarDownload;
    this.textViewDownload = textViewDownload;
    this.toolbar = toolbar;
    this.webViewExon = webViewExon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExonBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the root is built without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never lets the inflater attach, so the returned view is the layout root itself; the caller's
    // parent only supplies layout parameters here.
    View root = inflater.inflate(R.layout.activity_exon, parent, false);
    if (attachToParent) {
      // Attaching here needs a non-null parent; it runs before bind, so lookups see the tree
      // already in place.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExonBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Order matters only for reporting: the first absent id in this sequence is the one named, and
    // later lookups are skipped.
    missingId: {
      id = R.id.appBarLayoutModule;
      // Searches the descendants of rootView for the id; null means the layout does not contain
      // it.
      AppBarLayout appBarLayoutModule = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayoutModule == null) {
        break missingId;
      }

      id = R.id.linearLayoutBottom;
      LinearLayout linearLayoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutBottom == null) {
        break missingId;
      }

      id = R.id.linearLayoutGenerateProgressbarWrapper;
      LinearLayout linearLayoutGenerateProgressbarWrapper = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutGenerateProgressbarWrapper == null) {
        break missingId;
      }

      id = R.id.linearLayoutProgressBarWrapper;
      LinearLayout linearLayoutProgressBarWrapper = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutProgressBarWrapper == null) {
        break missingId;
      }

      id = R.id.progressBarDownload;
      ProgressBar progressBarDownload = ViewBindings.findChildViewById(rootView, id);
      if (progressBarDownload == null) {
        break missingId;
      }

      id = R.id.textViewDownload;
      TextView textViewDownload = ViewBindings.findChildViewById(rootView, id);
      if (textViewDownload == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webViewExon;
      // Last lookup; a missing WebView is reported only when all seven earlier views were found.
      WebView webViewExon = ViewBindings.findChildViewById(rootView, id);
      if (webViewExon == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so bind fails with a ClassCastException if the
      // layout's top element is another type.
      return new ActivityExonBinding((ConstraintLayout) rootView, appBarLayoutModule,
          linearLayoutBottom, linearLayoutGenerateProgressbarWrapper, linearLayoutProgressBarWrapper,
          progressBarDownload, textViewDownload, toolbar, webViewExon);
    }
    // id holds the id of the failed lookup; for a missing progressBarDownload the message ends in
    // a name like package:id/progressBarDownload.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
