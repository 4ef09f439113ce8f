/*
 * Shows one of three "no modules" panels to match the current download state, and lets the user
 * start the module download or install modules. While the fragment is resumed and lastUpdated is
 * zero, startDownloadListener polls preferences, the DownloadService and the assets zip once per
 * second, then sets panel visibility on the main thread. The download button asks Utils for the
 * update size and confirms it in a dialog. It then gets a new access token before handing the
 * download to the host activity, which must be a BaseDownloadActivity. The paused flag, set in
 * onResume and onPause, stops the polling loop and suppresses the dialog.
 */
package com.quateza.thieme.viamedici.classes

import android.Manifest
import android.app.AlertDialog
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.android.volley.NoConnectionError
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.databinding.ContentFragmentBaseDownloadBinding
import com.quateza.thieme.viamedici.services.DownloadService
import com.quateza.thieme.viamedici.services.http.HttpService
import com.quateza.thieme.viamedici.utils.Utils
import java.io.File

open class BaseDownloadFragment : Fragment() {
    private var _binding: ContentFragmentBaseDownloadBinding? = null
    /**
     * Valid only after onCreateView has set _binding; reading it earlier throws
     * NullPointerException.
     */
    private val binding get() = _binding!!

    private lateinit var encryptedSharedPreferences: SharedPreferences
    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Copied from preferences in onStart; zero means no update has been recorded, and only then
     * does onResume start polling.
     */
    var lastUpdated: Long = 0
    /**
     * Starts true so nothing acts before onResume; both the polling thread and the update-size
     * callback check it.
     */
    var paused: Boolean = true
    /**
     * Registered at construction because the Activity Result API requires registration before the
     * fragment is created; the grant result is ignored.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _ -> }
    internal var alertDialog: AlertDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Both stores are read later by the polling thread, so they must be set before any polling
        // can start.
        encryptedSharedPreferences = Utils.getEncryptedSharedPreferences(requireContext())
        sharedPreferences = Utils.getSharedPreferences(requireContext())

        _binding = ContentFragmentBaseDownloadBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All panels start hidden; the polling run decides which one to show.
        binding.linearLayoutNoModulesInstalled.visibility = View.GONE
        binding.linearLayoutNoModulesInstalledDownloading.visibility = View.GONE
        binding.linearLayoutNoModulesInstalledDownloaded.visibility = View.GONE

        binding.buttonDownloadModules.setOnClickListener {
            Utils.checkForLearnModuleUpdate(
                requireContext(),
                { response ->
                    if (paused || response == null || response.size <= 0) {
                        if (!Utils.isOnline(requireContext()))
                            HttpService.handleHttpError(requireContext(), NoConnectionError(), true, null, null)
                        return@checkForLearnModuleUpdate
                    } else {
                        // Not cancellable, so the dialog closes only through its two buttons or
                        // through onStop.
                        alertDialog = AlertDialog.Builder(requireActivity())
                            .setCancelable(false)
                            .setTitle(R.string.title_activity_download_assets)
                            .setMessage(
                                Html.fromHtml(
                                    getString(
                                        R.string.text_download_assets_info,
                                        Utils.getReadableSize(response.size)
                                    ), Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM
                                )
                            )
                            .setPositiveButton(R.string.action_download_now) { dialog, which ->
                                HttpService().getNewAccessToken(requireContext(), {
                                    // Runs only after a new access token is obtained, and before
                                    // the download starts; the request is a no-op below Android 13
                                    // or when already granted.
                                    checkAndRequestNotificationPermission()

                                    // The cast throws ClassCastException if the host activity is
                                    // not a BaseDownloadActivity.
                                    requireActivity().apply {
                                        Utils.downloadInitialPackage(this, true)
                                        (this as BaseDownloadActivity).initDownloadListener()
                                    }
                                }, null, true)
                            }
                            .setNegativeButton(R.string.action_later) { dialog, which -> }
                            .show()
                    }
                },
                null,
                true
            )
        }

        binding.buttonInstallModules.setOnClickListener {
            (activity as BaseDownloadActivity).installNewModules()
        }
    }

    internal fun checkAndRequestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); older versions
        // need no request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * onStart always runs before onResume, so lastUpdated is current when onResume decides whether
     * to poll.
     */
    override fun onStart() {
        super.onStart()

        lastUpdated =
            sharedPreferences.getLong(getString(R.string.pref_last_updated), 0L)
    }

    override fun onResume() {
        super.onResume()

        paused = false

        // Zero means nothing has been recorded yet, so polling reports the download state;
        // otherwise all panels stay hidden.
        if (lastUpdated == 0L)
            startDownloadListener()
        else {
            binding.linearLayoutNoModulesInstalled.visibility = View.GONE
            binding.linearLayoutNoModulesInstalledDownloading.visibility = View.GONE
            binding.linearLayoutNoModulesInstalledDownloaded.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()

        paused = true
    }

    override fun onStop() {
        // Dismissed here so the confirmation dialog does not outlive the stopped fragment.
        alertDialog?.dismiss()
        alertDialog = null

        super.onStop()
    }

    /**
     * Each run reads state on a background thread, updates the panels on the main thread and
     * schedules the next run 1000 ms later. The loop ends when a run finds paused true. It also
     * ends when no job is queued, no zip exists and lastUpdated is non-zero.
     */
    private fun startDownloadListener() {
        Thread {
            // A run already posted before onPause still starts a thread, which exits here and ends
            // the loop.
            if (paused)
                return@Thread

            // An empty job id together with a zero download id means no download has been queued.
            val downloadJobId =
                encryptedSharedPreferences.getString(getString(R.string.pref_job_id), "")
            val downloadId =
                sharedPreferences.getLong(
                    getString(R.string.pref_download_id),
                    0
                )
            var file =
                File(
                    requireActivity().getExternalFilesDir(null),
                    getString(R.string.text_filename_assets_zip)
                )
            // From Android 10 (Q) the zip is looked up in internal files instead of the app's
            // external files directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                file =
                    File(requireActivity().filesDir, getString(R.string.text_filename_assets_zip))

            requireActivity().runOnUiThread {
                val handler = Handler(Looper.getMainLooper())

                binding.linearLayoutNoModulesInstalled.visibility = View.GONE
                binding.linearLayoutNoModulesInstalledDownloading.visibility = View.GONE
                binding.linearLayoutNoModulesInstalledDownloaded.visibility = View.GONE

                // Example: if both ids are unset, DownloadService is not running and the zip
                // exists, the downloaded panel shows. If either id is set or the service runs, the
                // downloading panel shows.
                if ((downloadJobId.isNullOrEmpty() && downloadId == 0L) && !Utils.isMyServiceRunning(
                        requireContext(),
                        DownloadService::class.java
                    )
                ) {

                    if (file.exists()) {
                        binding.linearLayoutNoModulesInstalledDownloaded.visibility = View.VISIBLE
                        handler.postDelayed({
                            startDownloadListener()
                        }, 1000)
                    } else {
                        // Without a zip, the no-modules panel shows only while lastUpdated is
                        // zero; otherwise no panel shows and no further run is scheduled.
                        if (lastUpdated == 0L) {
                            binding.linearLayoutNoModulesInstalled.visibility = View.VISIBLE
                            handler.postDelayed({
                                startDownloadListener()
                            }, 1000)
                        }
                    }
                } else {
                    binding.linearLayoutNoModulesInstalledDownloading.visibility = View.VISIBLE
                    handler.postDelayed({
                        startDownloadListener()
                    }, 1000)
                }
            }
        }.start()
    }
}
