package com.quateza.thieme.viamedici.ui.fragments

import android.content.SharedPreferences
import com.android.volley.Request
import com.android.volley.Response
import com.quateza.thieme.viamedici.interfaces.http.OfflinePackages
import com.quateza.thieme.viamedici.services.http.HttpService
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.utils.Utils
import com.google.gson.Gson
import java.util.Date

/**
 * Requests the generation of a delta offline package and stores the returned job id.
 *
 */
internal class GenerateDeltaAction(
    private val sharedPreferences: SharedPreferences,
    private val fragment: SettingsFragment,
    private val lastUpdated: Long,
) : () -> Unit {
    override fun invoke() {
        // A dbVersion of 0 means none is stored, so the parameter is then left out of the request.
        val dbVersion: Long = sharedPreferences.getLong(
            fragment.getString(R.string.pref_database_version),
            0,
        )

        val parameters: HashMap<String, String> = HashMap()
        // lastUpdated is milliseconds since the epoch, sent as a locale-formatted date string.
        parameters["lastUpdated"] = Utils.formatDateInLocale(Date(lastUpdated))
        if (0L != dbVersion)
            parameters["dbVersion"] = dbVersion.toString()

        // This is a POST to the environment-specific delivery host. The flag is reset in both
        // listeners, so the item becomes usable again. The activity is taken once, so the answer is
        // still handled when the user has left the screen by then.
        val activity = fragment.requireActivity()
        HttpService().ajax(
            Request.Method.POST,
            activity,
            Utils.getEnvironmentSpecificAssetId(
                fragment.requireContext(),
                "url_delivery"
            ) +
                    "/data/app/offline-packages/delta/generate",
            parameters,
            null,
            Response.Listener<String> { response ->
                val jobId: String = Gson().fromJson(
                    response,
                    OfflinePackages.Delta.Generate.Response::class.java
                ).jobId

                // Save job_id
                val encryptedSharedPreferences = Utils.getEncryptedSharedPreferences(
                    activity
                )
                // The job id is saved before the download listener starts, so the listener can
                // read it.
                encryptedSharedPreferences.edit()
                    .putString(activity.getString(R.string.pref_job_id), jobId)
                    .apply()

                // start listening for the download
                (activity as HomeActivity).initDownloadListener()
                // The flag is cleared only after the listener starts.
                fragment.learnModuleSettingsClicked = false
            },
            Response.ErrorListener {
                // Errors also clear the flag; otherwise the learn-module item would stay blocked.
                fragment.learnModuleSettingsClicked = false
            },
            true,
        )
    }
}
