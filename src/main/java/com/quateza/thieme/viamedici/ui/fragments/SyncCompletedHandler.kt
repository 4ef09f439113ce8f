/*
 * Runs when a sync finishes and ignores the response text. It first calls
 * DateTampering.setLastLaunchDate and checkForTamperedTime with the stored activity. If the
 * fragment still has an activity, it removes the "sync" badge. When the fragment is also added, it
 * rebuilds the sync subtitle from the stored last-synced time and shows a success toast.
 */
package com.quateza.thieme.viamedici.ui.fragments

import android.content.SharedPreferences
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.DateTampering
import com.quateza.thieme.viamedici.ui.HomeActivity

internal class SyncCompletedHandler(
    private val context: FragmentActivity,
    private val fragment: SettingsFragment,
    private val encryptedSharedPreferences: SharedPreferences,
) : (String?) -> Unit {
    override fun invoke(response: String?) {
        // Both date calls run even when the fragment is detached. Only the UI steps below are
        // guarded.
        DateTampering.setLastLaunchDate(context, true)
        DateTampering.checkForTamperedTime(context)

        // The cast expects a HomeActivity host, and any other host throws ClassCastException.
        if (null != fragment.activity) {
            (fragment.activity as HomeActivity).removeBadge("sync")
            if (fragment.isAdded) {
                // A missing last-synced entry reads as 0 before it is passed to getSyncSubtitle.
                fragment.syncSettingsView.setSubTitle(
                    fragment.getSyncSubtitle(
                        encryptedSharedPreferences.getLong(
                            fragment.getString(R.string.pref_last_synced),
                            0,
                        )
                    )
                )
                Toast.makeText(
                    fragment.activity,
                    fragment.getString(R.string.text_sync_successful),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
