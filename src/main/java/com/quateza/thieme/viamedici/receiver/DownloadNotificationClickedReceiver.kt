/*
 * Opens HomeActivity when the user taps a download notification whose ids include the download id
 * stored in shared preferences. Taps on notifications for other downloads are ignored.
 */
package com.quateza.thieme.viamedici.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.utils.Utils

class DownloadNotificationClickedReceiver : BroadcastReceiver() {
    companion object {
        const val TAG = "DownloadNotificationClickedReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val downloadIds =
            intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS)
        val prefDownloadId =
            Utils.getSharedPreferences(context).getLong(context.getString(R.string.pref_download_id), 0)
        // An unset preference reads as 0, so a match then needs an id of 0 in the clicked list.
        if (downloadIds!!.isNotEmpty() && downloadIds.contains(prefDownloadId)) {
            Log.d(TAG, "DownloadNotificationClickedReceiver onReceive()")
            val homeIntent =
                Intent(context, HomeActivity::class.java)
            // A receiver's context is not an Activity, so startActivity needs
            // FLAG_ACTIVITY_NEW_TASK or it throws.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(homeIntent)
        }
    }
}
