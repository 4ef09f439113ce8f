/*
 * Downloads the assets zip over HTTP in a foreground IntentService and reports progress through
 * shared preferences instead of callbacks. onCreate posts the ongoing notification and enters the
 * foreground before any work runs. onHandleIntent then reads the url and accessToken extras,
 * follows 301 and 302 redirects itself, streams the body to a file and records a percentage
 * through updateProgress. The stored value climbs to 100 on success, or becomes -1 on any
 * exception after both possible zip locations are deleted.
 */
package com.quateza.thieme.viamedici.services

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.utils.Utils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.floor

class DownloadService : IntentService("DownloadService"){
    companion object {
        private const val TAG = "DownloadService"
        const val UPDATE_PROGRESS = 8344
    }

    /**
     * This holds the time in milliseconds of the last progress write; starting at 0 lets the first
     * call write at once.
     */
    private var lastUpdated = 0L;

    override fun onCreate() {
        super.onCreate()

        // Build the Notification
        val channelId =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Notification channels exist only from API 26 (O), and the builder needs a
                    // channel id there, while older versions ignore it.
                    createNotificationChannel("download_service", "Lernmodule Download")
                } else {
                    // If earlier version channel ID is not used
                    ""
                }
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        val notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_cloud_download_black_24dp)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                .setContentTitle("Download")
                .setContentText(getString(R.string.text_downloading_assets))
                .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            // From Q the foreground service type is passed as data sync; 101 is the notification
            // id used in both branches.
            startForeground(101, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(101, notification)
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        val url: String? = intent!!.getStringExtra("url")
        val accessToken: String? = intent.getStringExtra("accessToken")
        Log.d(TAG, "Downloading package from url: $url")

        try {
            var conn = URL(url).openConnection() as HttpURLConnection
            // The bearer token is set only on this first connection, so redirect targets are
            // requested without it.
            conn.setRequestProperty("Authorization", "Bearer " + accessToken)
            conn.readTimeout = 50000
            // Automatic following is off, and the loop below handles 301 and 302 itself.
            conn.instanceFollowRedirects = false
            // Reading responseCode sends the request. The loop stops at the first response that is
            // not 301 or 302, so codes such as 303 or 307 are treated as final.
            do {
                if ((conn.responseCode == HttpURLConnection.HTTP_MOVED_PERM) || (conn.responseCode == HttpURLConnection.HTTP_MOVED_TEMP)) {
                    val redirectUrl: String? = conn.getHeaderField("Location")
                    Log.d(TAG, "Downloading package from redirect-url: $redirectUrl")
                    conn = URL(redirectUrl).openConnection() as HttpURLConnection
                    // Only the read timeout is set again, and these new connections keep the
                    // default of following redirects themselves.
                    conn.readTimeout = 50000
                }
            } while ((conn.responseCode == HttpURLConnection.HTTP_MOVED_PERM) || (conn.responseCode == HttpURLConnection.HTTP_MOVED_TEMP))
            conn.connect()

            // This is -1 when the server sends no Content-Length.
            val fileSize = conn.contentLengthLong
            BufferedInputStream(conn.inputStream).use { input ->
                val destinationFile = File(getExternalFilesDir(null),
                        getString(R.string.text_filename_assets_zip))
                // From Q the zip is written straight to internal storage, and older versions write
                // to the external files directory.
                val file = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    File(filesDir, getString(R.string.text_filename_assets_zip))
                } else {
                    destinationFile
                }
                FileOutputStream(file).use { output ->
                    val data = ByteArray(1024)
                    var total = 0L
                    var count = 0
                    // The lambda stores the read count and returns it, so the loop ends at end of
                    // stream (-1).
                    while ({ count = input.read(data); count }() != -1) {
                        total += count
                        // update status via shared preference; an unknown length (-1) gives no
                        // percentage
                        if (fileSize > 0)
                            // Example: 3,000 of 10,000 bytes gives floor(30.0) = 30.
                            updateProgress(floor((total * 100.toDouble()) / (fileSize.toDouble())).toInt())
                        output.write(data, 0, count)
                    }
                    output.flush()
                }
            }
            // set status to 100% and save immediate
            updateProgress(100, true)
        } catch (e: Exception) {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKeys {
                key("error_reason", "Download Learnmodules")
                key("error_message", e.message ?: "")
            }
            crashlytics.recordException(e)
            e.printStackTrace()
            // No partial zip is left to be offered for install, and -1 marks the download as failed.
            File(filesDir, getString(R.string.text_filename_assets_zip)).delete()
            File(getExternalFilesDir(null), getString(R.string.text_filename_assets_zip)).delete()
            updateProgress(-1, true)
        }

        stopSelf()
    }

    private fun updateProgress(progress: Int, forced: Boolean = false) {
        // Example: with lastUpdated at 10,000 ms, a call at 14,000 ms is skipped unless forced,
        // and one at 15,001 ms writes.
        if (forced || lastUpdated < System.currentTimeMillis() - 5000) {
            val editor = Utils.getSharedPreferences(this).edit().putInt(getString(R.string.pref_service_download_progress), progress)
            // just save immediate if specified
            if (forced) {
                // commit writes synchronously, so the final or failure value is stored before
                // stopSelf, while apply writes in the background.
                editor.commit()
            } else {
                editor.apply()
            }
            lastUpdated = System.currentTimeMillis()
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val chan = NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_LOW)
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val service = (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        service.createNotificationChannel(chan)
        return channelId
    }
}
