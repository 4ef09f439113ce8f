package com.quateza.thieme.viamedici.ui.fragments

import com.quateza.thieme.viamedici.services.http.HttpService
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.utils.Utils

internal class StartDownloadAction(private val fragment: SettingsFragment) : (String) -> Unit {
    override fun invoke(jobId: String) {
        // A new access token is fetched first. The download, the listener start and the flag reset
        // all happen inside its callback.
        HttpService().getNewAccessToken(fragment.requireContext(), { _ ->
            Utils.downloadPackage(
                fragment.requireActivity(),
                jobId,
                true,
            )

            (fragment.activity as HomeActivity).initDownloadListener()
            fragment.learnModuleSettingsClicked = false
        }, null, true)
    }
}
