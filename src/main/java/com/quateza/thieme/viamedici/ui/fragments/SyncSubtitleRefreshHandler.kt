/*
 * Refreshes the sync row on the UI thread after a sync response and ignores its content. The
 * "sync" badge is removed only when DateTampering.timeWasTampered returns false. The subtitle is
 * rebuilt from the last-synced time in encrypted preferences, which reads as 0 when it is unset.
 */
package com.quateza.thieme.viamedici.ui.fragments

import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.DateTampering
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.utils.Utils

internal class SyncSubtitleRefreshHandler(private val fragment: SettingsFragment) :
    (String?) -> Unit {
    override fun invoke(response: String?) {
        fragment.activity?.runOnUiThread {
            if (fragment.isAdded) {
                if (!DateTampering.timeWasTampered(fragment.activity as HomeActivity))
                    (fragment.activity as HomeActivity).removeBadge("sync")
                fragment.syncSettingsView.setSubTitle(
                    fragment.getSyncSubtitle(
                        Utils.getEncryptedSharedPreferences(fragment.requireContext()).getLong(
                            fragment.getString(R.string.pref_last_synced),
                            0,
                        )
                    )
                )
            }
        }
    }
}
