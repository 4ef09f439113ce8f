/*
 * Runs the home screen: it wires the toolbar and bottom navigation to the navigation controller,
 * hands search and back handling to a BaseSearchActivity helper, and keeps a list of pending badge
 * keys ("sync", "download"). The number of keys is shown as a badge on the settings item. Each
 * resume starts a sync check that repeats every 15 minutes and a learn-module check that repeats
 * every hour, and they stop rescheduling once onPause clears activityRunning. Each resume also
 * checks for date tampering and compares the app version with the stored last supported version.
 * Any change to badges only becomes visible after setBadgeCount runs.
 */
package com.quateza.thieme.viamedici.ui

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.android.volley.VolleyError
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.BuildConfig
import com.quateza.thieme.viamedici.classes.BaseDownloadActivity
import com.quateza.thieme.viamedici.classes.BaseSearchActivity
import com.quateza.thieme.viamedici.classes.DateTampering
import com.quateza.thieme.viamedici.databinding.ActivityHomeBinding
import com.quateza.thieme.viamedici.interfaces.http.OfflinePackages
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.ui.fragments.SearchFragment
import com.quateza.thieme.viamedici.utils.Constants
import com.quateza.thieme.viamedici.utils.Utils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import io.github.g00fy2.versioncompare.Version
import kotlin.math.ceil

class HomeActivity : BaseDownloadActivity() {

    private lateinit var binding: ActivityHomeBinding

    lateinit var baseSearchActivity: BaseSearchActivity

    /**
     * pending badges shown on the settings item of the BottomNavigation (ex: sync, download)
     */
    private val badges = ArrayList<String>()

    /**
     * Read by the delayed runnables on worker threads and by network callbacks to decide whether
     * to schedule another check.
     */
    private var activityRunning =
        false // needed to call recursive functions, want to call as long as activity is running

