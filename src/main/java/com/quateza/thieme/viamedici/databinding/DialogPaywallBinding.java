/*
 * Gives typed access to the dialog_paywall layout, whose ScrollView root contains a LinearLayout,
 * two ImageViews and a Button. inflate builds the view tree and hands its root to bind, which
 * finds all four required views and then calls the private constructor.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;

public final class DialogPaywallBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Held as an ImageView despite its name, so the view under this id must be an ImageView or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ImageView buttonClosePaywall;

  @NonNull
  public final Button buttonToSubscriptions;

  @NonNull
  public final ImageView imageView;

  /**
   * Found below the ScrollView root, since findChildViewById searches the root's children and
   * their subtrees; it is a separate view from rootView.
   */
  @NonNull
  public final LinearLayout paywallRoot;

  private DialogPaywallBinding(@NonNull ScrollView rootView,
      @NonNull ImageView buttonClosePaywall, @NonNull Button buttonToSubscriptions,
      @NonNull ImageView imageView, @NonNull LinearLayout paywallRoot) {
    this.rootView = rootView;
    this.buttonClosePaywall = buttonClosePaywall;
    this.buttonToSubscriptions = buttonToSubscriptions;
    this.imageView = imageView;
    this.paywallRoot = paywallRoot;
  }

  @NonNull
  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPaywallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the ScrollView itself; parent must be non-null when
    // attachToParent is true, since addView is then called on it.
    View root = inflater.inflate(R.layout.dialog_paywall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPaywallBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // id is set before each lookup; e.g. if imageView is missing, the close and subscription views
    // were already found and the message names imageView while paywallRoot is never searched.
    missingId: {
      id = R.id.buttonClosePaywall;
      ImageView buttonClosePaywall = ViewBindings.findChildViewById(rootView, id);
      if (buttonClosePaywall == null) {
        break missingId;
      }

      id = R.id.buttonToSubscriptions;
      Button buttonToSubscriptions = ViewBindings.findChildViewById(rootView, id);
      if (buttonToSubscriptions == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.paywallRoot;
      LinearLayout paywallRoot = ViewBindings.findChildViewById(rootView, id);
      if (paywallRoot == null) {
        break missingId;
      }

      // Casts the root to ScrollView, throwing ClassCastException for any other root type.
      return new DialogPaywallBinding((ScrollView) rootView, buttonClosePaywall, buttonToSubscriptions,
          imageView, paywallRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
