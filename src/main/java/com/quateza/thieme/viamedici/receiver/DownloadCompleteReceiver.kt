/*
 * Moves the assets zip from the app's external files directory into its internal files directory
 * when the download manager reports that the download whose id is stored in shared preferences has
 * finished. onReceive ignores any other download, and rename can also be called directly through
 * the companion object.
 */
package com.quateza.thieme.viamedici.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.utils.Utils
import java.io.File

class DownloadCompleteReceiver : BroadcastReceiver(){
    companion object {
        const val TAG = "DownloadCompleteReceiver"

        fun rename(context: Context) {
            val source = File(context.getExternalFilesDir(null), context.getString(R.string.text_filename_assets_zip))
            // With no source file there is nothing to move, so a second call after a successful
            // move does nothing.
            if (!source.exists()) {
                return
            }
            val destination = File(context.filesDir, context.getString(R.string.text_filename_assets_zip))
            // Any older zip is removed so the rename can put the new one in its place.
            if (destination.exists()) {
                destination.delete()
            }
            source.copyTo(File(context.getExternalFilesDir(null), "copy.zip"), true)
            // On a reported success, the source is deleted only if the destination is missing. If
            // the rename fails, the source is deleted only from Android 10 (Q) on and stays in
            // external storage on older versions.
            if (source.renameTo(destination)) {
                if (!destination.exists()) {
                    source.delete()
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                source.delete()
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        val prefDownloadId = Utils.getSharedPreferences(context).getLong(context.getString(R.string.pref_download_id),0)
        // A missing extra gives -1 and an unset preference gives 0, so they never match.
        if (downloadId != prefDownloadId) {
            return
        }
        rename(context)
    }
}
