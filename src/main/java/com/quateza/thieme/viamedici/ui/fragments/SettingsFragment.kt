/*
 * Builds a settings screen as a vertical list of SettingsView rows that onViewCreated appends, in
 * a fixed order, to binding.linearLayoutSettings: profile, sync, university, learn modules,
 * tutorials and a collapsible "more" section. Row clicks read and write plain and encrypted shared
 * preferences through Utils, open dialogs held in alertDialog, and start syncs, update checks or
 * downloads whose handler objects receive this fragment. The learn-module row and downloadNow
 * share learnModuleSettingsClicked as a busy flag, so each path that ends a request must clear it.
 * onResume refreshes update and sync state on a worker thread, and onStop and onDestroy release
 * the dialog and the lazily opened database helper.
 */
package com.quateza.thieme.viamedici.ui.fragments

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.DateTampering
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.classes.SettingsView
import com.quateza.thieme.viamedici.databinding.FragmentSettingsBinding
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.interfaces.http.User
import com.quateza.thieme.viamedici.services.http.HttpService
import com.quateza.thieme.viamedici.services.http.LoginService
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.ui.InstallAssetsActivity
import com.quateza.thieme.viamedici.ui.partial.ChooseUniversityDialogFragment
import com.quateza.thieme.viamedici.utils.Utils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.google.gson.Gson
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK

import java.io.File
import java.io.FileNotFoundException
import android.database.SQLException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

/**
 * Must be hosted by HomeActivity, because several methods cast activity to it without a check and
 * would throw a ClassCastException otherwise.
 */
class SettingsFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no reference to
     * views that have been torn down while it sits on the back stack.
     */
    private var _binding: FragmentSettingsBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    /**
     * Holds only the most recent dialog. Each new dialog overwrites the reference, and onStop
     * dismisses whatever is stored so that no window outlives the screen.
     */
    internal var alertDialog: AlertDialog? = null
    /**
     * Lives on the fragment instance, not in the saved-state Bundle. It therefore survives
     * onDestroyView and onCreateView, which lets onViewCreated expand the section again, but it is
     * lost if the fragment is recreated.
     */
    private var moreViewOpen = false
    /**
     * Assigned in addLearnModuleSettings during onViewCreated. downloadNow and its callbacks
     * update its subtitle, so reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var learnModuleSettingsView : SettingsView
    /**
     * Assigned in addSyncSettings during onViewCreated. It is internal, so handlers built with
     * this fragment can reach it.
     */
    internal lateinit var syncSettingsView : SettingsView
    /**
     * Set by the learn-module row click and cleared by each finishing branch of that click and of
     * downloadNow. While it is true, further taps on the row are dropped.
     */
    internal var learnModuleSettingsClicked = false

    /**
     * Created on first use in onUniversityChosen, reused for later choices and closed in
     * onDestroy.
     */
    private var mySQLiteOpenHelper: MySQLiteOpenHelper? = null
    /**
     * Internal and nullable. No method of this class assigns it.
     */
    internal var otPublishersHeadlessSDK: OTPublishersHeadlessSDK? = null

    // Register the permission launcher using the Activity Result API
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _ -> }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onCreateOptionsMenu is called and the logout entry appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated( view: View,  savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Rows appear in the order they are added. addSyncSettings, addUniversitySettings,
        // addLearnModuleSettings and addTutorialsSettings each append their own rows at the point
        // where they are called.
        binding.linearLayoutSettings.addView(SettingsView(
                requireActivity(),
                getString(R.string.text_my_profile),
                false
        ))

        // The logged-in user is stored as JSON in encrypted preferences. Its person names fill the
        // subtitle of the edit-profile row.
        val loggedInUser = Gson().fromJson(
                Utils.getEncryptedSharedPreferences(requireActivity()).getString(getString(R.string.pref_logged_in_user), ""),
                User.Response::class.java
        )
        binding.linearLayoutSettings.addView(SettingsView(
                requireActivity(),
                null,
                null,
                getString(R.string.text_edit_profile),
                getString(R.string.text_logged_in_as, loggedInUser.person.firstName, loggedInUser.person.name),
                {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_profile))))
                },
                null,
                null
        ))

        binding.linearLayoutSettings.addView(SettingsView(
                requireActivity(),
                null,
                null,
                getString(R.string.text_my_licences),
                null,
                {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_my_licences))))
                },
                null,
                null
        ))

        // Must run after the profile rows and before the content header so that the sync row sits
        // in the profile block.
        addSyncSettings()

        binding.linearLayoutSettings.addView(SettingsView(
                requireActivity(),
                getString(R.string.text_inhalt_navigation),
                true
        ))

        addUniversitySettings()

        addLearnModuleSettings()

        addTutorialsSettings()

        binding.linearLayoutSettings.addView(SettingsView(requireActivity()))

        // Collapsed placeholder for the "more" section. It is added to the list last, so the rows
        // its click appends follow it at the bottom of the list.
        val moreSettingsView = SettingsView(
                requireActivity(),
                R.drawable.ic_chevron_down_black_24dp,
                requireActivity().getColor(android.R.color.black),
                getString(R.string.text_more),
                getString(R.string.text_more_description),
                NavigateToMoreViaMediciContentAction(this),
                null,
                null
        )
        // Expands the section once: the placeholder hides itself, so it cannot be tapped again,
        // and the extra rows are built each time a new view is created.
        moreSettingsView.setListClick {
            moreViewOpen = true
            moreSettingsView.visibility = View.GONE
            binding.linearLayoutSettings.addView(SettingsView(
                    requireActivity(),
                    getString(R.string.text_more),
                    true
            ))
            binding.linearLayoutSettings.addView(SettingsView(
                    requireActivity(),
                    null,
                    null,
                    getString(R.string.text_more_via_medici_content),
                    null,
                    NavigateToMoreViaMediciContentAction(this),
                    null,
                    null
            ))

            binding.linearLayoutSettings.addView(SettingsView(
                    requireActivity(),
                    getString(R.string.text_questions_help_others),
                    true
            ))
            binding.linearLayoutSettings.addView(SettingsView(
                    requireActivity(),
                    null,
                    null,
                    getString(R.string.text_faq),
                    null,
                    OpenFaqAction(this),
                    null,
                    null
            ))
            binding.linearLayoutSettings.addView(SettingsView(
                    requireActivity(),
                    null,
                    null,
                    getString(R.string.text_contact),
                    null,
                    OpenContactLink(this),
                    null,
                    null
            ))
            binding.linearLayoutSettings.addView(SettingsView(
                    requireActivity(),
                    null,
                    null,
                    getString(R.string.text_imprint),
                    null,
                    OpenImpressumLink(this),
                    null,
                    null
            ))
            binding.linearLayoutSettings.addView(SettingsView(
                    requireActivity(),
                    null,
                    null,
                    getString(R.string.text_terms_of_use),
                    null,
                    OpenTermsLink(this),
                    null,
                    null
            ))
            binding.linearLayoutSettings.addView(SettingsView(
                    requireActivity(),
                    null,
                    null,
                    getString(R.string.text_privacy_policy),
                    null,
                    OpenPrivacyLink(this),
                    null,
                    null
            ))
            binding.linearLayoutSettings.addView(SettingsView(
                    requireActivity(),
                    null,
                    null,
                    getString(R.string.text_consumer_information),
                    null,
                    OpenConsumerInfoLink(this),
                    null,
                    null
            ))
            binding.linearLayoutSettings.addView(SettingsView(
                    requireActivity(),
                    null,
                    null,
                    getString(R.string.text_cookie_consent_settings),
                    null,
                    ToggleConsentBanner(this),
                    null,
                    null
            ))

            // The version row is built on expansion, so the package info is read only when the
            // user opens the section.
            val packageInfo = requireContext().packageManager.getPackageInfo(requireActivity().packageName, 0)
            // versionCode is deprecated from Android P (API 28), so longVersionCode is used there
            // and the int code is widened to Long below that level. Both end up as a string in the
            // version text.
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
            // A stored environment of "P" is shown as an empty suffix. Any other stored value,
            // including the empty default, is passed into the version text unchanged.
            val environment = Utils.getSharedPreferences(requireContext()).getString(getString(R.string.pref_environment), "")
                    .let {
                        if (it != "P") {
                            it
                        } else {
                            ""
                        }
                    }
            binding.linearLayoutSettings.addView(SettingsView(
                    requireActivity(),
                    null,
                    null,
                    getString(R.string.text_version),
                    getString(R.string.text_version_build, packageInfo.versionName, versionCode.toString(), environment),
                    null,
                    null,
                    null
            ))
        }
        binding.linearLayoutSettings.addView(moreSettingsView)

        // Restores the expanded state after the view is rebuilt, for example after returning from
        // another screen, by replaying the same click that builds the rows.
        if (moreViewOpen) {
            moreSettingsView.performListClick()
        }
    }

    /**
     * Casts the host to HomeActivity and calls onBackPressed on its baseSearchActivity each time
     * the fragment's activity is created.
     */
    override fun onActivityCreated( savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as HomeActivity).baseSearchActivity.onBackPressed()
    }

    override fun onResume() {
        super.onResume()

        // Runs off the main thread, and the fragment may be detached by the time it runs.
        // requireContext and requireActivity then throw IllegalStateException, which is caught
        // here for the sync call.
        Thread {
            // The stored timestamp is passed to LearnModuleUpdateHandler and, separately, to the
            // update check.
            val lastUpdated = Utils.getSharedPreferences(requireActivity()).getLong(getString(R.string.pref_last_updated), 0)
            Utils.checkForLearnModuleUpdate(
                requireContext(),
                LearnModuleUpdateHandler(this, lastUpdated),
                lastUpdated,
                (activity as HomeActivity).hasBadge("download")
            )
            try {
                // The last argument says whether HomeActivity currently shows the "sync" badge.
                Utils.syncData(
                    requireContext(),
                    SyncSubtitleRefreshHandler(this),
                    null,
                    (activity as HomeActivity).hasBadge("sync")
                )
            } catch (e: IllegalStateException) {}
        }.start()
    }

    override fun onStop() {
        // Dismissed here rather than in onDestroy, so a dialog from this screen never stays on top
        // after the fragment stops being visible.
        alertDialog?.dismiss()
        alertDialog = null
        super.onStop()
    }

    override fun onDestroy() {
        // Closes the helper only if onUniversityChosen created one.
        mySQLiteOpenHelper?.close()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu( menu: Menu,  inflater: MenuInflater) {
        inflater.inflate(R.menu.fragment_settings_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Logout returns false, so the selection is not reported as consumed. Every other item goes to
     * the default handling.
     */
    override fun onOptionsItemSelected( item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_logout -> {
                logout()
                false
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Converts the remaining time of the sync interval into whole days, rounding up. Example:
     * synced 8.5 days ago leaves 1.5 days, and ceil gives 2. Synced 10 days and 1 hour ago gives a
     * negative value, which is clamped to 0. A lastSynced of 0, the preference default, also
     * yields 0.
     */
    private fun getDays(lastSynced: Long): Long {
        // Days left of the ten day sync interval
        val days = (lastSynced + 864000000L - System.currentTimeMillis()) / 1000.0 / 60 / 60 / 24
        return if (days < 0) {
            0
        } else {
            ceil(days).toLong()
        }
    }

    /**
     * Picks the subtitle text for the sync row. Example: days = 4 gives 345600000 ms, which is
     * more than 259200000, so the default color is used and the text says 4 days. days = 3 gives
     * exactly 259200000, which is not greater, so the text turns red. Detected clock tampering
     * forces both red and the "now" text, whatever the day count.
     */
    internal fun getSyncSubtitle(lastSynced: Long): String {
        val days = getDays(lastSynced)
        val timeWasTampered = DateTampering.timeWasTampered(requireContext())

        // Return an hexadecimal value to use the correct text color
        val color = if ((days * 24 * 60 * 60 * 1000 > 259200000L) && !timeWasTampered) {
            ""
        } else {
            // The color resource is read as a string, then passed through
            // Utils.getColorWithoutAlphaChannel before it goes into the formatted text.
            requireActivity().getString(R.color.colorRed)
        }
        val textColor = Utils.getColorWithoutAlphaChannel(color)
        // Three wordings: "now" for 0 days or tampering, a singular form for exactly 1 day, and a
        // count form otherwise.
        return if (timeWasTampered || (days == 0L)) {
            getString(R.string.text_sync_required_now, textColor)
        } else {
            if (days == 1L) {
                getString(R.string.text_sync_required_in_1_day, textColor)
            } else {
                getString(R.string.text_sync_required_in, textColor, days.toString())
            }
        }
    }

    /**
     * Builds the sync row. It also assigns syncSettingsView, which must happen before the view is
     * added and before any handler refreshes the subtitle.
     */
    private fun addSyncSettings() {
        val encryptedSharedPreferences = Utils.getEncryptedSharedPreferences(requireActivity())

        syncSettingsView = SettingsView(
            requireActivity(),
            null,
            null,
            getString(R.string.text_sync),
            getSyncSubtitle(encryptedSharedPreferences.getLong(getString(R.string.pref_last_synced), 0)),
            null,
            null,
            null
        )

        // Takes requireActivity when the lambda runs, not when the row is built. The same lambda
        // serves both the dialog's positive button and the row's action icon.
        val syncNow = {
            val syncActivity = requireActivity()
            Utils.syncData(
                syncActivity,
                SyncCompletedHandler(syncActivity, this, encryptedSharedPreferences),
                null,
                true,
                true
            )
        }
        // Tapping the row body only explains the deadline. Syncing needs the positive button or
        // the action icon.
        syncSettingsView.setListClick {
            val days = getDays(encryptedSharedPreferences.getLong(getString(R.string.pref_last_synced), 0))
            // Uses the same threshold as getSyncSubtitle: 3 days or fewer shows red, so the dialog
            // and the row subtitle agree.
            val color = if (days <= 3) {
                requireActivity().getString(R.color.colorRed)
            } else {
                ""
            }
            // Not cancelable, so the user must pick one of the two buttons. The dialog is stored
            // so onStop can dismiss it.
            alertDialog = AlertDialog.Builder(requireActivity())
                    .setCancelable(false)
                    .setTitle(getString(R.string.text_sync))
                    .setMessage(Html.fromHtml(getString(R.string.text_sync_required_description, color, days.toString()), Html.FROM_HTML_MODE_COMPACT))
                    .setPositiveButton(getString(R.string.action_sync_now)) { _, _ ->
                        syncNow()
                    }
                    .setNegativeButton(getString(R.string.action_sync_later)) { _, _ -> }
                    .show()
        }

        syncSettingsView.setAction(R.drawable.ic_sync_black_24dp, SyncNowAction(syncNow))

        binding.linearLayoutSettings.addView(syncSettingsView)
    }

    /**
     * If the fragment is detached, requireActivity throws IllegalStateException. It is swallowed
     * here and the university row is then simply not added.
     */
    private fun addUniversitySettings() {
        try {
            val fragmentActivity = requireActivity()
            val encryptedSharedPreferences = Utils.getEncryptedSharedPreferences(fragmentActivity)
            // A missing preference falls back to "{}", which Gson turns into an object with null
            // fields, so the subtitle shows "-".
            val institution = Gson().fromJson(
                encryptedSharedPreferences.getString(getString(R.string.pref_university), "{}"),
                Sync.InstitutionWithNavigation::class.java
            )
            val settingsView = SettingsView(
                fragmentActivity,
                null,
                null,
                getString(R.string.text_university),
                institution.name ?: "-",
                null,
                null,
                null
            )
            val chooseUniversity = {
                chooseUniversityListClick(encryptedSharedPreferences, settingsView)
            }
            // The activity property is read again on each click because the fragment may have been
            // detached since the row was built. If it is null, the chooser opens directly, with no
            // tutorial overlay.
            settingsView.setListClick {
                val activity = activity

                if (activity == null) {
                    chooseUniversity()
                } else {
                    val chooseUniversityFrame = activity.findViewById<FrameLayout>(R.id.content_activity_home_tutorial_choose_university)
                    val closeButton = activity.findViewById<Button>(R.id.buttonTutorialCloseChooseUniversity)
                    // Hidden first so a frame left over from an earlier click never stays visible
                    // once the tutorial has been seen.
                    chooseUniversityFrame.visibility = View.GONE
                    // First time only: the overlay is shown and the chooser opens from its close
                    // button, which also marks the tutorial as seen. Later clicks go straight to
                    // the chooser.
                    if (!Utils.getSharedPreferences(fragmentActivity).getBoolean(getString(R.string.pref_tutorial_seen_choose_university), false)) {
                        chooseUniversityFrame.visibility = View.VISIBLE
                        closeButton.setOnClickListener {
                            chooseUniversityFrame.visibility = View.GONE
                            Utils.getSharedPreferences(fragmentActivity).edit().putBoolean(getString(R.string.pref_tutorial_seen_choose_university), true).apply()
                            chooseUniversity()
                        }
                    } else {
                        chooseUniversity()
                    }
                }
            }
            binding.linearLayoutSettings.addView(settingsView)
        } catch (_: IllegalStateException) {
        }
    }

    /**
     * Offers the institutions from the last stored sync response. The index the dialog returns
     * refers to that same visibleInstitutions list, which onUniversityChosen indexes into again.
     */
    private fun chooseUniversityListClick(encryptedSharedPreferences: SharedPreferences, settingsView: SettingsView) {
        val syncData = Gson().fromJson(
            encryptedSharedPreferences.getString(getString(R.string.pref_sync_data), ""),
            Sync.Response::class.java
        )

        ChooseUniversityDialogFragment(syncData.visibleInstitutions) { _, which ->
            onUniversityChosen(settingsView, syncData, encryptedSharedPreferences, which)
        }.show(requireActivity().supportFragmentManager.beginTransaction(), "dialog")
    }

    /**
     * Installs the chosen institution's navigation SQL if the offline package is present, then
     * stores the choice and updates the row subtitle.
     */
    private fun onUniversityChosen(
        settingsView: SettingsView,
        syncData: Sync.Response,
        encryptedSharedPreferences: SharedPreferences,
        which: Int
    ) {
        val filesDir = requireActivity().filesDir
        val packageDir = File(filesDir, "package/")
        // The package directory serves as the sign that the initial data has been unpacked.
        // Without it the SQL install is skipped, but the choice is still saved.
        val isDataInitializationDone = packageDir.exists()

        if (isDataInitializationDone) {
            try {
                val file = File(
                    requireActivity().filesDir,
                    "package/offline-packages/institution-navigations/${syncData.visibleInstitutions[which].id}.sql"
                )
                // A missing file for the institution id is skipped silently. Only files that exist
                // are passed to installSqlFile.
                if (file.exists()) {
                    if (mySQLiteOpenHelper == null) {
                        mySQLiteOpenHelper = MySQLiteOpenHelper(requireActivity())
                    }

                    InstallAssetsActivity.installSqlFile(mySQLiteOpenHelper!!.writableDatabase, "SettingsFragment", file, false)
                }
            } catch (e: SQLException) {
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKeys(UniversityChoiceSqlErrorKeys(e))
                crashlytics.recordException(e)
            } catch (e: FileNotFoundException) {
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKeys(UniversityChoiceFileErrorKeys(e))
                crashlytics.recordException(e)
            }
        }

        settingsView.setSubTitle(syncData.visibleInstitutions[which].name ?: "-")
        // Stored as JSON in the same preference that addUniversitySettings parses on the next view
        // build.
        encryptedSharedPreferences.edit().putString(
            getString(R.string.pref_university),
            Gson().toJson(syncData.visibleInstitutions[which])
        ).apply()
        Toast.makeText(activity, getString(R.string.text_university_changed_successfully), Toast.LENGTH_SHORT).show()
    }

    /**
     * Builds the learn-module row. Its subtitle shows the last update time formatted with the
     * app's own pattern and locale strings, or "-" when the timestamp is 0.
     */
    private fun addLearnModuleSettings() {
        val sharedPreferences = Utils.getSharedPreferences(requireActivity())

        val lastUpdated = sharedPreferences.getLong(getString(R.string.pref_last_updated), 0)
        val pattern = getString(R.string.text_local_date_time_format)
        val simpleDateFormat = SimpleDateFormat(
            pattern,
            Locale(getString(R.string.text_local_language))
        )
        val lastUpdatedLearnModules = getString(
            R.string.tet_updated_on,
            if (lastUpdated == 0L) "-" else simpleDateFormat.format(Date(lastUpdated))
        )
        learnModuleSettingsView = SettingsView(
            requireActivity(),
            null,
            null,
            getString(R.string.text_module),
            lastUpdatedLearnModules,
            null,
            null,
            null
        )
        // A nonzero stored size is treated as an update waiting to be fetched, and the subtitle is
        // replaced with a green notice.
        if (sharedPreferences.getLong(getString(R.string.pref_last_checked_size), 0) != 0L) {
            learnModuleSettingsView.setSubTitle(getString(R.string.text_update_available), requireContext().getColor(R.color.colorGreen))
        }
        learnModuleSettingsView.setListClick {
            // Ignores repeated taps while a check or download request is under way. The paths
            // that set learnModuleSettingsClicked back to false re-enable the row.
            if (learnModuleSettingsClicked) {
                return@setListClick
            }
            learnModuleSettingsClicked = true

            val downloadId = sharedPreferences.getLong(getString(R.string.pref_download_id), 0L)
            val isFileDownloading = sharedPreferences.getBoolean(getString(R.string.pref_service_download), false)
            val lastUpdated = sharedPreferences.getLong(getString(R.string.pref_last_updated), 0)
            // The zip sits in the app's external files directory below Android Q (API 29) and in
            // internal files from Q on. downloadNow uses the same rule, so both must change
            // together.
            var file = File(requireActivity().getExternalFilesDir(null), getString(R.string.text_filename_assets_zip))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                file = File(requireActivity().filesDir, getString(R.string.text_filename_assets_zip))
            }
            // A download is marked as running. The flow continues only if the zip is already on
            // disk, and it is then offered for install. The row stays usable either way.
            if ((downloadId != 0L) || isFileDownloading) {
                if (file.exists()) {
                    (activity as HomeActivity).showInstallDialog()
                }
                learnModuleSettingsClicked = false
            } else if (lastUpdated == 0L) {
                Utils.checkForLearnModuleUpdate(
                    requireContext(),
                    LearnModuleSettingsResponseHandler(this),
                    null,
                    true
                )
            } else {
                // With a package already installed, the update check runs through downloadNow,
                // which asks for confirmation before downloading.
                downloadNow(false)
            }
        }

        binding.linearLayoutSettings.addView(learnModuleSettingsView)
    }

    /**
     * Resets every tutorial flag at once, including the choose-university one. The university
     * overlay from addUniversitySettings then appears again on the next tap.
     */
    private fun addTutorialsSettings() {
        binding.linearLayoutSettings.addView(SettingsView(
            requireActivity(),
            null,
            null,
            getString(R.string.text_reset_tutorials),
            null,
            {
                Utils.getSharedPreferences(requireActivity()).edit()
                    .putBoolean(getString(R.string.pref_tutorials_seen), false)
                    .putBoolean(getString(R.string.pref_speed_mode_tutorial_seen), false)
                    .putBoolean(getString(R.string.pref_module_tutorial_seen), false)
                    .putBoolean(getString(R.string.pref_learn_tools_tutorial_seen), false)
                    .putBoolean(getString(R.string.pref_tutorial_seen_choose_university), false)
                    .apply()
                Toast.makeText(activity, getString(R.string.text_reset_tutorials_successful), Toast.LENGTH_SHORT).show()
            },
            null,
            null
        ))
    }

    private fun logout() {
        LoginService().logout(requireContext())
    }

    /**
     * Only asks on Android 13 (API 33) and later, and only when the permission is missing. Older
     * versions need no runtime request.
     */
    private fun checkAndRequestNotificationPermission() {
        // On Android 13+ check if notification permission is granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permission = Manifest.permission.POST_NOTIFICATIONS

            // Check if permission is already granted
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                // Launch the permission request
                notificationPermissionLauncher.launch(permission)
            }
        }
    }
    /**
     * Decides what the learn-module action does. force set to true starts the suitable download at
     * once, and false shows a confirmation dialog first. A running download or a finished zip
     * stops it from starting another.
     */
    internal fun downloadNow(force: Boolean) {
        // Check for notification permission on Android 13+
        checkAndRequestNotificationPermission()

        val sharedPreferences = Utils.getSharedPreferences(requireActivity())
        val downloadId = sharedPreferences.getLong(getString(R.string.pref_download_id), 0L)
        val isFileDownloading = sharedPreferences.getBoolean(getString(R.string.pref_service_download), false)
        val lastUpdated = sharedPreferences.getLong(getString(R.string.pref_last_updated), 0)
        var file = File(requireActivity().getExternalFilesDir(null), getString(R.string.text_filename_assets_zip))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            file = File(requireActivity().filesDir, getString(R.string.text_filename_assets_zip))
        }
        // Both markers must be clear: a stored download id or a running download service means a
        // download is already under way.
        if ((downloadId == 0L) && !isFileDownloading) {
            // A downloaded package only has to be installed
            if (file.exists()) {
                (activity as HomeActivity).showInstallDialog()
                learnModuleSettingsClicked = false
            } else {
                if (lastUpdated == 0L) {
                    // Taken once, so the download still starts when the user has left the screen.
                    val downloadActivity = requireActivity()
                    // A first-time install fetches a fresh access token before downloading the
                    // initial package. The download listener is then attached to the activity
                    // captured above.
                    HttpService().getNewAccessToken(
                        requireContext(),
                        { _ ->
                            Utils.downloadInitialPackage(downloadActivity, true)
                            (downloadActivity as HomeActivity).initDownloadListener()
                            learnModuleSettingsClicked = false
                        },
                        null,
                        true
                    )
                } else {
                    Utils.checkForLearnModuleUpdate(
                        requireContext(),
                        { delta ->
                            if (isAdded && (delta != null)) {
                                if (delta.size > 0) {
                                    learnModuleSettingsView.setSubTitle(getString(R.string.text_update_available), requireContext().getColor(R.color.colorGreen))

                                    // These two actions cover the download paths. The first takes
                                    // the package name: "initial" for a full package, or the job
                                    // id of a prepared package.
                                    val downloadInitialPackage = StartDownloadAction(this@SettingsFragment)
                                    val downloadMergeComplete = GenerateDeltaAction(sharedPreferences, this@SettingsFragment, lastUpdated)
                                    if (force) {
                                        // Forced path. A complete update downloads the initial
                                        // package. An old package that is ready downloads by its
                                        // job id. One that is not ready stores the job id in
                                        // encrypted preferences and leaves it to the activity's
                                        // download listener. Any other delta runs the merge
                                        // action.
                                        if (delta.completeDataUpdate) {
                                            downloadInitialPackage("initial")
                                        } else if (delta.useOldPackage) {
                                            if (delta.oldPackageIsReady) {
                                                downloadInitialPackage(delta.jobId)
                                            } else {
                                                Utils.getEncryptedSharedPreferences(requireActivity()).edit().putString(getString(R.string.pref_job_id), delta.jobId).apply()
                                                (activity as HomeActivity).initDownloadListener()
                                                learnModuleSettingsClicked = false
                                            }
                                        } else {
                                            downloadMergeComplete.invoke()
                                        }
                                    } else {
                                        // Cleared before the dialog is shown, so the row responds
                                        // again even if the user picks "later".
                                        learnModuleSettingsClicked = false
                                        alertDialog = AlertDialog.Builder(requireActivity())
                                                .setCancelable(false)
                                                .setTitle(R.string.text_update_learnmodules)
                                                .setMessage(
                                                        getString(
                                                                R.string.text_update_learnmodules_available,
                                                                Utils.getReadableSize(delta.size)
                                                        )
                                                )
                                                .setPositiveButton(R.string.action_download_now) { _, _ ->
                                                    if (delta.completeDataUpdate) {
                                                        downloadInitialPackage("initial")
                                                    } else {
                                                        downloadMergeComplete.invoke()
                                                    }
                                                }
                                                .setNegativeButton(R.string.action_later) { _, _ -> }
                                                .show()
                                    }
                                } else {
                                    // A delta of size 0 means nothing is pending, so only an
                                    // up-to-date message with an OK button is shown.
                                    learnModuleSettingsClicked = false
                                    alertDialog = AlertDialog.Builder(requireActivity())
                                            .setCancelable(false)
                                            .setTitle(R.string.text_update_learnmodules)
                                            .setMessage(R.string.text_update_learnmodules_up_to_date)
                                            .setNegativeButton(R.string.action_ok) { _, _ -> }
                                            .show()
                                }
                            } else {
                                learnModuleSettingsClicked = false
                            }
                        },
                        lastUpdated,
                        true
                    )
                }
            }
        } else {
            // A download is already running, so there is nothing to start and the row stays usable.
            learnModuleSettingsClicked = false
        }
    }

    companion object {
        /**
         * A fixed tag for this fragment, kept in the companion so it can be read without an
         * instance.
         */
        const val TAG = "SettingsFragment"
    }
}