    /**
     * the fragment currently shown, so functions can be performed on the current page.
     */
    var currentFragment: Fragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        /**
         * Setup App Bar
         */
        val toolbar = binding.toolbar
        setSupportActionBar(toolbar)
        /**
         * Setup Bottom Navigation Menu
         */
        val navView: BottomNavigationView = findViewById(R.id.bottomNavigationView)
        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        // The five destinations are top-level, so none of them shows an Up arrow, and the fallback
        // listener returning false leaves Up unhandled outside the graph.
        val appBarConfiguration = AppBarConfiguration.Builder(
            R.id.navigation_history, R.id.navigation_type, R.id.navigation_study_plan, R.id.navigation_to_do, R.id.navigation_settings
        ).setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }.build()
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

        // The helper receives this activity, and its onCreate, onResume and onBackPressed are
        // forwarded from the matching methods here.
        baseSearchActivity = BaseSearchActivity(this)

        baseSearchActivity.onCreate(savedInstanceState)

        /**
         * both tutorial overlays are hidden initially
         */
        binding.contentActivityHomeTutorialChooseUniversity.frameLayoutTutorialChooseUniversity.visibility =
            View.GONE

        binding.contentActivityHomeTutorial.frameLayoutTutorialHome.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()

        // Must be true before the checks start, because their callbacks and delayed runnables test
        // it before doing anything.
        activityRunning = true
        baseSearchActivity.onResume()

        checkForSyncUpdate()
        checkForLearnModuleUpdate()
        /**
         * will check, if time (DateTime) was tampered.
         */
        checkForDateTampering()

        /**
         * will check, if the applications version really is supported
         */
        checkVersion()
    }

    override fun onPause() {
        // Tampering is checked again on pause, and a sync badge added here stays in badges across
        // the pause.
        checkForDateTampering()
        activityRunning = false
        super.onPause()
    }

    /**
     * The SearchFragment gets the first say: a false return means it consumed the press. Otherwise
     * the helper decides whether the default back behaviour runs.
     */
    override fun onBackPressed() {
        /**
         * the search fragment may consume the back press first
         */
        if (currentFragment is SearchFragment) {
            if (!(currentFragment as SearchFragment).onBackPressed()) {
                return
            }
        }

        if (baseSearchActivity.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up goes through the same search-aware back handling instead of the navigation
        // controller, and is always reported as handled.
        onBackPressed()
        return true
    }

    /**
     * check version, if application still is supported
     */
    private fun checkVersion() {
        val context = this
        val sharedPreferences = Utils.getEncryptedSharedPreferences(context)
        val gson = Gson()
        // With no stored sync data the JSON is an empty string, for which Gson returns null, so
        // the null check covers a device that never synced.
        val json =
            sharedPreferences.getString(getString(R.string.pref_sync_data), "")!!
        val syncDataResponse = gson.fromJson(json, Sync.Response::class.java)
        if (syncDataResponse != null && syncDataResponse.lastSupportedVersion != null) {
            // The app's own version is compared with the last supported version from the sync
            // data.
            val newVersion = Version(BuildConfig.VERSION_NAME)
            val lastSupportedVersion = Version(syncDataResponse.lastSupportedVersion)
            // Version compares components numerically, so 1.9.0 is below 1.10.0 even though a
            // string comparison would say otherwise.
            if (newVersion < lastSupportedVersion) {
                Log.d(
                    TAG,
                    "Version ${BuildConfig.VERSION_NAME} is not supported, Last supported Version is " + syncDataResponse.lastSupportedVersion + "!"
                )
                // The dialog is not cancelable, so a back press or an outside tap can't dismiss it
                // and the user has only the update button.
                AlertDialog.Builder(context).setTitle(getString(R.string.update_required))
                    .setMessage(getString(R.string.update_required_description))
                    .setPositiveButton("Jetzt aktualisieren"){ dialogInterface, i ->
                        try {
                            // The market URI opens the store app; if no activity can handle it,
                            // the web store page is opened instead.
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))
                        } catch (e: ActivityNotFoundException) {
                            startActivity(
                                Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                            )
                        }
                    }
                    .setCancelable(false)
                    .create()
                    .show()
            }
        }
    }

    /**
     * to show tutorials, which was not seen.
     */
    fun showTutorials() {
        val context: Context = this
        val sharedPreferences = Utils.getSharedPreferences(context)
        // The overlay appears on every call until its close button stores the seen flag.
        if (!sharedPreferences.getBoolean(getString(R.string.pref_tutorials_seen), false)) {
            binding.contentActivityHomeTutorial.frameLayoutTutorialHome.visibility =
                View.VISIBLE
            binding.contentActivityHomeTutorial.buttonTutorialCloseHome.setOnClickListener {
                binding.contentActivityHomeTutorial.frameLayoutTutorialHome.visibility =
                    View.GONE

                // Save the status as seen in the shared preferences
                sharedPreferences.edit()
                    .putBoolean(getString(R.string.pref_tutorials_seen), true).apply()
            }
        }
    }

    /**
     * ArrayList.remove deletes the first match and does nothing if the key is absent; the visible
     * count is refreshed either way.
     */
    fun removeBadge(which: String) {
        badges.remove(which)
        setBadgeCount()
    }

    fun hasBadge(which: String): Boolean {
        return badges.contains(which)
    }

    private fun checkForLearnModuleUpdate() {
        val context: Context = this
        // Defaults to 0 when no update was ever recorded, and is passed both to the update check
        // and to the badge rule.
        val lastUpdated = Utils.getSharedPreferences(context)
            .getLong(getString(R.string.pref_last_updated), 0)
        Utils.checkForLearnModuleUpdate(context,  { response: OfflinePackages.Delta.Response? ->
            if (activityRunning) {
                // Any content adds the download badge once, and only after the delay in
                // isUpdateBadgeAllowed. A null or empty response removes the badge.
                if (response != null && response.size > 0) {
                    // new learn module content is available
                    if (isUpdateBadgeAllowed(lastUpdated) && !hasBadge("download")) {
                        badges.add("download")
                    }
                } else {
                    badges.remove("download")
                }

                setBadgeCount()

                // Schedules the next check after 60 * 60 * 1000 = 3,600,000 ms. The worker thread
                // only tests the flag and hands the call back to the UI thread.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(
                    {
                        Thread {
                            if (activityRunning) {
                                runOnUiThread(this::checkForLearnModuleUpdate)
                            }
                        }.start()
                    },
                    60 *  60 * 1000.toLong()
                )
            }
        }, lastUpdated, false)
    }

    private fun checkForSyncUpdate() {
        // Refreshes the badge and schedules the next sync check after 900,000 ms; if the activity
        // is paused by then, the chain stops.
        val resumeSyncCheck = Runnable {
            setBadgeCount()
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(
                {
                    Thread {
                        if (activityRunning) {
                            runOnUiThread(this::checkForSyncUpdate)
                        }
                    }.start()
                },
                (60 * 15) * 1000.toLong() // 15 Minutes
            )
        }
        val context: Context = this
        if (Utils.isOnline(context)) {
            // The error callback adds the sync badge only while the activity runs, and in either
            // case continues the repeat loop.
            Utils.syncData(
                context,
                null,
                { error: VolleyError? ->
                    if (activityRunning && !hasBadge("sync")) {
                        badges.add("sync")
                    }
                    resumeSyncCheck.run()
                },
                showErrorMessage = true
            )
        } else {
            // Offline, the sync badge is added without testing activityRunning, and the loop
            // continues.
            if (!hasBadge("sync")) {
                badges.add("sync")
            }
            resumeSyncCheck.run()
        }
    }

    /**
     * Null means no badge. The badge is allowed only once ceil of the remaining days is negative,
     * which needs at least a full day past the interval. With a 24-hour interval and an update 30
     * hours ago, badgeIn is -6 h, so ceil(-0.25) gives 0 and the result is false. After 50 hours,
     * -26 h gives ceil(-1.08) = -1 and the result is true.
     */
    private fun isUpdateBadgeAllowed(lastUpdate: Long?): Boolean {
        if (lastUpdate == null) return false

        val updateIn = lastUpdate + Constants.Interval.updateBadgeAllowed  // 24 hours
        val badgeIn = updateIn - System.currentTimeMillis()
        val badgeInDays = ceil(badgeIn / 1000.0 / 60 / 60 / 24).toLong()
        return badgeInDays < 0
    }

    /**
     * shows the number of pending badges on the settings item, or hides the badge if there are none
     */
    private fun setBadgeCount() {
        // The count is the number of distinct keys, because every add is guarded by hasBadge.
        val badge = binding.bottomNavigationView.getOrCreateBadge(R.id.navigation_settings)
        if (!badges.isEmpty()) {
            badge.number = badges.size
            badge.isVisible = true
        } else {
            badge.isVisible = false
        }
    }

    private fun checkForDateTampering() {
        // This only ever adds the sync badge; it is removed elsewhere through removeBadge.
        if (DateTampering.timeWasTampered(this)) {
            if (!hasBadge("sync")) {
                badges.add("sync")
                setBadgeCount()
            }
        }
    }

    companion object {
        const val TAG = "HomeActivity"
    }
}
