/*
 * Binds the fragment_study_planner layout and exposes eleven required views: a fragment container,
 * two buttons, a details layout, three text views, two swipe-refresh layouts and a list. Both
 * inflate overloads funnel into bind, which resolves the ids in field order under a
 * ConstraintLayout root. bind either builds the binding with all eleven views or throws naming the
 * first one it could not find. The id baseDownloadFragmentContainerView is also used by the module
 * navigation binding, but each lookup is scoped to its own root, so the two layouts never share a
 * view.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;

/**
 * Instances come only from bind, so every public final field refers to a view that was found and
 * typed correctly at creation time.
 */
public final class FragmentStudyPlannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView baseDownloadFragmentContainerView;

  @NonNull
  public final Button buttonChooseStudyPlan;

  @NonNull
  public final Button changeStudyPlan;

  @NonNull
  public final LinearLayout linearLayoutStudyPlanDetails;

  @NonNull
  public final TextView noStudyPlanSelected1;

  @NonNull
  public final TextView noStudyPlanSelected2;

  /**
   * Both swipe-refresh layouts are required separately; a layout containing only one of them fails
   * in bind.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayoutStudyPlanNavigation;

  @NonNull
  public final SwipeRefreshLayout refreshLayoutStudyPlannerSelection;

  @NonNull
  public final TextView selectedStudyPlanTextView;

  @NonNull
  public final ListView studyPlanNavigation;

  /**
   * Private and called only from bind once all eleven children are found. It assigns the
   * references without checks or copies.
   */
  private FragmentStudyPlannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView baseDownloadFragmentContainerView,
      @NonNull Button buttonChooseStudyPlan, @NonNull Button changeStudyPlan,
      @NonNull LinearLayout linearLayoutStudyPlanDetails, @NonNull TextView noStudyPlanSelected1,
      @NonNull TextView noStudyPlanSelected2,
      @NonNull SwipeRefreshLayout refreshLayoutStudyPlanNavigation,
      @NonNull SwipeRefreshLayout refreshLayoutStudyPlannerSelection,
      @NonNull TextView selectedStudyPlanTextView, @NonNull ListView studyPlanNavigation) {
    this.rootView = rootView;
    this.baseDownloadFragmentContainerView = baseDownloadFragmentContainerView;
    this.buttonChooseStudyPlan = buttonChooseStudyPlan;
    this.changeStudyPlan = changeStudyPlan;
    this.linearLayoutStudyPlanDetails = linearLayoutStudyPlanDetails;
    this.noStudyPlanSelected1 = noStudyPlanSelected1;
    this.noStudyPlanSelected2 = noStudyPlanSelected2;
    this.refreshLayoutStudyPlanNavigation = refreshLayoutStudyPlanNavigation;
    this.refreshLayoutStudyPlannerSelection = refreshLayoutStudyPlannerSelection;
    this.selectedStudyPlanTextView = selectedStudyPlanTextView;
    this.studyPlanNavigation = studyPlanNavigation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStudyPlannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStudyPlannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False defers attachment to the addView call below, so parent only affects layout params
    // unless attachToParent is true, in which case it must be non-null.
    View root = inflater.inflate(R.layout.fragment_study_planner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Calling bind immediately means a layout missing any of the eleven ids throws here, at
    // creation, not on first use of a field.
    return bind(root);
  }

  @NonNull
  public static FragmentStudyPlannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Assignment to the declared type means a view of the wrong class under this id throws
      // ClassCastException rather than the missing-view exception.
      FragmentContainerView baseDownloadFragmentContainerView = ViewBindings.findChildViewById(rootView, R.id.baseDownloadFragmentContainerView);
      if (baseDownloadFragmentContainerView == null) {
        id = R.id.baseDownloadFragmentContainerView;
        break missingId;
      }

      Button buttonChooseStudyPlan = ViewBindings.findChildViewById(rootView, R.id.buttonChooseStudyPlan);
      if (buttonChooseStudyPlan == null) {
        id = R.id.buttonChooseStudyPlan;
        break missingId;
      }

      Button changeStudyPlan = ViewBindings.findChildViewById(rootView, R.id.changeStudyPlan);
      if (changeStudyPlan == null) {
        id = R.id.changeStudyPlan;
        break missingId;
      }

      LinearLayout linearLayoutStudyPlanDetails = ViewBindings.findChildViewById(rootView, R.id.linearLayoutStudyPlanDetails);
      if (linearLayoutStudyPlanDetails == null) {
        id = R.id.linearLayoutStudyPlanDetails;
        break missingId;
      }

      TextView noStudyPlanSelected1 = ViewBindings.findChildViewById(rootView, R.id.noStudyPlanSelected1);
      if (noStudyPlanSelected1 == null) {
        id = R.id.noStudyPlanSelected1;
        break missingId;
      }

      TextView noStudyPlanSelected2 = ViewBindings.findChildViewById(rootView, R.id.noStudyPlanSelected2);
      if (noStudyPlanSelected2 == null) {
        id = R.id.noStudyPlanSelected2;
        break missingId;
      }

      SwipeRefreshLayout refreshLayoutStudyPlanNavigation = ViewBindings.findChildViewById(rootView, R.id.refreshLayoutStudyPlanNavigation);
      if (refreshLayoutStudyPlanNavigation == null) {
        id = R.id.refreshLayoutStudyPlanNavigation;
        break missingId;
      }

      SwipeRefreshLayout refreshLayoutStudyPlannerSelection = ViewBindings.findChildViewById(rootView, R.id.refreshLayoutStudyPlannerSelection);
      if (refreshLayoutStudyPlannerSelection == null) {
        id = R.id.refreshLayoutStudyPlannerSelection;
        break missingId;
      }

      TextView selectedStudyPlanTextView = ViewBindings.findChildViewById(rootView, R.id.selectedStudyPlanTextView);
      if (selectedStudyPlanTextView == null) {
        id = R.id.selectedStudyPlanTextView;
        break missingId;
      }

      ListView studyPlanNavigation = ViewBindings.findChildViewById(rootView, R.id.studyPlanNavigation);
      if (studyPlanNavigation == null) {
        id = R.id.studyPlanNavigation;
        break missingId;
      }

      // Runs only after every lookup has passed; the root cast then requires a ConstraintLayout
      // and throws ClassCastException for any other root.
      return new FragmentStudyPlannerBinding((ConstraintLayout) rootView,
          baseDownloadFragmentContainerView, buttonChooseStudyPlan, changeStudyPlan,
          linearLayoutStudyPlanDetails, noStudyPlanSelected1, noStudyPlanSelected2,
          refreshLayoutStudyPlanNavigation, refreshLayoutStudyPlannerSelection,
          selectedStudyPlanTextView, studyPlanNavigation);
    }
    // id is definitely assigned on this path because every break is preceded by an assignment. The
    // resource name turns the numeric id into a readable one for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
