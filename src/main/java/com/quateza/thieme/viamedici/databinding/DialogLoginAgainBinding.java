/*
 * Gives typed access to the dialog_login_again layout: a ConstraintLayout root with a Material
 * TextInputLayout and TextInputEditText, two TextViews and two Buttons. inflate creates the view
 * tree and passes its root to bind, which checks the six required views one by one and only then
 * builds the binding through the private constructor. The binding holds the found views and adds
 * no behavior, so reading the entered text and handling the buttons is up to callers.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogLoginAgainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed with the Material class, so a plain EditText under this id fails the cast in bind with
   * ClassCastException instead of binding.
   */
  @NonNull
  public final TextInputEditText dialogLoginAgainPasswordInput;

  @NonNull
  public final TextInputLayout dialogLoginAgainTextInputLayout;

  @NonNull
  public final TextView loginAgainInfoText;

  @NonNull
  public final TextView loginAgainTitleText;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final Button positiveButton;

  /**
   * Private; called only from bind once all six lookups returned non-null.
   */
  private DialogLoginAgainBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText dialogLoginAgainPasswordInput,
      @NonNull TextInputLayout dialogLoginAgainTextInputLayout,
      @NonNull TextView loginAgainInfoText, @NonNull TextView loginAgainTitleText,
      @NonNull Button negativeButton, @NonNull Button positiveButton) {
    this.rootView = rootView;
    this.dialogLoginAgainPasswordInput = dialogLoginAgainPasswordInput;
    this.dialogLoginAgainTextInputLayout = dialogLoginAgainTextInputLayout;
    this.loginAgainInfoText = loginAgainInfoText;
    this.loginAgainTitleText = loginAgainTitleText;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so nothing is attached and the root gets no container LayoutParams.
   */
  @NonNull
  public static DialogLoginAgainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoginAgainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the ConstraintLayout root itself goes to bind; parent only supplies
    // LayoutParams and must be non-null when attachToParent is true, because addView is then
    // called on it.
    View root = inflater.inflate(R.layout.dialog_login_again, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginAgainBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // Lookups follow declaration order and id is updated before each one; e.g. if negativeButton
    // is missing, the first four succeed, id ends as R.id.negativeButton and positiveButton is
    // never checked.
    missingId: {
      id = R.id.dialogLoginAgainPasswordInput;
      TextInputEditText dialogLoginAgainPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (dialogLoginAgainPasswordInput == null) {
        break missingId;
      }

      id = R.id.dialogLoginAgainTextInputLayout;
      TextInputLayout dialogLoginAgainTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialogLoginAgainTextInputLayout == null) {
        break missingId;
      }

      id = R.id.loginAgainInfoText;
      TextView loginAgainInfoText = ViewBindings.findChildViewById(rootView, id);
      if (loginAgainInfoText == null) {
        break missingId;
      }

      id = R.id.loginAgainTitleText;
      TextView loginAgainTitleText = ViewBindings.findChildViewById(rootView, id);
      if (loginAgainTitleText == null) {
        break missingId;
      }

      id = R.id.negativeButton;
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.positiveButton;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new DialogLoginAgainBinding((ConstraintLayout) rootView, dialogLoginAgainPasswordInput,
          dialogLoginAgainTextInputLayout, loginAgainInfoText, loginAgainTitleText, negativeButton,
          positiveButton);
    }
    // Only reached via a break; getResourceName turns the failed id into a package:type/entry name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
