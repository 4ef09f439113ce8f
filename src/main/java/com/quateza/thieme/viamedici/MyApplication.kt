/*
 * Keeps app-wide startup and foreground/background logic: onCreate stores the environment
 * preference, forces light theme, starts the consent SDK once consent was seen, and records the
 * launch date. As lifecycle callback it counts started activities, running a license check plus
 * analytics batch when the count goes from zero to one, and data sync plus batch when it returns
 * to zero.
 */
package com.quateza.thieme.viamedici

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import com.quateza.thieme.viamedici.classes.DateTampering
import com.quateza.thieme.viamedici.services.http.AnalyticsDataHttpService
import com.quateza.thieme.viamedici.utils.Utils

class MyApplication : Application(), Application.ActivityLifecycleCallbacks {
    companion object {
        const val TAG = "MyApplication"
    }

    override fun onCreate() {
        super.onCreate()
        val p = Utils.getSharedPreferences(this)
        val env = p.getString(getString(R.string.pref_environment), "P")
        // Writes the read value back so the key exists afterwards, persisting "P" on first run.
        p.edit().putString(getString(R.string.pref_environment), env).apply()
        registerActivityLifecycleCallbacks(this)

        // set supported theme
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        if (p.getBoolean(getString(R.string.pref_cookie_consent_seen), false)) {
            Utils.checkCookieConsent(Utils.initOtSdk(this))
        }
        DateTampering.setLastLaunchDate(this)
    }

    private var activityReferences = 0
    private var isActivityChangingConfigurations = false

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        // The flag is set in onActivityStopped; during rotation the stop (1 to 0) and the new
        // start (0 to 1) both see it true, so neither counts as a transition.
        if (++activityReferences == 1 && !isActivityChangingConfigurations) {
            // Your app enters the foreground.
            Utils.getLicense(this, null, null, false)
            AnalyticsDataHttpService.sendBatch(this)
        }
    }
    override fun onActivityResumed(activity: Activity) {
        // Runs on every resume, not only on entering the foreground.
        DateTampering.checkForTamperedTime(this)
    }
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {
        isActivityChangingConfigurations = activity.isChangingConfigurations
        if (--activityReferences == 0 && !isActivityChangingConfigurations) {
            // Your app enters the background.
            Utils.syncData(this, null, null, true)
            AnalyticsDataHttpService.sendBatch(this)
        }
    }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
