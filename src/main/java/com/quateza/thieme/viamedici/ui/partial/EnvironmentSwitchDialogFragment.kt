/*
 * Lets the user pick one of three environments in a single-choice dialog and, on a pick, wipes
 * local data tied to the previous one. onCreateDialog preselects the stored choice and calls
 * setEnvironment before dismissing. setEnvironment truncates module user data and stores the new
 * choice. It then drops the selected study plan, deletes downloaded asset archives and
 * directories, and clears and closes the database.
 */
package com.quateza.thieme.viamedici.ui.partial

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.utils.Utils

import java.io.File

class EnvironmentSwitchDialogFragment : DialogFragment() {
    /**
     * These strings are written to preferences unchanged, so a stored value is preselected only if
     * it matches one of them exactly.
     */
    private val environments = arrayOf("P", "Q", "Dev")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated instance, for example after a configuration change, is dismissed instead of
        // shown again.
        if (savedInstanceState != null) {
            dismiss()
            return
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity
        val dialog = if (activity != null) {
            val actualEnvironment = Utils.getSharedPreferences(activity)
                    .getString(getString(R.string.pref_environment), "")
            // indexOf yields -1 for an unset or unknown value, so "" gives -1 and leaves nothing
            // checked, while "Q" gives 1.
            val checked = environments.indexOf(actualEnvironment)
            // Tapping the item that is already checked still runs the full reset in
            // setEnvironment.
            AlertDialog.Builder(activity)
                    .setTitle(R.string.action_choose_environment)
                    .setSingleChoiceItems(environments, checked) { dialog, which ->
                        // Set environment
                        setEnvironment(activity, environments[which])

                        // Close dialog
                        dialog.dismiss()
                    }
                    .create()
        } else {
            null
        }
        return dialog ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * The steps run on the caller's thread in a fixed order: module data truncated, environment
     * saved, study plan prefs removed, asset files deleted, database cleared, helper closed.
     */
    private fun setEnvironment(activity: FragmentActivity, environment: String) {
        // Create DB helper and get DB
        val mySQLiteOpenHelper = MySQLiteOpenHelper(activity)
        // One writable handle serves both truncateModuleUserdata and clear, and it is released
        // only by the close at the end.
        val database = mySQLiteOpenHelper.writableDatabase

        // Clean DB
        mySQLiteOpenHelper.truncateModuleUserdata(database)

        // Set environment
        Utils.getSharedPreferences(activity)
                .edit()
                .putString(getString(R.string.pref_environment), environment)
                .apply()

        // Remove some prefs
        Utils.getEncryptedSharedPreferences(activity)
                .edit()
                .remove(getString(R.string.pref_selected_study_plan_id))
                .remove(getString(R.string.pref_selected_study_plan_timestamp))
                .apply()

        // Remove assets zip (external storage)
        val assetsFileExt = File(activity.getExternalFilesDir(null),
                getString(R.string.text_filename_assets_zip))
        // A file is deleted only if it exists, so a missing archive in either location is skipped.
        if (assetsFileExt.exists()) {
            assetsFileExt.delete()
        }

        // Remove assets zip (internal storage)
        val assetsFile = File(activity.filesDir,
                getString(R.string.text_filename_assets_zip))
        if (assetsFile.exists()) {
            assetsFile.delete()
        }

        // Remove package and update directories
        val assetsDirectory = File(activity.filesDir, "package")
        // Both the package and update directories are removed, so assets for the old environment
        // do not remain.
        Utils.removeDirectory(assetsDirectory)
        val assetsNewDirectory = File(activity.filesDir, "update")
        Utils.removeDirectory(assetsNewDirectory)

        // Clear database
        mySQLiteOpenHelper.clear(database)
        // Closing the helper after its last use releases the database opened at the start of this
        // method.
        mySQLiteOpenHelper.close()
    }

    companion object {
        // Constants
        private const val TAG = "EnvironmentSwitchDialogFragment"
    }
}
