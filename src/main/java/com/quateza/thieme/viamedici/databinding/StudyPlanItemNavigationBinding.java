/*
 * Binds the study_plan_item_navigation layout, a LinearLayout row for a study plan entry, to
 * fourteen typed child fields plus the root. Both inflate overloads route into bind. bind searches
 * for each child by id in declaration order, then builds the binding through the private
 * constructor. The first id not found becomes a resource name in a thrown NullPointerException, so
 * a layout lacking any of these views cannot be bound.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;

/**
 * Fields are public and final, so callers read the views directly; the private constructor leaves
 * bind as the only way to create an instance.
 */
public final class StudyPlanItemNavigationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardViewAbbr;

  @NonNull
  public final FrameLayout frameLayoutProgressBar;

  @NonNull
  public final ImageView icKeyboardArrowRight;

  @NonNull
  public final LinearLayout linearLayoutImppAndDate;

  @NonNull
  public final LinearLayout linearLayoutListItem;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textViewClinic;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewPreClinic;

  @NonNull
  public final TextView textViewTitle;

  /**
   * viewStar1 to viewStar4 are typed as plain View, so any view class carrying these ids satisfies
   * bind.
   */
  @NonNull
  public final View viewStar1;

  @NonNull
  public final View viewStar2;

  @NonNull
  public final View viewStar3;

  @NonNull
  public final View viewStar4;

  private StudyPlanItemNavigationBinding(@NonNull LinearLayout rootView,
      @NonNull CardView cardViewAbbr, @NonNull FrameLayout frameLayoutProgressBar,
      @NonNull ImageView icKeyboardArrowRight, @NonNull LinearLayout linearLayoutImppAndDate,
      @NonNull LinearLayout linearLayoutListItem, @NonNull ProgressBar progressBar,
      @NonNull TextView textViewClinic, @NonNull TextView textViewDate,
      @NonNull TextView textViewPreClinic, @NonNull TextView textViewTitle, @NonNull View viewStar1,
      @NonNull View viewStar2, @NonNull View viewStar3, @NonNull View viewStar4) {
    this.rootView = rootView;
    this.cardViewAbbr = cardViewAbbr;
    this.frameLayoutProgressBar = frameLayoutProgressBar;
    this.icKeyboardArrowRight = icKeyboardArrowRight;
    this.linearLayoutImppAndDate = linearLayoutImppAndDate;
    this.linearLayoutListItem = linearLayoutListItem;
    this.progressBar = progressBar;
    this.textViewClinic = textViewClinic;
    this.textViewDate = textViewDate;
    this.textViewPreClinic = textViewPreClinic;
    this.textViewTitle = textViewTitle;
    this.viewStar1 = viewStar1;
    this.viewStar2 = viewStar2;
    this.viewStar3 = viewStar3;
    this.viewStar4 = viewStar4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * This overload supplies no parent, so the root gets no layout params from a container and stays
   * unattached.
   */
  @NonNull
  public static StudyPlanItemNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StudyPlanItemNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater derive layout params without attaching; the add
    // below runs only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.study_plan_item_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast to LinearLayout only when the result is built, so a root of another type
   * fails with ClassCastException after all lookups succeed.
   */
  @NonNull
  public static StudyPlanItemNavigationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run in field order. For example, if progressBar is missing, id still equals
    // R.id.progressBar at the break, and the eight lookups after it are never run.
    missingId: {
      id = R.id.cardViewAbbr;
      CardView cardViewAbbr = ViewBindings.findChildViewById(rootView, id);
      if (cardViewAbbr == null) {
        break missingId;
      }

      id = R.id.frameLayoutProgressBar;
      FrameLayout frameLayoutProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutProgressBar == null) {
        break missingId;
      }

      id = R.id.icKeyboardArrowRight;
      ImageView icKeyboardArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (icKeyboardArrowRight == null) {
        break missingId;
      }

      id = R.id.linearLayoutImppAndDate;
      LinearLayout linearLayoutImppAndDate = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutImppAndDate == null) {
        break missingId;
      }

      id = R.id.linearLayoutListItem;
      LinearLayout linearLayoutListItem = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutListItem == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textViewClinic;
      TextView textViewClinic = ViewBindings.findChildViewById(rootView, id);
      if (textViewClinic == null) {
        break missingId;
      }

      id = R.id.textViewDate;
      TextView textViewDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDate == null) {
        break missingId;
      }

      id = R.id.textViewPreClinic;
      TextView textViewPreClinic = ViewBindings.findChildViewById(rootView, id);
      if (textViewPreClinic == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The four star views are checked one by one, so a layout with only the first three fails on
      // viewStar4.
      id = R.id.viewStar1;
      View viewStar1 = ViewBindings.findChildViewById(rootView, id);
      if (viewStar1 == null) {
        break missingId;
      }

      id = R.id.viewStar2;
      View viewStar2 = ViewBindings.findChildViewById(rootView, id);
      if (viewStar2 == null) {
        break missingId;
      }

      id = R.id.viewStar3;
      View viewStar3 = ViewBindings.findChildViewById(rootView, id);
      if (viewStar3 == null) {
        break missingId;
      }

      id = R.id.viewStar4;
      View viewStar4 = ViewBindings.findChildViewById(rootView, id);
      if (viewStar4 == null) {
        break missingId;
      }

      return new StudyPlanItemNavigationBinding((LinearLayout) rootView, cardViewAbbr,
          frameLayoutProgressBar, icKeyboardArrowRight, linearLayoutImppAndDate,
          linearLayoutListItem, progressBar, textViewClinic, textViewDate, textViewPreClinic,
          textViewTitle, viewStar1, viewStar2, viewStar3, viewStar4);
    }
    // This is reachable only through a break; the message carries the resource name of the id that
    // failed, such as viewStar4's in the case above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
