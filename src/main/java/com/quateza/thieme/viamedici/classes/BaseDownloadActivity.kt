/*
 * Tracks a download of an offline asset package and shows its progress in views shared by subclass
 * layouts. onStart binds the views and onResume calls initDownloadListener, which reads a job id,
 * a DownloadManager id and a service flag from preferences and picks one of three paths: polling
 * the delivery server for the job status every five seconds, polling DownloadManager for the
 * stored download, or polling a progress value in preferences while DownloadService runs. Both
 * download paths end by looking for the assets zip, then either offer installation, retry, or
 * delete leftovers and report failure. Worker threads and the UI thread coordinate through the two
 * volatile flags, which onPause clears so that pending polling stops.
 */
package com.quateza.thieme.viamedici.classes

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.database.CursorIndexOutOfBoundsException
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.android.volley.NoConnectionError
import com.android.volley.TimeoutError
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.interfaces.http.OfflinePackages
import com.quateza.thieme.viamedici.receiver.DownloadCompleteReceiver
import com.quateza.thieme.viamedici.services.DownloadService
import com.quateza.thieme.viamedici.services.http.HttpService
import com.quateza.thieme.viamedici.ui.InstallAssetsActivity
import com.quateza.thieme.viamedici.utils.Utils
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import java.io.File

open class BaseDownloadActivity : AppCompatActivity() {
    @Volatile private var downloading: Boolean = false
    /**
     * Set once a download reports success or 100 percent, and it switches the worker into the
     * phase that looks for the zip file. Each branch of that phase clears it, except when
     * setDownloadProgress keeps waiting for the internal file.
     */
    @Volatile private var checkingIfFileExists: Boolean = false
    /**
     * True between onResume and onPause. initDownloadListener reads it to choose its branch, so it
     * must be set before that call.
     */
    private var activityRunning: Boolean = false
    /**
     * Holds the install dialog so showInstallDialog builds at most one at a time. It is reset by
     * the negative button and by onStop.
     */
    private var alertDialog: android.app.AlertDialog? = null

	/**
	 * Indicator shown while the server is still generating the package.
	 */
	private lateinit var linearLayoutGenerateProgressbarWrapper: LinearLayout
	/**
	 * Wrapper for the download progress bar and its percentage text.
	 */
	private lateinit var linearLayoutProgressbarWrapper: LinearLayout
	private lateinit var progressBarDownload: ProgressBar
	private lateinit var textViewDownload: TextView
	/**
	 * Anchor view for every Snackbar in this class.
	 */
	private lateinit var view: View

    override fun onStart() {
        super.onStart()

		// Binding happens in onStart, so these lateinit views exist before onResume calls
		// initDownloadListener, which touches them immediately. The layout is expected to contain
		// these ids.
		linearLayoutGenerateProgressbarWrapper =
			findViewById(R.id.linearLayoutGenerateProgressbarWrapper)
		linearLayoutProgressbarWrapper = findViewById(R.id.linearLayoutProgressBarWrapper)
		progressBarDownload = findViewById(R.id.progressBarDownload)
		textViewDownload = findViewById(R.id.textViewDownload)
		// Uses the first of the three ids that the current layout contains, so the same code
		// serves subclasses with different root views.
		view = findViewById(R.id.coordinatorLayoutHome)
			?: (findViewById(R.id.webViewContent) ?: findViewById<View>(R.id.webViewExon))

		// Both indicators start hidden; initDownloadListener makes one of them visible if
		// something is in progress.
		linearLayoutGenerateProgressbarWrapper.visibility = View.GONE
		linearLayoutProgressbarWrapper.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()

        // Must come before initDownloadListener, because the job polling branch is only taken
        // while this is true.
        activityRunning = true

        initDownloadListener()
    }

    override fun onPause() {
        // Clearing the flags makes a running DownloadManager loop exit after its current query and
        // skip the file check. It also ends the setDownloadProgress chain at its next tick.
        // onResume rebuilds the state from preferences.
        activityRunning = false
        downloading = false
        checkingIfFileExists = false

        super.onPause()
    }

    override fun onStop() {
        // Dismisses the install dialog so it does not outlive the visible activity, and nulls it
        // so showInstallDialog can build a new one later.
        alertDialog?.let {
            it.dismiss()
            alertDialog = null
        }

        super.onStop()
    }

