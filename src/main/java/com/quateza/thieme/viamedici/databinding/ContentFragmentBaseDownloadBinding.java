/*
 * Gives typed access to the views of the content_fragment_base_download layout: a LinearLayout
 * root, two Buttons and three LinearLayout sections, each held in a final field. Both inflate
 * overloads build the view tree from the layout resource and pass its root to bind, which looks up
 * every required child by id in a fixed order and only then calls the private constructor. bind
 * can also be called on a tree inflated elsewhere, and the binding changes none of the views'
 * state.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quateza.thieme.viamedici.R;

public final class ContentFragmentBaseDownloadBinding implements ViewBinding {
  /**
   * The view handed to bind, kept with the layout root's LinearLayout type so getRoot can return
   * it without a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonDownloadModules;

  @NonNull
  public final Button buttonInstallModules;

  @NonNull
  public final LinearLayout linearLayoutNoModulesInstalled;

  @NonNull
  public final LinearLayout linearLayoutNoModulesInstalledDownloaded;

  @NonNull
  public final LinearLayout linearLayoutNoModulesInstalledDownloading;

  private ContentFragmentBaseDownloadBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonDownloadModules, @NonNull Button buttonInstallModules,
      @NonNull LinearLayout linearLayoutNoModulesInstalled,
      @NonNull LinearLayout linearLayoutNoModulesInstalledDownloaded,
      @NonNull LinearLayout linearLayoutNoModulesInstalledDownloading) {
    this.rootView = rootView;
    this.buttonDownloadModules = buttonDownloadModules;
    this.buttonInstallModules = buttonInstallModules;
    this.linearLayoutNoModulesInstalled = linearLayoutNoModulesInstalled;
    this.linearLayoutNoModulesInstalledDownloaded = linearLayoutNoModulesInstalledDownloaded;
    this.linearLayoutNoModulesInstalledDownloading = linearLayoutNoModulesInstalledDownloading;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root's layout_ attributes get no container LayoutParams and the
   * caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static ContentFragmentBaseDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentFragmentBaseDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here: parent, if given, only supplies LayoutParams, and bind
    // receives the inflated root rather than parent. Attaching happens on the next line, so
    // attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.content_fragment_base_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentFragmentBaseDownloadBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // Every step assigns id before searching, so a break leaves id naming the missing view; e.g.
    // if only the install button is absent, the download button lookup succeeds, id becomes
    // R.id.buttonInstallModules and the break skips the return.
    missingId: {
      id = R.id.buttonDownloadModules;
      Button buttonDownloadModules = ViewBindings.findChildViewById(rootView, id);
      if (buttonDownloadModules == null) {
        break missingId;
      }

      id = R.id.buttonInstallModules;
      Button buttonInstallModules = ViewBindings.findChildViewById(rootView, id);
      if (buttonInstallModules == null) {
        break missingId;
      }

      id = R.id.linearLayoutNoModulesInstalled;
      LinearLayout linearLayoutNoModulesInstalled = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutNoModulesInstalled == null) {
        break missingId;
      }

      id = R.id.linearLayoutNoModulesInstalledDownloaded;
      LinearLayout linearLayoutNoModulesInstalledDownloaded = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutNoModulesInstalledDownloaded == null) {
        break missingId;
      }

      id = R.id.linearLayoutNoModulesInstalledDownloading;
      LinearLayout linearLayoutNoModulesInstalledDownloading = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutNoModulesInstalledDownloading == null) {
        break missingId;
      }

      // Runs only when all five children were found; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ContentFragmentBaseDownloadBinding((LinearLayout) rootView,
          buttonDownloadModules, buttonInstallModules, linearLayoutNoModulesInstalled,
          linearLayoutNoModulesInstalledDownloaded, linearLayoutNoModulesInstalledDownloading);
    }
    // getResourceName returns the full package:type/entry form, so the message ends with id/ plus
    // the missing entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
