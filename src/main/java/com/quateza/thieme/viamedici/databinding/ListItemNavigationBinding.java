/*
 * Binds one row of the list_item_navigation layout: a LinearLayout root with eighteen required
 * children. These are a CardView, a FrameLayout, a ProgressBar, two ImageViews, two nested
 * LinearLayouts, seven TextViews and four plain Views named viewStar1 to viewStar4. Both inflate
 * overloads end in bind, which finds every child by ID in a fixed order. It hands all eighteen,
 * together with the root, to the private constructor. The first child it cannot find stops the
 * search and is named in a NullPointerException, so no instance ever has a missing field.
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

public final class ListItemNavigationBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; linearLayoutListItem is a separate field that bind looks up
   * beneath this root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardViewAbbr;

  @NonNull
  public final FrameLayout frameLayoutProgressBar;

  @NonNull
  public final ImageView imageErefBookModule;

  @NonNull
  public final ImageView imageViewLink;

  @NonNull
  public final LinearLayout linearLayoutImppAndDate;

  @NonNull
  public final LinearLayout linearLayoutListItem;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textViewCaseStudy;

  @NonNull
  public final TextView textViewClinic;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewNew;

  @NonNull
  public final TextView textViewPreClinic;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView textViewVisualDiagnosis;

  /**
   * Declared as plain View, so callers reach only View-level members such as visibility or
   * background without a cast; viewStar2 to viewStar4 are the same.
   */
  @NonNull
  public final View viewStar1;

  @NonNull
  public final View viewStar2;

  @NonNull
  public final View viewStar3;

  @NonNull
  public final View viewStar4;

  /**
   * The parameters follow field order, and bind passes its locals by position, so two same-typed
   * arguments such as two of the seven TextViews could be swapped without a compile error.
   */
  private ListItemNavigationBinding(@NonNull LinearLayout rootView,
      @NonNull CardView cardViewAbbr, @NonNull FrameLayout frameLayoutProgressBar,
      @NonNull ImageView imageErefBookModule, @NonNull ImageView imageViewLink,
      @NonNull LinearLayout linearLayoutImppAndDate, @NonNull LinearLayout linearLayoutListItem,
      @NonNull ProgressBar progressBar, @NonNull TextView textViewCaseStudy,
      @NonNull TextView textViewClinic, @NonNull TextView textViewDate,
      @NonNull TextView textViewNew, @NonNull TextView textViewPreClinic,
      @NonNull TextView textViewTitle, @NonNull TextView textViewVisualDiagnosis,
      @NonNull View viewStar1, @NonNull View viewStar2, @NonNull View viewStar3,
      @NonNull View viewStar4) {
    this.rootView = rootView;
    this.cardViewAbbr = cardViewAbbr;
    this.frameLayoutProgressBar = frameLayoutProgressBar;
    this.imageErefBookModule = imageErefBookModule;
    this.imageViewLink = imageViewLink;
    this.linearLayoutImppAndDate = linearLayoutImppAndDate;
    this.linearLayoutListItem = linearLayoutListItem;
    this.progressBar = progressBar;
    this.textViewCaseStudy = textViewCaseStudy;
    this.textViewClinic = textViewClinic;
    this.textViewDate = textViewDate;
    this.textViewNew = textViewNew;
    this.textViewPreClinic = textViewPreClinic;
    this.textViewTitle = textViewTitle;
    this.textViewVisualDiagnosis = textViewVisualDiagnosis;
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

  @NonNull
  public static ListItemNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives the row no parent, so it is created without layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the row's own LinearLayout for bind to cast; a
    // given parent still shapes the row's layout params.
    View root = inflater.inflate(R.layout.list_item_navigation, parent, false);
    // For a ListView or other AdapterView parent this must stay false, since AdapterView.addView
    // throws UnsupportedOperationException; a null parent with true throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemNavigationBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // id is set before each search, so when the block is left by break it names the view just
    // looked for; if several children are absent, only the first in this order is reported.
    missingId: {
      id = R.id.cardViewAbbr;
      // Because findChildViewById is generic, a view with this ID of another type throws
      // ClassCastException at this assignment rather than taking the break.
      CardView cardViewAbbr = ViewBindings.findChildViewById(rootView, id);
      if (cardViewAbbr == null) {
        break missingId;
      }

      id = R.id.frameLayoutProgressBar;
      FrameLayout frameLayoutProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutProgressBar == null) {
        break missingId;
      }

      id = R.id.imageErefBookModule;
      ImageView imageErefBookModule = ViewBindings.findChildViewById(rootView, id);
      if (imageErefBookModule == null) {
        break missingId;
      }

      id = R.id.imageViewLink;
      ImageView imageViewLink = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLink == null) {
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

      id = R.id.textViewCaseStudy;
      TextView textViewCaseStudy = ViewBindings.findChildViewById(rootView, id);
      if (textViewCaseStudy == null) {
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

      id = R.id.textViewNew;
      TextView textViewNew = ViewBindings.findChildViewById(rootView, id);
      if (textViewNew == null) {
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

      id = R.id.textViewVisualDiagnosis;
      TextView textViewVisualDiagnosis = ViewBindings.findChildViewById(rootView, id);
      if (textViewVisualDiagnosis == null) {
        break missingId;
      }

      // Looked up as plain View, so any widget with this ID passes; the same holds for the next
      // three star lookups.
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

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new ListItemNavigationBinding((LinearLayout) rootView, cardViewAbbr,
          frameLayoutProgressBar, imageErefBookModule, imageViewLink, linearLayoutImppAndDate,
          linearLayoutListItem, progressBar, textViewCaseStudy, textViewClinic, textViewDate,
          textViewNew, textViewPreClinic, textViewTitle, textViewVisualDiagnosis, viewStar1,
          viewStar2, viewStar3, viewStar4);
    }
    // Turns the integer ID into a name such as package:id/viewStar4, so a layout lacking the last
    // star view reports that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
