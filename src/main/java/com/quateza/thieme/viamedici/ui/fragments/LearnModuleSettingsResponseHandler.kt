package com.quateza.thieme.viamedici.ui.fragments

import android.app.AlertDialog
import android.text.Html
import com.android.volley.NoConnectionError
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.interfaces.http.OfflinePackages
import com.quateza.thieme.viamedici.services.http.HttpService
import com.quateza.thieme.viamedici.utils.Utils

/**
 * Listener that is attached to the query made to the delta service to check if any updates
 * are available for the user's assets library.
 *
 * If ``response.size`` is greater than 0, then an alert informing the user of the situation
 * is generated, along with ``Download now`` and ``Later`` actions.
 *
 * If ``response.size`` is not greater than 0, then the method checks if the user's Internet
 * connection works and, if not, it will display an error message. Otherwise, pass, since there's
 * no need to throw an error when the response is null or empty.
 *
 */
internal class LearnModuleSettingsResponseHandler(
    private val fragment: SettingsFragment,
) : (OfflinePackages.Delta.Response?) -> Unit {
    override fun invoke(response: OfflinePackages.Delta.Response?) {
        // The flag is cleared before the isAdded check, so it is reset even when the fragment is
        // detached and nothing is shown.
        fragment.learnModuleSettingsClicked = false

        if (fragment.isAdded) {
            // A null response or a zero size counts as "no update". The only feedback is then an
            // error, and only when the device is offline.
            if (response != null && response.size > 0) {
                val alertDialogBuilder: AlertDialog.Builder =
                    AlertDialog.Builder(fragment.requireActivity())
                // The dialog is kept on the fragment and cannot be cancelled, so the user must
                // choose. Later just closes it.
                fragment.alertDialog = alertDialogBuilder
                    .setCancelable(false)
                    .setTitle(R.string.title_activity_download_assets)
                    .setMessage(
                        Html.fromHtml(
                            fragment.getString(
                                R.string.text_download_assets_info,
                                Utils.getReadableSize(response.size),
                            ),
                            Html.FROM_HTML_MODE_COMPACT,
                        )
                    )
                    .setPositiveButton(R.string.action_download_now) { _, _ ->
                        fragment.downloadNow(true)
                    }
                    .setNegativeButton(R.string.action_later) { _, _ -> }
                    .show()
            } else {
                // An empty result while online needs no message, because it only means the library
                // is current.
                if (!Utils.isOnline(fragment.requireContext())) {
                    HttpService.handleHttpError(
                        fragment.requireContext(),
                        NoConnectionError(),
                        true,
                        null,
                        null
                    )
                }
            }
        }
    }
}
