/*
 * Binds one row of the list_item_settings layout: a LinearLayout root with eight required
 * children. These are a divider View, an ImageButton, an ImageView, three LinearLayouts and two
 * TextViews. Both inflate overloads end in bind, which finds each child by ID in a fixed order. It
 * throws NullPointerException naming the first one absent, and otherwise passes all of them to the
 * private constructor. Every field of a constructed instance is therefore non-null.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;

public final class ListItemSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Plain View, so any widget with this ID satisfies bind, and callers get only View members
   * without a cast.
   */
  @NonNull
  public final View dividerSettingItem;

  @NonNull
  public final ImageButton imageButtonAction;

  @NonNull
  public final ImageView imageViewLeftIcon;

  @NonNull
  public final LinearLayout linearLayoutAction;

  @NonNull
  public final LinearLayout linearLayoutSettingContainer;

  @NonNull
  public final LinearLayout linearLayoutSettingItem;

  @NonNull
  public final TextView textViewSettingSubTitle;

  @NonNull
  public final TextView textViewSettingTitle;

  /**
   * Parameters follow field order and are filled by position from bind, so the three LinearLayouts
   * or the two TextViews could be swapped without a compile error.
   */
  private ListItemSettingsBinding(@NonNull LinearLayout rootView, @NonNull View dividerSettingItem,
      @NonNull ImageButton imageButtonAction, @NonNull ImageView imageViewLeftIcon,
      @NonNull LinearLayout linearLayoutAction, @NonNull LinearLayout linearLayoutSettingContainer,
      @NonNull LinearLayout linearLayoutSettingItem, @NonNull TextView textViewSettingSubTitle,
      @NonNull TextView textViewSettingTitle) {
    this.rootView = rootView;
    this.dividerSettingItem = dividerSettingItem;
    this.imageButtonAction = imageButtonAction;
    this.imageViewLeftIcon = imageViewLeftIcon;
    this.linearLayoutAction = linearLayoutAction;
    this.linearLayoutSettingContainer = linearLayoutSettingContainer;
    this.linearLayoutSettingItem = linearLayoutSettingItem;
    this.textViewSettingSubTitle = textViewSettingSubTitle;
    this.textViewSettingTitle = textViewSettingTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives no parent, so the row is created without container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater returns the row's LinearLayout rather than the parent, which
    // keeps the cast in bind valid.
    View root = inflater.inflate(R.layout.list_item_settings, parent, false);
    // Has to be false for a ListView or other AdapterView parent, whose addView throws
    // UnsupportedOperationException; true with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSettingsBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // id is updated before each search, so a break leaves it naming the child that was not found;
    // when several are missing, only the first in this order is reported.
    missingId: {
      id = R.id.dividerSettingItem;
      View dividerSettingItem = ViewBindings.findChildViewById(rootView, id);
      if (dividerSettingItem == null) {
        break missingId;
      }

      id = R.id.imageButtonAction;
      // The generic lookup casts on assignment, so a view with this ID that is not an ImageButton
      // throws ClassCastException instead of breaking out.
      ImageButton imageButtonAction = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonAction == null) {
        break missingId;
      }

      id = R.id.imageViewLeftIcon;
      ImageView imageViewLeftIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLeftIcon == null) {
        break missingId;
      }

      id = R.id.linearLayoutAction;
      LinearLayout linearLayoutAction = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutAction == null) {
        break missingId;
      }

      id = R.id.linearLayoutSettingContainer;
      LinearLayout linearLayoutSettingContainer = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutSettingContainer == null) {
        break missingId;
      }

      id = R.id.linearLayoutSettingItem;
      LinearLayout linearLayoutSettingItem = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutSettingItem == null) {
        break missingId;
      }

      id = R.id.textViewSettingSubTitle;
      TextView textViewSettingSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSettingSubTitle == null) {
        break missingId;
      }

      id = R.id.textViewSettingTitle;
      TextView textViewSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSettingTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new ListItemSettingsBinding((LinearLayout) rootView, dividerSettingItem,
          imageButtonAction, imageViewLeftIcon, linearLayoutAction, linearLayoutSettingContainer,
          linearLayoutSettingItem, textViewSettingSubTitle, textViewSettingTitle);
    }
    // Gives a name of the form package:id/entry, for example ending in id/textViewSettingTitle
    // when only the title is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