	/**
	 * Chooses what to poll from persisted state. With a job id and a running activity it polls the
	 * server job. Otherwise it polls DownloadManager if a download id is stored, or the
	 * DownloadService progress if the service flag is set, or just hides both indicators.
	 * secondRun is true only when this is re-invoked by the file check after the zip was found
	 * only in external storage.
	 */
	fun initDownloadListener(secondRun: Boolean = false) {
        val sharedPreferencesEncrypted = Utils.getEncryptedSharedPreferences(this)
        val sharedPreferences = Utils.getSharedPreferences(this)

        // The job id comes from encrypted preferences. The download id and service flag come from
        // plain preferences.
        val jobId = sharedPreferencesEncrypted.getString(getString(R.string.pref_job_id), "")
        val usesDownloadService: Boolean = sharedPreferences.getBoolean(getString(R.string.pref_service_download), false)
        // 0 means no DownloadManager download is recorded.
        val downloadId: Long = sharedPreferences.getLong(getString(R.string.pref_download_id), 0)

        when {
            // An empty job id, or an activity that is no longer running, skips job polling and
            // falls through to whatever download is recorded.
            jobId == "" || !activityRunning -> {
                when (downloadId != 0L) {
                    true -> {
                        // Set before the worker starts so its while loop runs at least once.
                        downloading = true

                        linearLayoutGenerateProgressbarWrapper.visibility = View.GONE
                        linearLayoutProgressbarWrapper.visibility = View.VISIBLE
                        // The bar starts determinate at 0 of 100 until the first RUNNING row
                        // replaces max with the byte total.
                        progressBarDownload.isIndeterminate = false
                        progressBarDownload.max = 100
                        progressBarDownload.progress = 0

                        val downloadManager = this.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

                        // After a one second delay on the main looper, a worker thread runs the
                        // DownloadManager queries and file checks. Only view updates are posted
                        // back with runOnUiThread.
                        Handler(Looper.getMainLooper()).postDelayed({
                            Thread {
                                while (downloading) {
                                    val q = DownloadManager.Query()
                                    q.setFilterById(downloadId)
                                    // use closes each query's cursor before the next iteration.
                                    downloadManager.query(q).use { cursor ->
                                        try {
                                            // On an empty cursor moveToFirst returns false and the
                                            // cursor stays before the first row. The getInt below
                                            // then throws CursorIndexOutOfBoundsException, which
                                            // the catch treats as a cancelled download.
                                            cursor.moveToFirst()
                                            val dlStatus =
                                                cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))

                                            when (dlStatus) {
                                                // Pending or paused downloads leave the bar as it
                                                // is, and the loop queries again.
                                                DownloadManager.STATUS_PENDING, DownloadManager.STATUS_PAUSED -> {
                                                    // nothing to update while waiting
                                                }
                                                DownloadManager.STATUS_RUNNING -> {
                                                    // The bar is scaled in bytes, not percent. With a
                                                    // total of 40,000,000 and 10,000,000 downloaded, max
                                                    // becomes 40,000,000 and progress 10,000,000, so the
                                                    // bar is a quarter full.
                                                    val bytes_total =
                                                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                                                    val bytes_downloaded =
                                                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))

                                                    runOnUiThread {
                                                        progressBarDownload.max = bytes_total
                                                        progressBarDownload.progress = bytes_downloaded
                                                    }
                                                }
                                                DownloadManager.STATUS_SUCCESSFUL -> {
                                                    // Ends the query loop and arms the file-check loop
                                                    // that follows in the same thread.
                                                    downloading = false
                                                    checkingIfFileExists = true

                                                    runOnUiThread {
                                                        // Sets the bar to 100 of 100 so it shows full,
                                                        // whatever byte max it had.
                                                        progressBarDownload.max = 100
                                                        progressBarDownload.progress = 100
                                                    }
                                                }
                                                else -> {
                                                    // Any other status, such as failed, ends the
                                                    // download. The id is removed so the next
                                                    // initDownloadListener does not poll it again, and
                                                    // cleanup deletes any partial zip.
                                                    downloading = false
                                                    val reason =
                                                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                                                    Log.d(
                                                        "HomeActivity",
                                                        "Download not correct, status [$dlStatus] reason [$reason]"
                                                    )
                                                    Utils.getSharedPreferences(this)
                                                        .edit()
                                                        .remove(getString(R.string.pref_download_id))
                                                        .apply()

                                                    runOnUiThread {
                                                        Snackbar.make(
                                                            view,
                                                            "Download not correct, status [$dlStatus] reason [$reason]",
                                                            Snackbar.LENGTH_LONG
                                                        ).setTextColor(
                                                            ContextCompat.getColor(
                                                                this,
                                                                R.color.colorWhite
                                                            )
                                                        ).show()
                                                        linearLayoutProgressbarWrapper.visibility = View.GONE
                                                    }

                                                    cleanup()
                                                }
                                            }
                                        } catch (error: CursorIndexOutOfBoundsException) {
                                            // No row for the id, for example when the download was
                                            // removed from DownloadManager. The id is removed from
                                            // preferences and the download is reported as
                                            // cancelled.
                                            Utils.getSharedPreferences(this)
                                                .edit()
                                                .remove(getString(R.string.pref_download_id))
                                                .apply()

                                            runOnUiThread {
                                                Snackbar.make(
                                                    view,
                                                    R.string.text_download_canceled,
                                                    Snackbar.LENGTH_LONG
                                                )
                                                    .setTextColor(
                                                        ContextCompat.getColor(
                                                            this,
                                                            R.color.colorWhite
                                                        )
                                                    )
                                                    .show()

                                                linearLayoutProgressbarWrapper.visibility = View.GONE
                                            }

                                            downloading = false

                                            cleanup()
                                        }
                                    }
                                }

                                // Every branch below clears checkingIfFileExists, so this body
                                // runs at most once per worker unless the flag is set again
                                // meanwhile.
                                @Suppress("CascadeIf")
                                while (checkingIfFileExists) {
                                    // On API 29 and above the expected zip is in filesDir; below
                                    // that, the let keeps the file in getExternalFilesDir.
                                    val file = File(
                                        getExternalFilesDir(null),
                                        getString(R.string.text_filename_assets_zip)
                                    ).let {
                                        when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            true -> {
                                                File(
                                                    this.filesDir,
                                                    getString(R.string.text_filename_assets_zip)
                                                )
                                            }
                                            else -> it
                                        }
                                    }

                                    when {
                                        // The zip is where it is expected, so the indicator is
                                        // hidden and the user is offered installation.
                                        file.exists() -> {
                                            checkingIfFileExists = false

                                            runOnUiThread {
                                                linearLayoutProgressbarWrapper.visibility =
                                                    View.GONE
                                                showInstallDialog()
                                            }
                                        }
                                        // This can only be true on API 29 and above. Below 29,
                                        // file is this same external path, which the previous
                                        // branch already found missing.
                                        File(
                                            getExternalFilesDir(null),
                                            getString(R.string.text_filename_assets_zip)
                                        ).exists() -> {
                                            // The first time, the whole listener only re-runs with
                                            // secondRun true. On that rerun, finding the zip still
                                            // only in external storage calls
                                            // DownloadCompleteReceiver.rename before re-running
                                            // again.
                                            if (secondRun) {
                                                DownloadCompleteReceiver.rename(this)
                                            }

                                            checkingIfFileExists = false

                                            runOnUiThread {
                                                // Called on the UI thread because
                                                // initDownloadListener updates views directly. The
                                                // download id is still stored, so polling restarts.
                                                initDownloadListener(true)
                                            }
                                        }
                                        else -> {
                                            // Neither location has the zip, so the download id is
                                            // dropped and a try-later message is shown.
                                            checkingIfFileExists = false

                                            Utils.getSharedPreferences(this)
                                                .edit()
                                                .remove(getString(R.string.pref_download_id))
                                                .apply()

                                            runOnUiThread {
                                                linearLayoutProgressbarWrapper.visibility =
                                                    View.GONE
                                                Snackbar.make(
                                                    view,
                                                    R.string.text_download_failed_try_later,
                                                    Snackbar.LENGTH_LONG
                                                ).setTextColor(
                                                    ContextCompat.getColor(
                                                        this,
                                                        R.color.colorWhite
                                                    )
                                                ).show()
                                            }
                                        }
                                    }
                                }
                            }.start()
                        }, 1000)
                    }

                    else -> {
                        // No DownloadManager id is stored. The flag marks a download handled by
                        // DownloadService, which is polled through preferences instead.
                        when (usesDownloadService) {
                            true -> {
                                downloading = true

                                linearLayoutGenerateProgressbarWrapper.visibility = View.GONE
                                linearLayoutProgressbarWrapper.visibility = View.VISIBLE

                                // Starts the one-second polling chain. downloading is already
                                // true, so the first tick reads progress.
                                setDownloadProgress()
                            }
                            else -> {
                                // Nothing is in progress, so no indicator is shown.
                                linearLayoutGenerateProgressbarWrapper.visibility = View.GONE
                                linearLayoutProgressbarWrapper.visibility = View.GONE
                            }
                        }
                    }
                }
            }
            else -> {
                // A server job is pending, so the generating indicator is shown instead of the
                // download bar.
                linearLayoutGenerateProgressbarWrapper.visibility = View.VISIBLE
                linearLayoutProgressbarWrapper.visibility = View.GONE

                // Each poll waits five seconds. Non-final responses and non-network errors call
                // initDownloadListener again, so the status is requested roughly every five
                // seconds while the job id stays stored and the activity runs.
                Handler(Looper.getMainLooper()).postDelayed({
                    Thread {
                        val service = HttpService()
                        // Requests the job status from the environment-specific delivery URL with
                        // the job id appended.
                        service.ajax(
                            0,
                            this,
                            Utils.getEnvironmentSpecificAssetId(this, "url_delivery") + "/data/app/offline-packages/delta/job/" + jobId,
                            null,
                            null,
                            {
                                // The response text is parsed with Gson, and only its status field
                                // is inspected.
                                val result: OfflinePackages.Delta.Job.Response =
                                    Gson().fromJson(it, OfflinePackages.Delta.Job.Response::class.java)

                                Log.d("HomeActivity", it)

                                if (result.status == "READY") {
                                    // The job id is removed first, so the initDownloadListener
                                    // call below does not poll the finished job again.
                                    sharedPreferencesEncrypted.edit().remove(getString(R.string.pref_job_id)).apply()

                                    val service = HttpService()
                                    service.getNewAccessToken(
                                        this,
                                        {
                                            // After a new access token is obtained, the package
                                            // download is started. initDownloadListener then
                                            // chooses its branch again from the preferences as
                                            // they stand afterwards.
                                            Utils.downloadPackage(this, jobId, true)

                                            initDownloadListener()
                                        },
                                        null,
                                        true
                                    )
                                } else if (result.status == "ERROR") {
                                    // ERROR is final: the user is told, the job id is dropped,
                                    // leftover zips are deleted and both indicators are hidden.
                                    Snackbar.make(
                                        view,
                                        "Ein Fehler ist aufgetreten",
                                        Snackbar.LENGTH_LONG
                                    ).setTextColor(
                                        ContextCompat.getColor(
                                            this,
                                            R.color.colorWhite
                                        )
                                    )
                                        .show()

                                    sharedPreferencesEncrypted.edit().remove(getString(R.string.pref_job_id)).apply()

                                    cleanup()

                                    linearLayoutGenerateProgressbarWrapper.visibility = View.GONE
                                    linearLayoutProgressbarWrapper.visibility = View.GONE
                                } else {
                                    // Any other status means the job is still running, so polling
                                    // continues.
                                    initDownloadListener()
                                }
                            },
                            {
                                // Only connection and timeout errors abandon the job and clear its
                                // state. Any other error triggers another poll.
                                val noConnection = it is NoConnectionError
                                val timeout = it is TimeoutError

                                if (noConnection || timeout) {
                                    sharedPreferencesEncrypted.edit().remove(getString(R.string.pref_job_id)).apply()

                                    cleanup()

                                    linearLayoutGenerateProgressbarWrapper.visibility = View.GONE
                                    linearLayoutProgressbarWrapper.visibility = View.GONE
                                } else {
                                    initDownloadListener()
                                }
                            },
                            true
                        )
                    }.start()
                }, 5000)
            }
        }
    }

    /**
     * The null check keeps repeated completion checks from stacking dialogs. The dialog cannot be
     * cancelled, so the user must pick a button. Installing leaves alertDialog set until onStop
     * dismisses it.
     */
    fun showInstallDialog() {
        if (alertDialog == null) {
            alertDialog = AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.text_download_finished)
                .setMessage(R.string.text_question_install_now)
                .setPositiveButton(R.string.action_install_now) { _, _ ->
                    installNewModules()
                }
                .setNegativeButton(R.string.action_install_later) { _, _ ->
                    alertDialog = null
                }
                .show()
        }
    }

    /**
     * Opens InstallAssetsActivity; the installation itself happens there.
     */
    fun installNewModules() {
        val installAssetsActivity = Intent(
            this,
            InstallAssetsActivity::class.java
        )

        startActivity(installAssetsActivity)
    }

    /**
     * Each call waits one second, reads state on a worker thread, and for most outcomes posts the
     * next call through runOnUiThread. This gives a roughly one-second polling chain that ends
     * once neither flag is set.
     */
    private fun setDownloadProgress() {
        Handler(Looper.getMainLooper()).postDelayed({
            Thread {
                when (downloading) {
                    true -> {
                        // Reads the percentage stored under the service progress key, defaulting
                        // to 0.
                        var progress =
                            Utils.getSharedPreferences(this).getInt(getString(R.string.pref_service_download_progress), 0)

                        // A value is trusted only while DownloadService runs or once it has
                        // reached 100. For example, a stored 40 with the service stopped becomes
                        // -1 and is reported as a failed download.
                        progress = when (Utils.isMyServiceRunning(this, DownloadService::class.java) || progress == 100) {
                            true -> progress
                            else -> -1
                        }

                        when (progress) {
                            // At 0 only the text is updated; the bar keeps whatever state it had.
                            0 -> {
                                runOnUiThread {
                                    textViewDownload.text = "$progress%"

                                    setDownloadProgress()
                                }
                            }
                            in 1..99 -> {
                                runOnUiThread {
                                    progressBarDownload.isIndeterminate = false
                                    // The bar uses a fixed 0 to 100 scale here, unlike the byte
                                    // scale of the DownloadManager path.
                                    progressBarDownload.max = 100
                                    progressBarDownload.progress = progress

                                    textViewDownload.text = "$progress%"

                                    setDownloadProgress()
                                }
                            }
                            100 -> {
                                // Switches the chain to the file-check phase, which the next tick
                                // handles in the else branch below.
                                downloading = false
                                checkingIfFileExists = true

                                runOnUiThread {
                                    progressBarDownload.isIndeterminate = false
                                    progressBarDownload.progress = 100

                                    textViewDownload.text = "$progress%"

                                    setDownloadProgress()
                                }
                            }
                            else -> {
                                // Reached for -1 or any value outside 0 to 100. The service flag
                                // is removed so the next initDownloadListener does not return to
                                // this path, and partial zips are deleted.
                                downloading = false

                                Utils.getSharedPreferences(this).edit().remove(getString(R.string.pref_service_download)).apply()

                                runOnUiThread {
                                    Snackbar.make(
                                        view,
                                        "Download nicht erfolgreich",
                                        Snackbar.LENGTH_LONG
                                    ).setTextColor(
                                        ContextCompat.getColor(
                                            this,
                                            R.color.colorWhite
                                        )
                                    ).show()

                                    linearLayoutProgressbarWrapper.visibility = View.GONE
                                }

                                cleanup()
                            }
                        }
                    }
                    else -> {
                        // With both flags false, for example after onPause, the thread does
                        // nothing and the chain stops.
                        if (checkingIfFileExists) {
                            val file = File(
                                getExternalFilesDir(null),
                                getString(R.string.text_filename_assets_zip)
                            ).let {
                                when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    true -> {
                                        File(
                                            this.filesDir,
                                            getString(R.string.text_filename_assets_zip)
                                        )
                                    }
                                    else -> it
                                }
                            }

                            when {
                                // The zip is in its expected location, so the bar is hidden and
                                // the install dialog is shown.
                                file.exists() -> {
                                    checkingIfFileExists = false

                                    runOnUiThread {
                                        linearLayoutProgressbarWrapper.visibility = View.GONE
                                        showInstallDialog()
                                    }
                                }
                                // On API 29 and above the zip exists only in external storage. The
                                // flag stays set and the check repeats every second until the
                                // internal file appears or onPause clears the flag.
                                File(
                                    getExternalFilesDir(null),
                                    getString(R.string.text_filename_assets_zip)
                                ).exists() -> {
                                    runOnUiThread {
                                        setDownloadProgress()
                                    }
                                }
                                else -> {
                                    // No zip anywhere: the service flag is removed and the
                                    // try-later message is shown.
                                    checkingIfFileExists = false

                                    Utils.getSharedPreferences(this)
                                        .edit()
                                        .remove(getString(R.string.pref_service_download))
                                        .apply()

                                    runOnUiThread {
                                        linearLayoutProgressbarWrapper.visibility = View.GONE
                                        Snackbar.make(
                                            view,
                                            R.string.text_download_failed_try_later,
                                            Snackbar.LENGTH_LONG
                                        ).setTextColor(
                                            ContextCompat.getColor(
                                                this,
                                                R.color.colorWhite
                                            )
                                        ).show()
                                    }
                                }
                            }
                        }
                    }
                }
            }.start()
        }, 1000)
    }

    /**
     * Deletes the zip from both possible locations, because which one was used depends on the API
     * level. File.delete returns false for a missing file, and that result is ignored.
     */
    private fun cleanup() {
        val file = File(
            getExternalFilesDir(null),
            getString(R.string.text_filename_assets_zip)
        )

        val fileInternal = File(
            this.filesDir,
            getString(R.string.text_filename_assets_zip)
        )

        file.delete()
        fileInternal.delete()
    }
}
