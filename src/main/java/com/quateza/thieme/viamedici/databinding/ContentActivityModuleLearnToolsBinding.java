/*
 * Holds typed references to the views of the content_activity_module_learn_tools layout, whose
 * root is a ScrollView. The two inflate methods build the hierarchy and pass its root to bind; a
 * caller with an already inflated root can call bind directly. bind looks up twenty-one child
 * views by id and either returns a binding with all of them or throws. As a result, every public
 * field of an instance refers to a view that was present. Apart from these final references, an
 * instance keeps no state.
 */
package com.quateza.thieme.viamedici.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.futured.donut.DonutProgressView;

import com.quateza.thieme.viamedici.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class ContentActivityModuleLearnToolsBinding implements ViewBinding {
  /**
   * Root of the hierarchy, reached only through getRoot. It is the very object that bind received,
   * cast to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The three content-depth buttons and the content-depth seek bar are separate references.
   * Nothing here links their states, so any coupling between them lives in the code that uses the
   * binding.
   */
  @NonNull
  public final Button buttonContentDepthDeep;

  @NonNull
  public final Button buttonContentDepthDefault;

  @NonNull
  public final Button buttonContentDepthShort;

  /**
   * Each field from here on is required: bind throws rather than build an instance in which one of
   * them would be null.
   */
  @NonNull
  public final Button buttonDeleteAnswers;

  @NonNull
  public final Button buttonProgressLearned;

  @NonNull
  public final Button buttonProgressNew;

  @NonNull
  public final Button buttonProgressRead;

  @NonNull
  public final ImageButton imageButtonDismissDialog;

  /**
   * bind checks the three LinearLayouts only for presence and type, not their children, contents
   * or visibility.
   */
  @NonNull
  public final LinearLayout layoutInteractiveAnswers;

  @NonNull
  public final LinearLayout layoutSetToDo;

  @NonNull
  public final LinearLayout layoutStandardSettings;

  /**
   * DonutProgressView comes from the app.futured.donut library. It is looked up like the platform
   * widgets, and a view of another class under this id fails with ClassCastException when bind
   * assigns it.
   */
  @NonNull
  public final DonutProgressView learnToolsDonutViewQuestionStatistics;

  @NonNull
  public final TextView learnToolsTextViewQuestionStatistics;

  @NonNull
  public final SeekBar seekBarContentDepth;

  /**
   * Both SeekBars are bound with no range or listener set here. Any bounds come from the layout or
   * from the caller.
   */
  @NonNull
  public final SeekBar seekBarStudyProgress;

  @NonNull
  public final SwitchMaterial switchImppFacts;

  @NonNull
  public final SwitchMaterial switchToDo;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textViewAnsweredQuestions;

  @NonNull
  public final TextView textViewCorrectAnswers;

  @NonNull
  public final TextView textViewWrongAnswers;

  /**
   * Private, so instances come only from bind, which has already checked every argument. The
   * constructor itself stores the references without any check.
   */
  private ContentActivityModuleLearnToolsBinding(@NonNull ScrollView rootView,
      @NonNull Button buttonContentDepthDeep, @NonNull Button buttonContentDepthDefault,
      @NonNull Button buttonContentDepthShort, @NonNull Button buttonDeleteAnswers,
      @NonNull Button buttonProgressLearned, @NonNull Button buttonProgressNew,
      @NonNull Button buttonProgressRead, @NonNull ImageButton imageButtonDismissDialog,
      @NonNull LinearLayout layoutInteractiveAnswers, @NonNull LinearLayout layoutSetToDo,
      @NonNull LinearLayout layoutStandardSettings,
      @NonNull DonutProgressView learnToolsDonutViewQuestionStatistics,
      @NonNull TextView learnToolsTextViewQuestionStatistics, @NonNull SeekBar seekBarContentDepth,
      @NonNull SeekBar seekBarStudyProgress, @NonNull SwitchMaterial switchImppFacts,
      @NonNull SwitchMaterial switchToDo, @NonNull TextView textView4,
      @NonNull TextView textViewAnsweredQuestions, @NonNull TextView textViewCorrectAnswers,
      @NonNull TextView textViewWrongAnswers) {
    this.rootView = rootView;
    this.buttonContentDepthDeep = buttonContentDepthDeep;
    this.buttonContentDepthDefault = buttonContentDepthDefault;
    this.buttonContentDepthShort = buttonContentDepthShort;
    this.buttonDeleteAnswers = buttonDeleteAnswers;
    this.buttonProgressLearned = buttonProgressLearned;
    this.buttonProgressNew = buttonProgressNew;
    this.buttonProgressRead = buttonProgressRead;
    this.imageButtonDismissDialog = imageButtonDismissDialog;
    this.layoutInteractiveAnswers = layoutInteractiveAnswers;
    this.layoutSetToDo = layoutSetToDo;
    this.layoutStandardSettings = layoutStandardSettings;
    this.learnToolsDonutViewQuestionStatistics = learnToolsDonutViewQuestionStatistics;
    this.learnToolsTextViewQuestionStatistics = learnToolsTextViewQuestionStatistics;
    this.seekBarContentDepth = seekBarContentDepth;
    this.seekBarStudyProgress = seekBarStudyProgress;
    this.switchImppFacts = switchImppFacts;
    this.switchToDo = switchToDo;
    this.textView4 = textView4;
    this.textViewAnsweredQuestions = textViewAnsweredQuestions;
    this.textViewCorrectAnswers = textViewCorrectAnswers;
    this.textViewWrongAnswers = textViewWrongAnswers;
  }

  /**
   * Returns the ScrollView that bind was given. After an inflate call, this is the root the
   * inflater created, not the parent passed in.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout parameters cannot be resolved against a container and
   * nothing is attached. The caller must add getRoot() to a view hierarchy itself.
   */
  @NonNull
  public static ContentActivityModuleLearnToolsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentActivityModuleLearnToolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent to the inflater but always with false. Layout parameters are thus built from
    // the parent's type, while attaching is left to the explicit addView below. The inflater then
    // returns the layout root itself rather than parent, which is what bind needs.
    View root = inflater.inflate(R.layout.content_activity_module_learn_tools, parent, false);
    // attachToParent true requires a non-null parent, since addView is then called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so a layout lacking a required id fails with the same exception
    // as a direct bind call.
    return bind(root);
  }

  /**
   * Checks the ids in field order and stops at the first miss, so the message names only that one
   * id even if several are missing. A root that is not a ScrollView passes every lookup and then
   * throws ClassCastException at the cast in the constructor call.
   */
  @NonNull
  public static ContentActivityModuleLearnToolsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is assigned just before every lookup, which lets a plain break report the right id
    // without a separate variable per view.
    missingId: {
      id = R.id.buttonContentDepthDeep;
      // findChildViewById searches below rootView, not rootView itself, and returns null when
      // nothing carries the id.
      Button buttonContentDepthDeep = ViewBindings.findChildViewById(rootView, id);
      if (buttonContentDepthDeep == null) {
        break missingId;
      }

      // Example: if buttonContentDepthDeep is found but buttonContentDepthDefault is not, id still
      // holds R.id.buttonContentDepthDefault at the break. The thrown message then ends with the
      // resource name of that id.
      id = R.id.buttonContentDepthDefault;
      Button buttonContentDepthDefault = ViewBindings.findChildViewById(rootView, id);
      if (buttonContentDepthDefault == null) {
        break missingId;
      }

      id = R.id.buttonContentDepthShort;
      Button buttonContentDepthShort = ViewBindings.findChildViewById(rootView, id);
      if (buttonContentDepthShort == null) {
        break missingId;
      }

      id = R.id.buttonDeleteAnswers;
      Button buttonDeleteAnswers = ViewBindings.findChildViewById(rootView, id);
      if (buttonDeleteAnswers == null) {
        break missingId;
      }

      id = R.id.buttonProgressLearned;
      Button buttonProgressLearned = ViewBindings.findChildViewById(rootView, id);
      if (buttonProgressLearned == null) {
        break missingId;
      }

      id = R.id.buttonProgressNew;
      Button buttonProgressNew = ViewBindings.findChildViewById(rootView, id);
      if (buttonProgressNew == null) {
        break missingId;
      }

      id = R.id.buttonProgressRead;
      Button buttonProgressRead = ViewBindings.findChildViewById(rootView, id);
      if (buttonProgressRead == null) {
        break missingId;
      }

      id = R.id.imageButtonDismissDialog;
      ImageButton imageButtonDismissDialog = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonDismissDialog == null) {
        break missingId;
      }

      id = R.id.layoutInteractiveAnswers;
      LinearLayout layoutInteractiveAnswers = ViewBindings.findChildViewById(rootView, id);
      if (layoutInteractiveAnswers == null) {
        break missingId;
      }

      id = R.id.layoutSetToDo;
      LinearLayout layoutSetToDo = ViewBindings.findChildViewById(rootView, id);
      if (layoutSetToDo == null) {
        break missingId;
      }

      id = R.id.layoutStandardSettings;
      LinearLayout layoutStandardSettings = ViewBindings.findChildViewById(rootView, id);
      if (layoutStandardSettings == null) {
        break missingId;
      }

      id = R.id.learnToolsDonutViewQuestionStatistics;
      DonutProgressView learnToolsDonutViewQuestionStatistics = ViewBindings.findChildViewById(rootView, id);
      if (learnToolsDonutViewQuestionStatistics == null) {
        break missingId;
      }

      id = R.id.learnToolsTextViewQuestionStatistics;
      TextView learnToolsTextViewQuestionStatistics = ViewBindings.findChildViewById(rootView, id);
      if (learnToolsTextViewQuestionStatistics == null) {
        break missingId;
      }

      id = R.id.seekBarContentDepth;
      SeekBar seekBarContentDepth = ViewBindings.findChildViewById(rootView, id);
      if (seekBarContentDepth == null) {
        break missingId;
      }

      id = R.id.seekBarStudyProgress;
      SeekBar seekBarStudyProgress = ViewBindings.findChildViewById(rootView, id);
      if (seekBarStudyProgress == null) {
        break missingId;
      }

      id = R.id.switchImppFacts;
      SwitchMaterial switchImppFacts = ViewBindings.findChildViewById(rootView, id);
      if (switchImppFacts == null) {
        break missingId;
      }

      id = R.id.switchToDo;
      SwitchMaterial switchToDo = ViewBindings.findChildViewById(rootView, id);
      if (switchToDo == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textViewAnsweredQuestions;
      TextView textViewAnsweredQuestions = ViewBindings.findChildViewById(rootView, id);
      if (textViewAnsweredQuestions == null) {
        break missingId;
      }

      id = R.id.textViewCorrectAnswers;
      TextView textViewCorrectAnswers = ViewBindings.findChildViewById(rootView, id);
      if (textViewCorrectAnswers == null) {
        break missingId;
      }

      id = R.id.textViewWrongAnswers;
      TextView textViewWrongAnswers = ViewBindings.findChildViewById(rootView, id);
      if (textViewWrongAnswers == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned non-null. The arguments must follow the
      // constructor's parameter order, because many share a type and a swapped pair would still
      // compile.
      return new ContentActivityModuleLearnToolsBinding((ScrollView) rootView,
          buttonContentDepthDeep, buttonContentDepthDefault, buttonContentDepthShort,
          buttonDeleteAnswers, buttonProgressLearned, buttonProgressNew, buttonProgressRead,
          imageButtonDismissDialog, layoutInteractiveAnswers, layoutSetToDo, layoutStandardSettings,
          learnToolsDonutViewQuestionStatistics, learnToolsTextViewQuestionStatistics,
          seekBarContentDepth, seekBarStudyProgress, switchImppFacts, switchToDo, textView4,
          textViewAnsweredQuestions, textViewCorrectAnswers, textViewWrongAnswers);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message names
    // the view instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException carrying that name, thrown from bind or
    // from whichever inflate call reached it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
