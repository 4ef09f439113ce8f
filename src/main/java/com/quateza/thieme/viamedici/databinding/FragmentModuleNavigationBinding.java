/*
 * Gives typed access to the seventeen named views of the fragment_module_navigation layout: a
 * fragment container, a button, several linear layouts, a list, four radio buttons in two radio
 * groups and three toggle buttons. Callers get an instance from either inflate overload or by
 * handing an already inflated view to bind. Every path runs through bind's lookup sequence, so one
 * set of id checks covers all of them. The binding holds references only and keeps no other state.
 * Callers read and change the views through the public final fields and put getRoot into their
 * view hierarchy.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;

/**
 * Instances exist only through bind, and every public field is final and checked non-null before
 * construction. Holders can read any field without null checks for as long as they keep the
 * binding.
 */
public final class FragmentModuleNavigationBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. That method returns it typed as
   * ConstraintLayout, because bind casts the root to that type before storing it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView baseDownloadFragmentContainerView;

  @NonNull
  public final Button buttonWriteEmail;

  @NonNull
  public final LinearLayout extendedFilterLayout;

  @NonNull
  public final LinearLayout linearLayoutFilter;

  @NonNull
  public final LinearLayout linearLayoutNoResults;

  @NonNull
  public final LinearLayout linearLayoutNoResultsUniversity;

  @NonNull
  public final ListView listViewNavigation;

  @NonNull
  public final RadioButton radioButtonDiagnoses;

  @NonNull
  public final RadioButton radioButtonDisplayAll;

  @NonNull
  public final RadioButton radioButtonSubjects;

  @NonNull
  public final RadioButton radioButtonSystems;

  @NonNull
  public final RadioGroup radioGroup1;

  @NonNull
  public final RadioGroup radioGroup2;

  @NonNull
  public final LinearLayout simpleFilterLayout;

  @NonNull
  public final ToggleButton toggleButtonClinic;

  @NonNull
  public final ToggleButton toggleButtonHideLearned;

  @NonNull
  public final ToggleButton toggleButtonPreClinic;

  /**
   * Private and called only from bind, after all seventeen children have been found. It stores the
   * references exactly as given and does no checks of its own.
   */
  private FragmentModuleNavigationBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView baseDownloadFragmentContainerView,
      @NonNull Button buttonWriteEmail, @NonNull LinearLayout extendedFilterLayout,
      @NonNull LinearLayout linearLayoutFilter, @NonNull LinearLayout linearLayoutNoResults,
      @NonNull LinearLayout linearLayoutNoResultsUniversity, @NonNull ListView listViewNavigation,
      @NonNull RadioButton radioButtonDiagnoses, @NonNull RadioButton radioButtonDisplayAll,
      @NonNull RadioButton radioButtonSubjects, @NonNull RadioButton radioButtonSystems,
      @NonNull RadioGroup radioGroup1, @NonNull RadioGroup radioGroup2,
      @NonNull LinearLayout simpleFilterLayout, @NonNull ToggleButton toggleButtonClinic,
      @NonNull ToggleButton toggleButtonHideLearned, @NonNull ToggleButton toggleButtonPreClinic) {
    this.rootView = rootView;
    this.baseDownloadFragmentContainerView = baseDownloadFragmentContainerView;
    this.buttonWriteEmail = buttonWriteEmail;
    this.extendedFilterLayout = extendedFilterLayout;
    this.linearLayoutFilter = linearLayoutFilter;
    this.linearLayoutNoResults = linearLayoutNoResults;
    this.linearLayoutNoResultsUniversity = linearLayoutNoResultsUniversity;
    this.listViewNavigation = listViewNavigation;
    this.radioButtonDiagnoses = radioButtonDiagnoses;
    this.radioButtonDisplayAll = radioButtonDisplayAll;
    this.radioButtonSubjects = radioButtonSubjects;
    this.radioButtonSystems = radioButtonSystems;
    this.radioGroup1 = radioGroup1;
    this.radioGroup2 = radioGroup2;
    this.simpleFilterLayout = simpleFilterLayout;
    this.toggleButtonClinic = toggleButtonClinic;
    this.toggleButtonHideLearned = toggleButtonHideLearned;
    this.toggleButtonPreClinic = toggleButtonPreClinic;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentModuleNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentModuleNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed so the inflater never attaches the view itself. Parent only supplies layout
    // params, and attaching is done by the explicit addView below when attachToParent is true,
    // which makes a null parent invalid in that case.
    View root = inflater.inflate(R.layout.fragment_module_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding right after inflating means a layout missing one of the ids fails here, at creation,
    // rather than later when a field is first used.
    return bind(root);
  }

  @NonNull
  public static FragmentModuleNavigationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each result is typed by assignment. A view that exists under this id but is of another
      // class fails with ClassCastException, not with the missing-view exception below.
      FragmentContainerView baseDownloadFragmentContainerView = ViewBindings.findChildViewById(rootView, R.id.baseDownloadFragmentContainerView);
      if (baseDownloadFragmentContainerView == null) {
        id = R.id.baseDownloadFragmentContainerView;
        break missingId;
      }

      Button buttonWriteEmail = ViewBindings.findChildViewById(rootView, R.id.buttonWriteEmail);
      if (buttonWriteEmail == null) {
        id = R.id.buttonWriteEmail;
        break missingId;
      }

      LinearLayout extendedFilterLayout = ViewBindings.findChildViewById(rootView, R.id.extendedFilterLayout);
      if (extendedFilterLayout == null) {
        id = R.id.extendedFilterLayout;
        break missingId;
      }

      LinearLayout linearLayoutFilter = ViewBindings.findChildViewById(rootView, R.id.linearLayoutFilter);
      if (linearLayoutFilter == null) {
        id = R.id.linearLayoutFilter;
        break missingId;
      }

      LinearLayout linearLayoutNoResults = ViewBindings.findChildViewById(rootView, R.id.linearLayoutNoResults);
      if (linearLayoutNoResults == null) {
        id = R.id.linearLayoutNoResults;
        break missingId;
      }

      LinearLayout linearLayoutNoResultsUniversity = ViewBindings.findChildViewById(rootView, R.id.linearLayoutNoResultsUniversity);
      if (linearLayoutNoResultsUniversity == null) {
        id = R.id.linearLayoutNoResultsUniversity;
        break missingId;
      }

      ListView listViewNavigation = ViewBindings.findChildViewById(rootView, R.id.listViewNavigation);
      if (listViewNavigation == null) {
        id = R.id.listViewNavigation;
        break missingId;
      }

      RadioButton radioButtonDiagnoses = ViewBindings.findChildViewById(rootView, R.id.radioButtonDiagnoses);
      if (radioButtonDiagnoses == null) {
        id = R.id.radioButtonDiagnoses;
        break missingId;
      }

      RadioButton radioButtonDisplayAll = ViewBindings.findChildViewById(rootView, R.id.radioButtonDisplayAll);
      if (radioButtonDisplayAll == null) {
        id = R.id.radioButtonDisplayAll;
        break missingId;
      }

      RadioButton radioButtonSubjects = ViewBindings.findChildViewById(rootView, R.id.radioButtonSubjects);
      if (radioButtonSubjects == null) {
        id = R.id.radioButtonSubjects;
        break missingId;
      }

      RadioButton radioButtonSystems = ViewBindings.findChildViewById(rootView, R.id.radioButtonSystems);
      if (radioButtonSystems == null) {
        id = R.id.radioButtonSystems;
        break missingId;
      }

      RadioGroup radioGroup1 = ViewBindings.findChildViewById(rootView, R.id.radioGroup1);
      if (radioGroup1 == null) {
        id = R.id.radioGroup1;
        break missingId;
      }

      RadioGroup radioGroup2 = ViewBindings.findChildViewById(rootView, R.id.radioGroup2);
      if (radioGroup2 == null) {
        id = R.id.radioGroup2;
        break missingId;
      }

      LinearLayout simpleFilterLayout = ViewBindings.findChildViewById(rootView, R.id.simpleFilterLayout);
      if (simpleFilterLayout == null) {
        id = R.id.simpleFilterLayout;
        break missingId;
      }

      ToggleButton toggleButtonClinic = ViewBindings.findChildViewById(rootView, R.id.toggleButtonClinic);
      if (toggleButtonClinic == null) {
        id = R.id.toggleButtonClinic;
        break missingId;
      }

      ToggleButton toggleButtonHideLearned = ViewBindings.findChildViewById(rootView, R.id.toggleButtonHideLearned);
      if (toggleButtonHideLearned == null) {
        id = R.id.toggleButtonHideLearned;
        break missingId;
      }

      ToggleButton toggleButtonPreClinic = ViewBindings.findChildViewById(rootView, R.id.toggleButtonPreClinic);
      if (toggleButtonPreClinic == null) {
        id = R.id.toggleButtonPreClinic;
        break missingId;
      }

      // The root cast assumes the layout's top element is a ConstraintLayout. Any other root type
      // throws ClassCastException here, after all child lookups have passed.
      return new FragmentModuleNavigationBinding((ConstraintLayout) rootView,
          baseDownloadFragmentContainerView, buttonWriteEmail, extendedFilterLayout,
          linearLayoutFilter, linearLayoutNoResults, linearLayoutNoResultsUniversity,
          listViewNavigation, radioButtonDiagnoses, radioButtonDisplayAll, radioButtonSubjects,
          radioButtonSystems, radioGroup1, radioGroup2, simpleFilterLayout, toggleButtonClinic,
          toggleButtonHideLearned, toggleButtonPreClinic);
    }
    // Reached only through a break, so id always holds the first missing view's id. It is turned
    // into its full resource name so the message says which view is absent, and the exception type
    // matches the fields' @NonNull contract.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
