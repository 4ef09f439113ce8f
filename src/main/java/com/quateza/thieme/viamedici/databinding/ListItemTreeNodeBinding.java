/*
 * Binds the views of the list_item_tree_node layout to typed fields, so a tree row can reach its
 * title, arrow, link, module and category label views without repeated lookups. Both inflate
 * overloads end in bind. bind looks up each required child by id in a fixed order, then either
 * builds the binding or throws, naming the first id it did not find. The root LinearLayout is also
 * stored as linearLayoutTreeNode, so those two fields refer to the same view.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;

/**
 * The constructor is private, so bind is the only way to create an instance; every field is final
 * and set once.
 */
public final class ListItemTreeNodeBinding implements ViewBinding {
  /**
   * This is the root of the inflated row, returned by getRoot and also stored in
   * linearLayoutTreeNode.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageErefBookModule;

  @NonNull
  public final ImageView imageViewArrowDown;

  @NonNull
  public final ImageView imageViewArrowRight;

  @NonNull
  public final ImageView imageViewLink;

  /**
   * This is the same object as rootView: bind fills it by casting the root rather than by
   * searching for a child.
   */
  @NonNull
  public final LinearLayout linearLayoutTreeNode;

  @NonNull
  public final TextView textViewCaseStudy;

  @NonNull
  public final TextView textViewClinic;

  @NonNull
  public final TextView textViewPreClinic;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView textViewVisualDiagnosis;

  private ListItemTreeNodeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageErefBookModule, @NonNull ImageView imageViewArrowDown,
      @NonNull ImageView imageViewArrowRight, @NonNull ImageView imageViewLink,
      @NonNull LinearLayout linearLayoutTreeNode, @NonNull TextView textViewCaseStudy,
      @NonNull TextView textViewClinic, @NonNull TextView textViewPreClinic,
      @NonNull TextView textViewTitle, @NonNull TextView textViewVisualDiagnosis) {
    this.rootView = rootView;
    this.imageErefBookModule = imageErefBookModule;
    this.imageViewArrowDown = imageViewArrowDown;
    this.imageViewArrowRight = imageViewArrowRight;
    this.imageViewLink = imageViewLink;
    this.linearLayoutTreeNode = linearLayoutTreeNode;
    this.textViewCaseStudy = textViewCaseStudy;
    this.textViewClinic = textViewClinic;
    this.textViewPreClinic = textViewPreClinic;
    this.textViewTitle = textViewTitle;
    this.textViewVisualDiagnosis = textViewVisualDiagnosis;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * This overload inflates without a parent, so no container supplies layout params and the row is
   * not attached anywhere.
   */
  @NonNull
  public static ListItemTreeNodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemTreeNodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only to derive layout params, and the row is added to it below only
    // when asked; attachToParent true needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.list_item_tree_node, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * This throws ClassCastException if rootView is not a LinearLayout, and NullPointerException
   * when any required child id is absent.
   */
  @NonNull
  public static ListItemTreeNodeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break leaves the block with id still holding the lookup that failed, so the code after the
    // block reports that view; only the first missing view is named, because later lookups never
    // run.
    missingId: {
      id = R.id.imageErefBookModule;
      ImageView imageErefBookModule = ViewBindings.findChildViewById(rootView, id);
      if (imageErefBookModule == null) {
        break missingId;
      }

      id = R.id.imageViewArrowDown;
      ImageView imageViewArrowDown = ViewBindings.findChildViewById(rootView, id);
      if (imageViewArrowDown == null) {
        break missingId;
      }

      id = R.id.imageViewArrowRight;
      ImageView imageViewArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (imageViewArrowRight == null) {
        break missingId;
      }

      id = R.id.imageViewLink;
      ImageView imageViewLink = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLink == null) {
        break missingId;
      }

      // No lookup happens here: the root itself serves as this view, so id is not changed and this
      // step can never cause a break.
      LinearLayout linearLayoutTreeNode = (LinearLayout) rootView;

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

      return new ListItemTreeNodeBinding((LinearLayout) rootView, imageErefBookModule,
          imageViewArrowDown, imageViewArrowRight, imageViewLink, linearLayoutTreeNode,
          textViewCaseStudy, textViewClinic, textViewPreClinic, textViewTitle,
          textViewVisualDiagnosis);
    }
    // This is reached only through a break; getResourceName turns the failed id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
