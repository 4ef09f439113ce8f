/*
 * Gives the login screen typed access to its inputs, buttons, spinner, logo and two panels.
 * inflate creates the layout without attaching it, adds it to the parent if asked, and passes the
 * root to bind. bind resolves nine children by id in a fixed order and builds the binding only
 * when every lookup succeeds; otherwise it throws, naming the first missing id. The fields are
 * final and public, so a caller holds the same view instances for the binding's whole life.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;

/**
 * Binding for activity_login: the two background panels, the logo, the username and password
 * fields, the login button with its spinner, and the forgot-password and register buttons. Every
 * field is non-null once bind has returned.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonForgotPassword;

  @NonNull
  public final Button buttonLogin;

  @NonNull
  public final Button buttonRegister;

  @NonNull
  public final ConstraintLayout constraintLayoutLightBlue;

  @NonNull
  public final ConstraintLayout constraintLayoutWhite;

  @NonNull
  public final EditText editTextPassword;

  @NonNull
  public final EditText editTextUsername;

  /**
   * The logo. A long press on it opens the environment switch.
   */
  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ProgressBar loading;

  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonForgotPassword, @NonNull Button buttonLogin,
      @NonNull Button buttonRegister, @NonNull ConstraintLayout constraintLayoutLightBlue,
      @NonNull ConstraintLayout constraintLayoutWhite, @NonNull EditText editTextPassword,
      @NonNull EditText editTextUsername, @NonNull ImageView imageView2,
      @NonNull ProgressBar loading) {
    this.rootView = rootView;
    this.buttonForgotPassword = buttonForgotPassword;
    this.buttonLogin = buttonLogin;
    this.buttonRegister = buttonRegister;
    this.constraintLayoutLightBlue = constraintLayoutLightBlue;
    this.constraintLayoutWhite = constraintLayoutWhite;
    this.editTextPassword = editTextPassword;
    this.editTextUsername = editTextUsername;
    this.imageView2 = imageView2;
    this.loading = loading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater. The root is inflated detached, so bind
    // receives the inflated layout root rather than the parent, and addView then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // The lookups run in the order of the fields, so when several views are absent, only the first
    // one in this order is reported.
    missingId: {
      id = R.id.buttonForgotPassword;
      Button buttonForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (buttonForgotPassword == null) {
        break missingId;
      }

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

      // The panels are found by id below the root. The root itself, also a ConstraintLayout, is
      // not one of them and is taken from the cast at the end.
      id = R.id.constraintLayoutLightBlue;
      ConstraintLayout constraintLayoutLightBlue = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutLightBlue == null) {
        break missingId;
      }

      id = R.id.constraintLayoutWhite;
      ConstraintLayout constraintLayoutWhite = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutWhite == null) {
        break missingId;
      }

      id = R.id.editTextPassword;
      EditText editTextPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextPassword == null) {
        break missingId;
      }

      id = R.id.editTextUsername;
      EditText editTextUsername = ViewBindings.findChildViewById(rootView, id);
      if (editTextUsername == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout, and it
      // is reached only once all nine lookups have passed.
      return new ActivityLoginBinding((ConstraintLayout) rootView, buttonForgotPassword,
          buttonLogin, buttonRegister, constraintLayoutLightBlue, constraintLayoutWhite,
          editTextPassword, editTextUsername, imageView2, loading);
    }
    // Example: a layout without a loading view leaves id at R.id.loading, and the exception text
    // becomes the prefix followed by package:id/loading.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
