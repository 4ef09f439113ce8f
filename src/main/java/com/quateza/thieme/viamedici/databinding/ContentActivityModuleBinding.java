/*
 * Binds the content_activity_module layout, rooted in a ConstraintLayout, to seventeen typed
 * fields: navigation buttons, statistics donut and text, download progress views, a search
 * suggestion layout and a WebView. inflate creates the root and calls bind, which takes the root
 * by cast and then looks up the other sixteen children one after another by id. The binding is
 * built only when all of them are present. ActivityModuleBinding reaches this class through its
 * content include by calling bind on that included view, so a view missing here also stops the
 * outer binding from being built. The failure path reports the first missing id as a
 * NullPointerException.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.futured.donut.DonutProgressView;

import com.quateza.thieme.viamedici.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Kept in ActivityModuleBinding.content, and also usable on its own via inflate; the private
 * constructor leaves bind as the only way to create one.
 */
public final class ContentActivityModuleBinding implements ViewBinding {
  /**
   * Same object as constraintLayoutModule; both come from the single root cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayoutModule;

  /**
   * A progress view from the donut library, located by id in the same way as the platform widgets.
   */
  @NonNull
  public final DonutProgressView donutViewQuestionStatistics;

  @NonNull
  public final FloatingActionButton floatingActionButtonSpeedMode;

  @NonNull
  public final ImageButton imageButtonLearnTools;

  @NonNull
  public final ImageButton imageButtonLinksNavigation;

  @NonNull
  public final ImageButton imageButtonNext;

  @NonNull
  public final ImageButton imageButtonPrev;

  @NonNull
  public final RelativeLayout layoutInteractiveAnswerStatistics;

  @NonNull
  public final LinearLayout linearLayoutBottom;

  @NonNull
  public final LinearLayout linearLayoutBottomNavigation;

  @NonNull
  public final LinearLayout linearLayoutGenerateProgressbarWrapper;

  @NonNull
  public final LinearLayout linearLayoutProgressBarWrapper;

  /**
   * Resolved only within this layout's root, independent of the field of the same name in
   * ActivitySearchBinding.
   */
  @NonNull
  public final LinearLayout linearLayoutSearchSuggestion;

  @NonNull
  public final ProgressBar progressBarDownload;

  @NonNull
  public final TextView textViewDownload;

  @NonNull
  public final TextView textViewQuestionStatistics;

  /**
   * Looked up last, so when it is missing every other child has already been found.
   */
  @NonNull
  public final WebView webViewContent;

