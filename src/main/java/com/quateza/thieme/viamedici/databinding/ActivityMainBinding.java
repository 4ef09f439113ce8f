/*
 * Binds the start screen's two panels and its login and register buttons from the activity_main
 * layout. inflate produces a detached root and adds it to the parent only on request. bind then
 * finds the four children by id and either returns a fully populated binding or throws with the
 * name of the first id it could not find.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;

/**
 * Binding for activity_main: the progress panel shown at start, and the main panel with the login
 * and register buttons that replaces it. Every field is non-null once bind has returned.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonLogin;

  @NonNull
  public final Button buttonRegister;

  @NonNull
  public final ConstraintLayout constraintLayoutMain;

  @NonNull
  public final ConstraintLayout constraintLayoutProgressbar;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonLogin,
      @NonNull Button buttonRegister, @NonNull ConstraintLayout constraintLayoutMain,
      @NonNull ConstraintLayout constraintLayoutProgressbar) {
    this.rootView = rootView;
    this.buttonLogin = buttonLogin;
    this.buttonRegister = buttonRegister;
    this.constraintLayoutMain = constraintLayoutMain;
    this.constraintLayoutProgressbar = constraintLayoutProgressbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached even when attaching, so bind gets the layout root. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * This can also bind a root inflated elsewhere, as long as that root is a ConstraintLayout
   * holding all four ids.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.buttonLogin;
      Button buttonLogin = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogin == null) {
        break missingId;
      }

      id = R.id.buttonRegister;
      Button buttonRegister = ViewBindings.findChildViewById(rootView, id);
      if (buttonRegister == null) {
        break missingId;
      }

      id = R.id.constraintLayoutMain;
      ConstraintLayout constraintLayoutMain = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutMain == null) {
        break missingId;
      }

      id = R.id.constraintLayoutProgressbar;
      ConstraintLayout constraintLayoutProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutProgressbar == null) {
        break missingId;
      }

      // Nothing is built until all four lookups have succeeded, so no caller sees a half-filled
      // binding.
      return new ActivityMainBinding((ConstraintLayout) rootView, buttonLogin, buttonRegister,
          constraintLayoutMain, constraintLayoutProgressbar);
    }
    // Example: if constraintLayoutProgressbar is absent, the first three lookups pass, id stays at
    // R.id.constraintLayoutProgressbar, and the message names
    // package:id/constraintLayoutProgressbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
