/*
 * Keeps a last-launch timestamp in encrypted preferences and sets a tampered flag when that stamp
 * is not earlier than the current clock. checkForTamperedTime compares the clock with the stamp
 * left by the last setLastLaunchDate call, and timeWasTampered reads the stored flag.
 */
package com.quateza.thieme.viamedici.classes

import android.content.Context
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.utils.Utils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateTampering {
    companion object {
        const val TAG = "DateTampering"

        private fun getDateFormatter(): SimpleDateFormat {
            // The fixed English locale and UTC zone keep stored strings parseable regardless of
            // device settings; the pattern keeps only whole seconds.
            val sdf = SimpleDateFormat("EEE, MMM d, yyyy hh:mm:ss a z", Locale.ENGLISH)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            return sdf
        }

        /**
         * No stored date counts as in the past, so a first launch is never flagged.
         */
        private fun isLastLaunchDateInThePast(context: Context): Boolean {
            val formatter = getDateFormatter()
            return Utils.getEncryptedSharedPreferences(context).getString(
                context.getString(R.string.pref_last_launch),
                null
            )?.let { formatter.parse(it)!! }?.before(Date()) ?: true
        }

        private fun setTimeWasTampered(context: Context, value: Boolean) {
            Utils.getEncryptedSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_date_tampered_needs_sync), value).apply()
        }

        fun timeWasTampered(context: Context): Boolean {
            return Utils.getEncryptedSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_date_tampered_needs_sync), false)
        }

        /**
         * Without force, a clock set back before the stored stamp leaves the stamp unchanged, so
         * the check keeps firing until real time passes it.
         */
        fun setLastLaunchDate(context: Context, force: Boolean = false) {
            if (force || isLastLaunchDateInThePast(context)) {
                val formatter = getDateFormatter()
                Utils.getEncryptedSharedPreferences(context).edit()
                    .putString(
                        context.getString(R.string.pref_last_launch), formatter.format(
                            Date()
                        )
                    ).apply()
            }
        }

        /**
         * The flag becomes true when the stored stamp equals or follows now, for example a stamp
         * at noon today while the clock reads 11:00.
         */
        fun checkForTamperedTime(context: Context) {
            setTimeWasTampered(context, !isLastLaunchDateInThePast(context))
        }
    }
}
