/*
 * Shows a non-cancelable list of institution names so the user can pick one. The secondary
 * constructor turns the institutions into display names and keeps the listener. When the user
 * picks an entry, the handler built in onCreateDialog clears the stored "new" flag and logs an
 * analytics interaction. It then forwards the click to that listener, with an index that matches
 * the institution array.
 */
package com.quateza.thieme.viamedici.ui.partial

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.FirebaseEventLogger
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.utils.Utils
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class ChooseUniversityDialogFragment() : DialogFragment() {
    private var callBack: DialogInterface.OnClickListener? = null
    private var items: Array<String>? = null

    constructor(
            items: Array<Sync.InstitutionWithNavigation>?,
            callBack: DialogInterface.OnClickListener?) : this() {
        // A null array gives an empty list and a null name becomes an empty entry, so each index
        // still matches the institution passed in at that position.
        this.items = (items ?: arrayOf()).map { it.name ?: "" }.toTypedArray()
        this.callBack = callBack
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the framework rebuilds the fragment through the no-argument
        // constructor, leaving items and callBack null, so the dialog is dismissed rather than
        // shown empty with no listener.
        if (savedInstanceState != null) {
            dismiss()
            return
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity
        // The fragment's own flag is applied to the dialog, so it is the one that must be false.
        isCancelable = false
        val dialog = if (activity != null) {
            AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle(R.string.action_choose_university)
                    .setItems(items ?: arrayOf(), DialogInterface.OnClickListener { dialog, index ->
                        // Remove "new" status
                        Utils.getSharedPreferences(activity)
                                .edit()
                                .putBoolean(getString(R.string.pref_university_new), false)
                                .apply()

                        // Track click
                        val firebaseAnalytics = Firebase.analytics
                        val bundle = Bundle()
                        bundle.putString("category", "university")
                        // The index comes from the same array handed to setItems, so it is in
                        // range; "-" is used only if items is null.
                        bundle.putString("label", items?.get(index) ?: "-")
                        bundle.putString("action", "select")
                        FirebaseEventLogger.logEvent(activity, firebaseAnalytics, "interaction", bundle)

                        // Call listener
                        callBack?.onClick(dialog, index)
                    })
                    .setNegativeButton(R.string.action_cancel, DialogInterface.OnClickListener { _, _ -> })
                    .create()
        } else {
            null
        }
        // onCreateDialog must return a non-null Dialog, so a fragment without an activity fails
        // here.
        return dialog ?: throw IllegalStateException("Activity cannot be null")
    }

    companion object {
        // Constants
        private const val TAG = "ChooseUniversityDialogFragment"
    }
}
