// Stand-in for the OneTrust consent SDK (not served here; the real one fetches its banner from
// the vendor's servers), with only the members the app calls. It uses no network: startSDK
// answers onSuccess at once. The banner and the preference center are one plain dialog with
// "Alle akzeptieren" and "Alle ablehnen"; the choice holds for every consent group, is kept in
// the app's preferences file "ot_stub_consent" and is told to the listeners of this instance.
package com.onetrust.otpublishers.headless.Public

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams
import com.onetrust.otpublishers.headless.Public.Response.OTResponse

class OTPublishersHeadlessSDK(private val context: Context) {

    private val listeners = ArrayList<OTEventListener>()

    private val preferences: SharedPreferences
        get() = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun addEventListener(listener: OTEventListener) {
        listeners.add(listener)
    }

    fun startSDK(
        domainUrl: String,
        domainIdentifier: String,
        languageCode: String,
        params: OTSdkParams?,
        callback: OTCallback
    ) {
        callback.onSuccess(OTResponse("OneTrust", 200, "stand-in started for $domainIdentifier ($languageCode)"))
    }

    /** 1 given, 0 not given, -1 not collected yet; one choice covers every group. */
    fun getConsentStatusForGroupId(groupId: String): Int = preferences.getInt(KEY_CONSENT, NOT_COLLECTED)

    fun showBannerUI(activity: Activity) = showDialog(activity, true)

    fun showPreferenceCenterUI(activity: Activity) = showDialog(activity, false)

    private fun showDialog(activity: Activity, banner: Boolean) {
        var interaction = if (banner) "BANNER_CLOSE" else "PREFERENCE_CENTER_CLOSE"

        fun choose(given: Boolean) {
            preferences.edit().putInt(KEY_CONSENT, if (given) 1 else 0).apply()
            interaction = (if (banner) "BANNER_" else "PREFERENCE_CENTER_") + if (given) "ALLOW_ALL" else "REJECT_ALL"
            for (listener in listeners) {
                when {
                    banner && given -> listener.onBannerClickedAcceptAll()
                    banner -> listener.onBannerClickedRejectAll()
                    given -> listener.onPreferenceCenterAcceptAll()
                    else -> listener.onPreferenceCenterRejectAll()
                }
            }
        }

        AlertDialog.Builder(activity)
            .setTitle(if (banner) "Ihre Privatsphäre" else "Cookie-Einstellungen")
            .setMessage("Mit Ihrer Einwilligung nutzt die App Analysen (Firebase Analytics) und Absturzberichte (Firebase Crashlytics).")
            // the banner asks for a choice; the preference center may be closed without one
            .setCancelable(!banner)
            .setPositiveButton("Alle akzeptieren") { _, _ -> choose(true) }
            .setNegativeButton("Alle ablehnen") { _, _ -> choose(false) }
            .setOnDismissListener {
                for (listener in listeners) {
                    if (banner) listener.onHideBanner() else listener.onHidePreferenceCenter()
                    listener.allSDKViewsDismissed(interaction)
                }
            }
            .show()
        for (listener in listeners) {
            if (banner) listener.onShowBanner() else listener.onShowPreferenceCenter()
        }
    }

    private companion object {
        const val PREFERENCES = "ot_stub_consent"
        const val KEY_CONSENT = "consent"
        const val NOT_COLLECTED = -1
    }
}
