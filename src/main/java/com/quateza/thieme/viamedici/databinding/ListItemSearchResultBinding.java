/*
 * Binds one row of the list_item_search_result layout: a LinearLayout root with nine required
 * children. These are two LinearLayouts, six TextViews and a WebView. The inflate overloads
 * inflate the layout without attaching, optionally add it to the parent, then pass it to bind.
 * bind finds each child by ID, stops at the first one missing, and throws a NullPointerException
 * that names it. On success it builds the binding through the private constructor, so every public
 * field is non-null.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;

public final class ListItemSearchResultBinding implements ViewBinding {
  /**
   * The row's top view, returned by getRoot as a LinearLayout; linearLayoutSearchResult is a
   * different view found beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearLayoutDefinition;

  @NonNull
  public final LinearLayout linearLayoutSearchResult;

  @NonNull
  public final TextView textViewBreadcrumb;

  @NonNull
  public final TextView textViewDefinition;

  @NonNull
  public final TextView textViewDefinitionHeadline;

  @NonNull
  public final TextView textViewHeadline;

  @NonNull
  public final TextView textViewPreview;

  @NonNull
  public final TextView textViewSectionTitle;

  /**
   * Required like the other children, so every inflation of this row creates a WebView, and bind
   * fails if the layout lacks one.
   */
  @NonNull
  public final WebView webViewDefinition;

  /**
   * Only bind calls this, after all nine lookups have succeeded; arguments are matched by
   * position, not by name.
   */
  private ListItemSearchResultBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearLayoutDefinition,
      @NonNull LinearLayout linearLayoutSearchResult, @NonNull TextView textViewBreadcrumb,
      @NonNull TextView textViewDefinition, @NonNull TextView textViewDefinitionHeadline,
      @NonNull TextView textViewHeadline, @NonNull TextView textViewPreview,
      @NonNull TextView textViewSectionTitle, @NonNull WebView webViewDefinition) {
    this.rootView = rootView;
    this.linearLayoutDefinition = linearLayoutDefinition;
    this.linearLayoutSearchResult = linearLayoutSearchResult;
    this.textViewBreadcrumb = textViewBreadcrumb;
    this.textViewDefinition = textViewDefinition;
    this.textViewDefinitionHeadline = textViewDefinitionHeadline;
    this.textViewHeadline = textViewHeadline;
    this.textViewPreview = textViewPreview;
    this.textViewSectionTitle = textViewSectionTitle;
    this.webViewDefinition = webViewDefinition;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSearchResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the row gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemSearchResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater returns the row's LinearLayout itself, which bind casts; a
    // parent passed here only supplies layout params.
    View root = inflater.inflate(R.layout.list_item_search_result, parent, false);
    // Must be false when parent is a ListView, because AdapterView.addView throws
    // UnsupportedOperationException; true with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSearchResultBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // Each step records its ID in id first, so a break leaves the name of the failing view
    // available below; only the first absent child in this order is reported.
    missingId: {
      id = R.id.linearLayoutDefinition;
      LinearLayout linearLayoutDefinition = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutDefinition == null) {
        break missingId;
      }

      id = R.id.linearLayoutSearchResult;
      LinearLayout linearLayoutSearchResult = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutSearchResult == null) {
        break missingId;
      }

      id = R.id.textViewBreadcrumb;
      TextView textViewBreadcrumb = ViewBindings.findChildViewById(rootView, id);
      if (textViewBreadcrumb == null) {
        break missingId;
      }

      id = R.id.textViewDefinition;
      TextView textViewDefinition = ViewBindings.findChildViewById(rootView, id);
      if (textViewDefinition == null) {
        break missingId;
      }

      id = R.id.textViewDefinitionHeadline;
      TextView textViewDefinitionHeadline = ViewBindings.findChildViewById(rootView, id);
      if (textViewDefinitionHeadline == null) {
        break missingId;
      }

      id = R.id.textViewHeadline;
      TextView textViewHeadline = ViewBindings.findChildViewById(rootView, id);
      if (textViewHeadline == null) {
        break missingId;
      }

      id = R.id.textViewPreview;
      TextView textViewPreview = ViewBindings.findChildViewById(rootView, id);
      if (textViewPreview == null) {
        break missingId;
      }

      id = R.id.textViewSectionTitle;
      TextView textViewSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSectionTitle == null) {
        break missingId;
      }

      id = R.id.webViewDefinition;
      // The generic lookup casts on assignment, so a view with this ID that is not a WebView
      // throws ClassCastException here rather than breaking out.
      WebView webViewDefinition = ViewBindings.findChildViewById(rootView, id);
      if (webViewDefinition == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a LinearLayout.
      return new ListItemSearchResultBinding((LinearLayout) rootView, linearLayoutDefinition,
          linearLayoutSearchResult, textViewBreadcrumb, textViewDefinition,
          textViewDefinitionHeadline, textViewHeadline, textViewPreview, textViewSectionTitle,
          webViewDefinition);
    }
    // Produces a name of the form package:id/entry, for example ending in id/webViewDefinition
    // when only the WebView is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
