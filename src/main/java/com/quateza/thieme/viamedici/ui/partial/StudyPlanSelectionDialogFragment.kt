/*
 * Shows a dialog that lists study plans as checkboxes behaving like a single choice, with the plan
 * whose navigationId equals studyPlanId checked at the start. The click handler unchecks the
 * previous choice when another is picked, and OK hands the index of the checked plan to the
 * callback. A dialog re-created from saved state is dismissed at once in onCreate.
 */
package com.quateza.thieme.viamedici.ui.partial

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.interfaces.database.StudyPlanner

class StudyPlanSelectionDialogFragment(private var items: List<StudyPlanner>, private var studyPlanId: String?, private var callBack: DialogInterface.OnClickListener) : DialogFragment() {
    // For the framework's re-creation, after which onCreate dismisses the dialog.
    constructor() : this(listOf(), null, DialogInterface.OnClickListener { _, _ -> })

    companion object {
        private const val TAG = "StudyPlanSelectionDialogFragment"
    }

    /**
     * Index of the checked plan, or -1 when none; indexOfFirst also gives -1 when no plan matches
     * studyPlanId.
     */
    private var previouslySelectedStudyPlan = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        previouslySelectedStudyPlan = if (studyPlanId == null)
            -1
        else
            items.indexOfFirst { it.navigationId == studyPlanId }

        // Gets one entry per item, true only at the previous choice, so it lines up with the
        // titles given to setMultiChoiceItems.
        var selectedItems = BooleanArray(0)

        items.forEachIndexed { index, _ ->
            selectedItems += index == previouslySelectedStudyPlan
        }

        return this.activity?.let { activity ->
            AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setTitle(R.string.action_choose_study_plan)
                    .setMultiChoiceItems(items.map { it.title }.toTypedArray(), selectedItems) { dialog, which, isChecked ->
                        selectedItems[which] = isChecked
                        // The old box is cleared both in the array, which OK reads, and in the
                        // list view, which shows it.
                        if (previouslySelectedStudyPlan != -1 && previouslySelectedStudyPlan != which) {
                            selectedItems[previouslySelectedStudyPlan] = false
                            (dialog as AlertDialog).listView.setItemChecked(previouslySelectedStudyPlan, false)
                        }
                        previouslySelectedStudyPlan = which
                    }
                    .setPositiveButton(R.string.action_ok) { dialog: DialogInterface, _ ->
                        callBack.onClick(dialog, selectedItems.indexOf(true))
                        // Before this, the callback got the index of the checked plan, or -1 if
                        // every box is unchecked.
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.action_cancel) { dialog, _ ->
                        dialog.cancel()
                    }
                    .create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }
}
