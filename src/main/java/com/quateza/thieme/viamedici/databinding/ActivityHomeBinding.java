package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Typed references for the activity_home layout, rooted at a ConstraintLayout: the toolbar, the
 * bottom navigation and the two tutorial overlays. The search views, the download progress views
 * and the nav host are looked up by id where they are used, not here.
 */
public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigationView;

  /**
   * Binding for the layout included under the content_activity_home_tutorial id.
   */
  @NonNull
  public final ContentActivityHomeTutorialBinding contentActivityHomeTutorial;

  /**
   * Binding for the layout included under the content_activity_home_tutorial_choose_university id.
   */
  @NonNull
  public final ContentActivityHomeTutorialChooseUniversityBinding contentActivityHomeTutorialChooseUniversity;

  @NonNull
  public final Toolbar toolbar;

  private ActivityHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNavigationView,
      @NonNull ContentActivityHomeTutorialBinding contentActivityHomeTutorial,
      @NonNull ContentActivityHomeTutorialChooseUniversityBinding contentActivityHomeTutorialChooseUniversity,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bottomNavigationView = bottomNavigationView;
    this.contentActivityHomeTutorial = contentActivityHomeTutorial;
    this.contentActivityHomeTutorialChooseUniversity = contentActivityHomeTutorialChooseUniversity;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so root is the layout root itself. It is added to parent by hand below.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    // A null parent with attachToParent set to true throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.bottomNavigationView;
      BottomNavigationView bottomNavigationView = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationView == null) {
        break missingId;
      }

      // The include's id replaces the id of the included FrameLayout, so the overlay is found
      // under the include's id.
      id = R.id.content_activity_home_tutorial;
      View contentActivityHomeTutorial = ViewBindings.findChildViewById(rootView, id);
      if (contentActivityHomeTutorial == null) {
        break missingId;
      }
      ContentActivityHomeTutorialBinding contentActivityHomeTutorialBinding = ContentActivityHomeTutorialBinding.bind(contentActivityHomeTutorial);

      id = R.id.content_activity_home_tutorial_choose_university;
      View contentActivityHomeTutorialChooseUniversity = ViewBindings.findChildViewById(rootView, id);
      if (contentActivityHomeTutorialChooseUniversity == null) {
        break missingId;
      }
      ContentActivityHomeTutorialChooseUniversityBinding contentActivityHomeTutorialChooseUniversityBinding = ContentActivityHomeTutorialChooseUniversityBinding.bind(contentActivityHomeTutorialChooseUniversity);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast is unchecked. A root of another type throws ClassCastException only after
      // every lookup has passed.
      return new ActivityHomeBinding((ConstraintLayout) rootView, bottomNavigationView,
          contentActivityHomeTutorialBinding, contentActivityHomeTutorialChooseUniversityBinding,
          toolbar);
    }
    // id still holds the lookup that failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
