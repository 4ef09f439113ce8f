package com.quateza.thieme.viamedici.ui.fragments

import com.quateza.thieme.viamedici.services.http.HttpService
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.utils.Utils

internal class StartDownloadAction(private val fragment: SettingsFragment) : (String) -> Unit {
    override fun invoke(jobId: String) {
        // A new access token is fetched first. The download, the listener start and the flag reset
        // all happen inside its callback. The activity is taken once, so the download still starts
        // when the user has left the screen by then.
        val activity = fragment.requireActivity()
        HttpService().getNewAccessToken(activity, { _ ->
            Utils.downloadPackage(
                activity,
                jobId,
                true,
            )

            (activity as HomeActivity).initDownloadListener()
            fragment.learnModuleSettingsClicked = false
        }, null, true)
    }
}
