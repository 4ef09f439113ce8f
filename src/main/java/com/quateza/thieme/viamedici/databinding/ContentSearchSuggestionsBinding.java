/*
 * Gives typed access to the content_search_suggestions layout: a LinearLayout root with a ListView
 * and a TextView found beneath it. inflate builds the view tree and passes its root to bind, which
 * requires both children before creating the binding through the private constructor.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;

public final class ContentSearchSuggestionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listViewSearchSuggestions;

  @NonNull
  public final TextView textViewSearchSuggestionLabel;

  private ContentSearchSuggestionsBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listViewSearchSuggestions,
      @NonNull TextView textViewSearchSuggestionLabel) {
    this.rootView = rootView;
    this.listViewSearchSuggestions = listViewSearchSuggestions;
    this.textViewSearchSuggestionLabel = textViewSearchSuggestionLabel;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentSearchSuggestionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentSearchSuggestionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated LinearLayout, not parent, goes to bind; parent only
    // supplies LayoutParams and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.content_search_suggestions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentSearchSuggestionsBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // The list is looked up before the label, so when both are missing the exception names
    // listViewSearchSuggestions.
    missingId: {
      id = R.id.listViewSearchSuggestions;
      ListView listViewSearchSuggestions = ViewBindings.findChildViewById(rootView, id);
      if (listViewSearchSuggestions == null) {
        break missingId;
      }

      id = R.id.textViewSearchSuggestionLabel;
      TextView textViewSearchSuggestionLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewSearchSuggestionLabel == null) {
        break missingId;
      }

      return new ContentSearchSuggestionsBinding((LinearLayout) rootView, listViewSearchSuggestions,
          textViewSearchSuggestionLabel);
    }
    // Reached only by a break; id still holds the failed lookup, turned into a package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