  /**
   * Arguments arrive in the same order as the fields. Many neighbours share a type, such as the
   * four ImageButtons and the five LinearLayouts, so a swapped argument would still compile; the
   * order here must match the call in bind.
   */
  private ContentActivityModuleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayoutModule,
      @NonNull DonutProgressView donutViewQuestionStatistics,
      @NonNull FloatingActionButton floatingActionButtonSpeedMode,
      @NonNull ImageButton imageButtonLearnTools, @NonNull ImageButton imageButtonLinksNavigation,
      @NonNull ImageButton imageButtonNext, @NonNull ImageButton imageButtonPrev,
      @NonNull RelativeLayout layoutInteractiveAnswerStatistics,
      @NonNull LinearLayout linearLayoutBottom,
      @NonNull LinearLayout linearLayoutBottomNavigation,
      @NonNull LinearLayout linearLayoutGenerateProgressbarWrapper,
      @NonNull LinearLayout linearLayoutProgressBarWrapper,
      @NonNull LinearLayout linearLayoutSearchSuggestion, @NonNull ProgressBar progressBarDownload,
      @NonNull TextView textViewDownload, @NonNull TextView textViewQuestionStatistics,
      @NonNull WebView webViewContent) {
    this.rootView = rootView;
    this.constraintLayoutModule = constraintLayoutModule;
    this.donutViewQuestionStatistics = donutViewQuestionStatistics;
    this.floatingActionButtonSpeedMode = floatingActionButtonSpeedMode;
    this.imageButtonLearnTools = imageButtonLearnTools;
    this.imageButtonLinksNavigation = imageButtonLinksNavigation;
    this.imageButtonNext = imageButtonNext;
    this.imageButtonPrev = imageButtonPrev;
    this.layoutInteractiveAnswerStatistics = layoutInteractiveAnswerStatistics;
    this.linearLayoutBottom = linearLayoutBottom;
    this.linearLayoutBottomNavigation = linearLayoutBottomNavigation;
    this.linearLayoutGenerateProgressbarWrapper = linearLayoutGenerateProgressbarWrapper;
    this.linearLayoutProgressBarWrapper = linearLayoutProgressBarWrapper;
    this.linearLayoutSearchSuggestion = linearLayoutSearchSuggestion;
    this.progressBarDownload = progressBarDownload;
    this.textViewDownload = textViewDownload;
    this.textViewQuestionStatistics = textViewQuestionStatistics;
    this.webViewContent = webViewContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentActivityModuleBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is created without container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentActivityModuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root, not a parent, comes back and can be passed to
    // bind.
    View root = inflater.inflate(R.layout.content_activity_module, parent, false);
    // parent must be non-null when this flag is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentActivityModuleBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException even when all children exist. The root is cast rather than looked up by
      // id because findChildViewById searches only below it.
      ConstraintLayout constraintLayoutModule = (ConstraintLayout) rootView;

      // Each lookup reassigns id first; if both the donut view and the WebView were absent, the
      // break here leaves id at the donut id, and that is the one reported.
      id = R.id.donutViewQuestionStatistics;
      DonutProgressView donutViewQuestionStatistics = ViewBindings.findChildViewById(rootView, id);
      if (donutViewQuestionStatistics == null) {
        break missingId;
      }

      id = R.id.floatingActionButtonSpeedMode;
      FloatingActionButton floatingActionButtonSpeedMode = ViewBindings.findChildViewById(rootView, id);
      if (floatingActionButtonSpeedMode == null) {
        break missingId;
      }

      id = R.id.imageButtonLearnTools;
      ImageButton imageButtonLearnTools = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonLearnTools == null) {
        break missingId;
      }

      id = R.id.imageButtonLinksNavigation;
      ImageButton imageButtonLinksNavigation = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonLinksNavigation == null) {
        break missingId;
      }

      id = R.id.imageButtonNext;
      ImageButton imageButtonNext = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonNext == null) {
        break missingId;
      }

      id = R.id.imageButtonPrev;
      ImageButton imageButtonPrev = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonPrev == null) {
        break missingId;
      }

      id = R.id.layoutInteractiveAnswerStatistics;
      RelativeLayout layoutInteractiveAnswerStatistics = ViewBindings.findChildViewById(rootView, id);
      if (layoutInteractiveAnswerStatistics == null) {
        break missingId;
      }

      id = R.id.linearLayoutBottom;
      LinearLayout linearLayoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutBottom == null) {
        break missingId;
      }

      id = R.id.linearLayoutBottomNavigation;
      LinearLayout linearLayoutBottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutBottomNavigation == null) {
        break missingId;
      }

      // This wrapper and linearLayoutProgressBarWrapper below are separate ids, and both are
      // required.
      id = R.id.linearLayoutGenerateProgressbarWrapper;
      LinearLayout linearLayoutGenerateProgressbarWrapper = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutGenerateProgressbarWrapper == null) {
        break missingId;
      }

      id = R.id.linearLayoutProgressBarWrapper;
      LinearLayout linearLayoutProgressBarWrapper = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutProgressBarWrapper == null) {
        break missingId;
      }

      id = R.id.linearLayoutSearchSuggestion;
      LinearLayout linearLayoutSearchSuggestion = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutSearchSuggestion == null) {
        break missingId;
      }

      id = R.id.progressBarDownload;
      ProgressBar progressBarDownload = ViewBindings.findChildViewById(rootView, id);
      if (progressBarDownload == null) {
        break missingId;
      }

      id = R.id.textViewDownload;
      TextView textViewDownload = ViewBindings.findChildViewById(rootView, id);
      if (textViewDownload == null) {
        break missingId;
      }

      id = R.id.textViewQuestionStatistics;
      TextView textViewQuestionStatistics = ViewBindings.findChildViewById(rootView, id);
      if (textViewQuestionStatistics == null) {
        break missingId;
      }

      id = R.id.webViewContent;
      WebView webViewContent = ViewBindings.findChildViewById(rootView, id);
      if (webViewContent == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; the root is cast once more here for the
      // rootView field.
      return new ContentActivityModuleBinding((ConstraintLayout) rootView, constraintLayoutModule,
          donutViewQuestionStatistics, floatingActionButtonSpeedMode, imageButtonLearnTools,
          imageButtonLinksNavigation, imageButtonNext, imageButtonPrev,
          layoutInteractiveAnswerStatistics, linearLayoutBottom, linearLayoutBottomNavigation,
          linearLayoutGenerateProgressbarWrapper, linearLayoutProgressBarWrapper,
          linearLayoutSearchSuggestion, progressBarDownload, textViewDownload,
          textViewQuestionStatistics, webViewContent);
    }
    // getResourceName returns the full name of the id, package:id/entry, for example ending in
    // id/webViewContent when only the WebView is missing. The exception then leaves bind, and any
    // outer ActivityModuleBinding.bind, without producing a binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
