/*
 * Shows the result of a delta check in the learn module settings row. A non-empty response gives a
 * green update notice and a download action. Anything else gives a grey last-updated line and
 * removes the action. The work is posted to the UI thread, and it is skipped when the fragment has
 * no activity or is no longer added.
 */
package com.quateza.thieme.viamedici.ui.fragments

import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.interfaces.http.OfflinePackages
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class LearnModuleUpdateHandler(
    private val fragment: SettingsFragment,
    private val lastUpdated: Long,
) : (OfflinePackages.Delta.Response?) -> Unit {
    override fun invoke(response: OfflinePackages.Delta.Response?) {
        fragment.activity?.runOnUiThread {
            if (fragment.isAdded) {
                // A null response and a size of zero or less both count as no update.
                if (null != response && response.size > 0) {
                    fragment.learnModuleSettingsView.setSubTitle(
                        fragment.getString(R.string.text_update_available),
                        fragment.requireContext().getColor(R.color.colorGreen),
                    )
                    fragment.learnModuleSettingsView.setAction(
                        R.drawable.ic_cloud_download_black_24dp,
                        LearnModuleDownloadAction(fragment),
                    )
                } else {
                    val simpleDateFormat = SimpleDateFormat(
                        fragment.getString(R.string.text_local_date_time_format),
                        Locale(fragment.getString(R.string.text_local_language)),
                    )

                    // A lastUpdated of 0 is shown as "-" instead of a formatted date.
                    fragment.learnModuleSettingsView.setSubTitle(
                        fragment.getString(
                            R.string.tet_updated_on,
                            if (0L == lastUpdated) "-" else simpleDateFormat.format(Date(lastUpdated)),
                        ),
                        fragment.requireContext().getColor(R.color.colorGrey),
                    )

                    fragment.learnModuleSettingsView.setAction(null, null)
                }
            }
        }
    }
}
