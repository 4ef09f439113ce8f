/*
 * Shows a multi-level study-plan navigation screen backed by a local SQLite database, with one
 * fragment instance per navigation level. The companion's loadStudyPlanners reads the top-level
 * plans. onCreate loads them, and onViewCreated restores the plan whose navigationId is kept in
 * encrypted preferences; on deeper levels it also fills the list from the arguments bundle.
 * Tapping a non-leaf entry navigates to this same destination with a new bundle one level deeper,
 * while leaves start ModuleActivity or ExonActivity. Each sync runs Utils.syncData on a new thread
 * and, on the UI thread, re-applies the stored selection when it differs from the one shown.
 */
package com.quateza.thieme.viamedici.ui.fragments

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.classes.SpecialLevelInformation
import com.quateza.thieme.viamedici.classes.UniversityAreaFilter
import com.quateza.thieme.viamedici.databinding.FragmentStudyPlannerBinding
import com.quateza.thieme.viamedici.enums.SpecialNavigationType
import com.quateza.thieme.viamedici.interfaces.database.NavigationEntry
import com.quateza.thieme.viamedici.interfaces.database.StudyPlanner
import com.quateza.thieme.viamedici.services.database.NavigationService
import com.quateza.thieme.viamedici.ui.ExonActivity
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.ui.ModuleActivity
import com.quateza.thieme.viamedici.ui.partial.PaywallDialog
import com.quateza.thieme.viamedici.ui.partial.StudyPlanSelectionDialogFragment
import com.quateza.thieme.viamedici.ui.partial.StudyPlannerArrayAdapter
import com.quateza.thieme.viamedici.utils.Utils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys

/**
 * Its arguments decide its role: with no title argument it is the root that picks a plan and shows
 * the plan's first level; with one it shows a deeper level of the plan chosen earlier.
 */
class StudyPlannerFragment : Fragment() {
    companion object {
        const val TAG = "StudyPlanFragment"

        /**
         * Bundle keys written by the item click listener in loadNavigation and read back in
         * onViewCreated. The destination navigated to is this same fragment, so both sides must
         * use these constants.
         */
        const val stringParentId = "entryId"
        const val stringTitle = "title"
        const val stringArea = "area"
        const val stringNavigationId = "navigationId"
        const val stringCurrentLevel = "stringCurrentLevel"
        const val stringSpecialLevelInfo = "stringSpecialLevelInfo"

        /**
         * Returns an empty list if the database is not open. Only rows of type learningPackage
         * with no parent are read, so each result is the root of one plan. The result is sorted by
         * isSpecial, then year, semester, number and days, and a later key is compared only when
         * all earlier ones tie.
         */
        fun loadStudyPlanners(sqLiteDatabase: SQLiteDatabase): List<StudyPlanner> {
            val studyPlanners = ArrayList<StudyPlanner>()
            if (sqLiteDatabase.isOpen) {
                sqLiteDatabase.rawQuery(
                    """SELECT id as entryId, navigationId, title, area
                  FROM NAVIGATIONS
                  WHERE type = 'learningPackage' AND parentId IS NULL""",
                    arrayOf()
                ).use { cursor ->
                    while (cursor.moveToNext()) {
                        // Column lookups use the names from the SELECT, so entryId resolves
                        // through the alias given to id.
                        val area = cursor.getString(cursor.getColumnIndex("area"))
                        val entryId = cursor.getInt(cursor.getColumnIndex("entryId"))
                        val navigationId = cursor.getString(cursor.getColumnIndex("navigationId"))
                        var title = cursor.getString(cursor.getColumnIndex("title"))
                        // Titles are stored as plain text because they are shown directly in the
                        // selected-plan text view and passed to the selection dialog.
                        title = Utils.html2text(title)

                        studyPlanners.add(StudyPlanner(area, entryId, navigationId, title))
                    }
                }
            }
            return studyPlanners.sortedWith(
                compareBy(
                    StudyPlanner::isSpecial,
                    StudyPlanner::year,
                    StudyPlanner::semester,
                    StudyPlanner::number,
                    StudyPlanner::days
                )
            )
        }
    }

    private var _binding: FragmentStudyPlannerBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException through the !! operator.
     */
    private val binding get() = _binding!!

    /**
     * Filled by prepareStudyPlanners. Positions reported by the selection dialog index into this
     * list, so it must not change while the dialog is open.
     */
    var studyPlanners: List<StudyPlanner> = ArrayList()

    /**
     * Read from the arguments; getInt returns 0 when the key is absent, so the root stays at level
     * 0. Only level 0 attaches a SpecialLevelInformation to the levels it opens.
     */
    private var currentLevel = 0
    private var selectedStudyPlanner: StudyPlanner? = null
    /**
     * Backs the list adapter; the click listener looks up the tapped entry and its neighbours here
     * by position.
     */
    private var navigationEntries = ArrayList<NavigationEntry>()

    private lateinit var mySQLiteOpenHelper: MySQLiteOpenHelper
    private lateinit var sqLiteDatabase: SQLiteDatabase
    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Non-null only in a fragment opened from level 0. When set, loadNavigation builds a fixed
     * list of special entries instead of querying child rows.
     */
    private var specialLevelInfo: SpecialLevelInformation? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentStudyPlannerBinding.inflate(inflater, container, false)
        // Read here because onResume needs it; onResume runs after the view exists.
        sharedPreferences = Utils.getSharedPreferences(requireContext())
        val root = binding.root

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onViewCreated, so studyPlanners is filled before the stored
        // selection is looked up in it.
        prepareStudyPlanners()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val title = arguments?.getString(stringTitle)
        arguments?.let { currentLevel = it.getInt(stringCurrentLevel) }

        // A title is present only in bundles built by the item click listener, so this branch runs
        // on every level below the root.
        if (title != null) {
            // if title is not null, levels > 0 exist
            (activity as HomeActivity).supportActionBar
                ?.setTitle(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT))
            (activity as HomeActivity).supportActionBar
                ?.setDisplayHomeAsUpEnabled(true)

            val area = arguments?.getString(stringArea)
            val navigationId = arguments?.getString(stringNavigationId)
            val entryId = arguments?.getInt(stringParentId)
            specialLevelInfo = arguments?.getParcelable(stringSpecialLevelInfo)

            // These values come from the same bundle as the title; specialLevelInfo must be read
            // first because loadNavigation uses it to choose how the list is built.
            loadNavigation(area!!, navigationId!!, entryId!!)
        }

        // restore the selected study plan, if any
        val selectedStudyPlannerId =
            Utils.getEncryptedSharedPreferences(requireContext())
                .getString(getString(R.string.pref_selected_study_plan_id), null)
        if (selectedStudyPlannerId != null) {
            val selectedPlan =
                this.studyPlanners.firstOrNull { p -> p.navigationId == selectedStudyPlannerId }
            // At the root the plan's own first level is loaded. Deeper levels pass refreshList
            // false because loadNavigation has already filled the list from the arguments, and
            // loading the plan root would replace it.
            if (selectedPlan != null) setSelectedStudyPlan(selectedPlan, refreshList = title == null)
        }

        // With no plans in the database the selection area stays hidden; onResume shows it once
        // plans can be loaded.
        if (studyPlanners.isEmpty()) {
            binding.refreshLayoutStudyPlannerSelection.visibility = View.GONE
        } else {
            setupStudyPlannerSelectionDialogListener()
        }

        // Both swipe layouts trigger the same sync, each passing itself so that its own spinner is
        // stopped afterwards.
        setupSyncRefreshListener(binding.refreshLayoutStudyPlannerSelection)
        setupSyncRefreshListener(binding.refreshLayoutStudyPlanNavigation)
    }

    override fun onResume() {
        super.onResume()

        val encryptedSharedPreferences = Utils.getEncryptedSharedPreferences(requireContext())
        // A sync starts here only when no selection key is stored at all. After a reset the key
        // holds the literal "none", so no sync is started here.
        if (encryptedSharedPreferences.getString(
                getString(
                    R.string.pref_selected_study_plan_id
                ), null
            ) == null
        ) {
            syncStudyPlanner()
        }

        val lastUpdated =
            sharedPreferences.getLong(getString(R.string.pref_last_updated), 0L)
        // Retries loading the plans when nothing is selected and the list is empty but a non-zero
        // pref_last_updated value shows data has been stored since; the chooser is then shown and
        // its button rebound.
        if (selectedStudyPlanner == null && studyPlanners.isEmpty() && lastUpdated != 0L) {
            prepareStudyPlanners()
            binding.refreshLayoutStudyPlannerSelection.visibility = View.VISIBLE
            setupStudyPlannerSelectionDialogListener()
        }
    }

    override fun onDestroy() {
        // The helper is created in prepareStudyPlanners, which may have thrown before assigning
        // it, hence the initialization check.
        if (::mySQLiteOpenHelper.isInitialized) {
            mySQLiteOpenHelper.close()
        }
        super.onDestroy()
    }

    /**
     * Creates the helper and a writable database on the first call and reuses them later, so a
     * retry from onResume only runs the query again. Either caught exception is reported to
     * Crashlytics with a reason key and logged; studyPlanners then keeps its previous value.
     */
    private fun prepareStudyPlanners() {
        try {
            if (!::mySQLiteOpenHelper.isInitialized) {
                mySQLiteOpenHelper = MySQLiteOpenHelper(requireContext())
            }
            if (!::sqLiteDatabase.isInitialized) {
                sqLiteDatabase = mySQLiteOpenHelper.writableDatabase
            }

            studyPlanners = loadStudyPlanners(sqLiteDatabase)

        } catch (sqlException: SQLException) {
            FirebaseCrashlytics.getInstance().apply {
                setCustomKeys {
                    key("error_reason", "List Study Plans - SQLException")
                    key("error_message", sqlException.localizedMessage ?: "")
                }
                recordException(sqlException)
            }
            Log.e(TAG, sqlException.localizedMessage!!)
        } catch (stateException: IllegalStateException) {
            FirebaseCrashlytics.getInstance().apply {
                setCustomKeys {
                    key("error_reason", "List Study Plans - IllegalStateException")
                    key("error_message", stateException.localizedMessage ?: "")
                }
                recordException(stateException)
            }
            Log.e(TAG, stateException.localizedMessage!!)
        }
    }

    /**
     * Hides the plan details and navigation and shows the chooser again. The listener is rebound
     * because the button it uses depends on the chooser's visibility. The stored id becomes "none"
     * with a fresh timestamp, and a sync then runs.
     */
    private fun resetStudyPlanSelection() {
        binding.linearLayoutStudyPlanDetails.visibility = View.GONE
        binding.refreshLayoutStudyPlanNavigation.visibility = View.GONE

        selectedStudyPlanner = null
        binding.selectedStudyPlanTextView.text = null
        binding.refreshLayoutStudyPlannerSelection.visibility = View.VISIBLE
        setupStudyPlannerSelectionDialogListener()

        Utils.getEncryptedSharedPreferences(requireContext())
            .edit()
            .putString(getString(R.string.pref_selected_study_plan_id), "none")
            .putString(
                getString(R.string.pref_selected_study_plan_timestamp),
                Utils.formatDateInLocale()
            )
            .apply()

        syncStudyPlanner()
    }

    private fun togglePlanDetailsView() {
        binding.refreshLayoutStudyPlannerSelection.visibility = View.GONE
        // Plan details are shown only at the root, where there is no title argument; deeper levels
        // show just the navigation list.
        binding.linearLayoutStudyPlanDetails.visibility = if (arguments?.getString(stringTitle) == null) View.VISIBLE else View.GONE
        binding.refreshLayoutStudyPlanNavigation.visibility = View.VISIBLE
    }

    /**
     * refreshList defaults to true so a newly chosen plan loads its first level; onViewCreated
     * turns it off on deeper levels.
     */
    internal fun setSelectedStudyPlan(studyPlanner: StudyPlanner, refreshList: Boolean = true) {
        this.selectedStudyPlanner = studyPlanner
        togglePlanDetailsView()
        binding.selectedStudyPlanTextView.text = studyPlanner.title

        if (refreshList) {
            loadNavigation(studyPlanner.area, studyPlanner.navigationId, studyPlanner.entryId)
        }
    }

    private fun loadNavigation(area: String, navigationId: String, parentId: Int) {
        val areaFilter = UniversityAreaFilter(navigationId, area)
        println("NavigationId: $navigationId, area: $area")

        // A fragment opened from the root shows the synthetic special entries; every other level
        // lists the child rows of parentId that match the area filter.
        this.navigationEntries = if (specialLevelInfo != null) {
            loadSpecialStudyPlannerSubNavigation(areaFilter)
        } else {
            NavigationService.getNavigation(
                sqLiteDatabase,
                "learningPackage",
                parentId,
                areaFilter
            )
        }

        // Create an ArrayAdapter for the list of entries
        binding.studyPlanNavigation.adapter = StudyPlannerArrayAdapter(
            requireContext(),
            R.layout.study_plan_item_navigation,
            this.navigationEntries
        )

        // Registered again on each call and replaces the earlier listener, so it always indexes
        // the current navigationEntries.
        binding.studyPlanNavigation.setOnItemClickListener { _, _, position, _ ->
            // Get the selected navigation entry
            val selectedNavigationEntry: NavigationEntry = this.navigationEntries[position]
            // getOrNull gives a null neighbour for the first and last entries instead of throwing.
            val previousEntry: NavigationEntry? = this.navigationEntries.getOrNull(position - 1)
            val nextNavigationEntry: NavigationEntry? = this.navigationEntries.getOrNull(position + 1)

            // Leaves open content directly: entries with a special type go through the online,
            // licence and lock checks in handleSpecialContent, and the rest open as modules.
            if (selectedNavigationEntry.leaf) {
                if (selectedNavigationEntry.specialType != null) {
                    this.handleSpecialContent(selectedNavigationEntry)
                } else {
                    openModule(selectedNavigationEntry)
                }
            } else {
                // Define a new bundle for the next navigation level
                val bundle = Bundle()

                var specialNavInfo: SpecialLevelInformation? = null
                // Only the root passes neighbours on. For example, tapping position 2 at level 0
                // passes entries 2, 3 and 1 to level 1, whose own taps pass null, so level 2 lists
                // ordinary child rows again.
                if (currentLevel == 0) {
                    // is main level
                    specialNavInfo = SpecialLevelInformation(
                        selectedNavigationEntry,
                        nextNavigationEntry,
                        previousEntry,
                    )
                }


                bundle.putString(stringArea, selectedNavigationEntry.navigationArea)
                bundle.putString(stringTitle, selectedNavigationEntry.navigationTitle)
                bundle.putString(stringNavigationId, selectedNavigationEntry.navigationId)
                bundle.putInt(stringParentId, selectedNavigationEntry.id)
                // The next fragment reads this level and treats itself as a sub-level because the
                // bundle also carries a title.
                bundle.putInt(stringCurrentLevel, currentLevel + 1) // advance level
                bundle.putParcelable(stringSpecialLevelInfo, specialNavInfo)

                // Navigate to the new list
                findNavController().navigate(R.id.action_navigation_study_plan_self, bundle)
            }
        }
    }

    private fun handleSpecialContent(currentEntry: NavigationEntry) {
        // Locked rehearsal entries ignore taps; their title already shows the locked message.
        if (currentEntry.rehearsalLocked) return

        when (currentEntry.specialType) {
            // Opens the first module under the parent entry that getFirstModuleWithSpeedmode
            // returns, and turns on the speed-mode preference before starting it. If no module is
            // found, nothing happens.
            SpecialNavigationType.repeatImpp -> {
                if (specialLevelInfo?.parentEntry != null) {
                    // open the first module with speed mode enabled
                    val firstModule = NavigationService.getFirstModuleWithSpeedmode(
                        sqLiteDatabase,
                        specialLevelInfo?.parentEntry!!.id,
                        specialLevelInfo?.parentEntry!!.navigationId
                    )

                    if (firstModule != null) {
                        Utils.getSharedPreferences(requireContext()).edit()
                            .putBoolean(getString(R.string.pref_speed_mode), true)
                            .apply()
                        openModule(firstModule)
                    }
                }
            }

            else -> {
                // those functionalities are disabled if not being online
                if (!Utils.isOnline(requireContext())) {
                    // The other special types need a connection, so an offline device only gets an
                    // informational dialog.
                    val dialogBuilder: AlertDialog.Builder =
                        AlertDialog.Builder(requireActivity())
                    dialogBuilder.setMessage(getString(R.string.exon_connection_message))
                        .setNegativeButton(R.string.action_ok) { _, _ -> }

                    val modal = dialogBuilder.create()
                    modal.show()
                    return
                }

                // check if the user has the necessary licence
                val license =
                    Utils.getEncryptedSharedPreferences(requireContext())
                        .getString(getString(R.string.pref_logged_in_user_license), null)
                // Without a licence accepted by Utils.hasExonLicence the paywall is shown and
                // nothing opens.
                if (!Utils.hasExonLicence(license)) {
                    Log.d(TAG, "user has no licence")
                    // user has no valid licence, so show paywall dialog
                    val dialog = PaywallDialog(requireContext())
                    dialog.show()
                    return
                }

                // ExonActivity receives the parent entry's ids together with the tapped entry's
                // special type, not the tapped entry itself.
                if (specialLevelInfo?.parentEntry != null) {
                    val type = currentEntry.specialType ?: return
                    openExon(specialLevelInfo?.parentEntry!!, type)
                }
            }
        }
    }

    /**
     * Extras are read by key name in ExonActivity, so these strings must match there.
     */
    private fun openExon(entry: NavigationEntry, specialType: SpecialNavigationType) {
        val intent = Intent(activity, ExonActivity::class.java)
        intent.putExtra("assetId", entry.moduleAssetId)
        intent.putExtra("navigationId", entry.navigationId)
        intent.putExtra("specialType", specialType)

        startActivity(intent)
    }

    private fun openModule(entry: NavigationEntry) {
        val intent = Intent(activity, ModuleActivity::class.java)
        intent.putExtra("assetId", entry.moduleAssetId)
        intent.putExtra("moduleTitle", entry.moduleTitle)
        // The extra is left out when there is no parent id, so the receiving activity sees it as
        // absent rather than null.
        if (entry.parentNavigationEntryId != null) {
            intent.putExtra("parentNavigationEntryId", entry.parentNavigationEntryId)
        }

        startActivity(intent)
    }

    /**
     * Builds the special list for a level opened from the root. The flags are tried in order:
     * showCheck, then showRehearsal, then the rest. The first two branches start with the parent's
     * first child module, when moduleCount is above 0 and one is found, and then add a check or
     * rehearsal entry.
     */
    private fun loadSpecialStudyPlannerSubNavigation(areaFilter: UniversityAreaFilter): ArrayList<NavigationEntry> {
        if (specialLevelInfo == null) return ArrayList()
        val parentEntry = specialLevelInfo!!.parentEntry

        val specialItems = ArrayList<NavigationEntry>()
        if (specialLevelInfo!!.showCheck) {
            if (parentEntry.moduleCount > 0) {
                val entry = loadSpecialNavigationModules(parentEntry.id, areaFilter)
                if (entry != null) {
                    specialItems.add(entry)
                }
            }
            specialItems.add(
                NavigationEntry(
                    SpecialNavigationType.check,
                    getString(R.string.check_title),
                    0,
                    null,
                    parentEntry.navigationId,
                    parentEntry.navigationArea,
                    rehearsalLocked = false
                )
            )
        } else if (specialLevelInfo!!.showRehearsal) {
            if (parentEntry.moduleCount > 0) {
                val entry = loadSpecialNavigationModules(parentEntry.id, areaFilter)
                if (entry != null) {
                    specialItems.add(entry)
                }
            }

            // The rehearsal entry copies the parent's lock flag and uses the locked message as its
            // title when locked, so handleSpecialContent ignores taps on it.
            val rehearsalLocked = specialLevelInfo!!.parentEntry.rehearsalLocked
            val rehearsalTitle =
                getString(if (rehearsalLocked) R.string.rehearsal_locked_message else R.string.rehearsal_title)
            specialItems.add(
                NavigationEntry(
                    SpecialNavigationType.rehearsal,
                    rehearsalTitle,
                    0,
                    null,
                    parentEntry.navigationId,
                    parentEntry.navigationArea,
                    rehearsalLocked
                )
            )
        } else {
            // Here entries are added in a fixed order. For example, showWarmup and
            // showLearningRepeatImpp true with showRepeatPreviousDay false gives warm-up,
            // learning, repeat.
            if (specialLevelInfo!!.showWarmup) {
                specialItems.add(
                    NavigationEntry(
                        SpecialNavigationType.warmUp,
                        getString(R.string.warmup_title),
                        0,
                        null,
                        parentEntry.navigationId,
                        parentEntry.navigationArea,
                        rehearsalLocked = false
                    )
                )
            }

            if (specialLevelInfo!!.showLearningRepeatImpp) {
                specialItems.add(
                    NavigationEntry(
                        SpecialNavigationType.learning,
                        getString(R.string.learning_title),
                        specialLevelInfo!!.parentEntry.id,
                        null,
                        parentEntry.navigationId,
                        parentEntry.navigationArea,
                        rehearsalLocked = false
                    )
                )
            }

            if (specialLevelInfo!!.showRepeatPreviousDay) {
                specialItems.add(
                    NavigationEntry(
                        SpecialNavigationType.learningDay,
                        getString(R.string.learningday_title),
                        0,
                        null,
                        parentEntry.navigationId,
                        parentEntry.navigationArea,
                        rehearsalLocked = false
                    )
                )
            }

            // The same flag as the learning entry, so these two are always shown or hidden
            // together.
            if (specialLevelInfo!!.showLearningRepeatImpp) {
                specialItems.add(
                    NavigationEntry(
                        SpecialNavigationType.repeatImpp,
                        getString(R.string.repeatimpp_title),
                        parentEntry.id,
                        parentEntry.navigationEntryId,
                        parentEntry.navigationId,
                        parentEntry.navigationArea,
                        rehearsalLocked = false
                    )
                )
            }
        }

        return specialItems
    }

    /**
     * Returns the first child learningPackage row of parentId that matches the filter, or null
     * when there is none.
     */
    private fun loadSpecialNavigationModules(
        parentId: Int,
        areaFilter: UniversityAreaFilter
    ): NavigationEntry? {
        return NavigationService.getNavigation(
            sqLiteDatabase,
            "learningPackage",
            parentId,
            areaFilter
        ).getOrNull(0)
    }

    /**
     * The listener goes on the choose button while the chooser is visible and on the change button
     * otherwise, so it must be set again after each visibility change.
     */
    private fun setupStudyPlannerSelectionDialogListener() {
        val buttonChooseStudyPlan =
            if (binding.refreshLayoutStudyPlannerSelection.visibility == View.VISIBLE)
                binding.buttonChooseStudyPlan
            else binding.changeStudyPlan

        buttonChooseStudyPlan.setOnClickListener {
            val dialogFragment = StudyPlanSelectionDialogFragment(
                studyPlanners,
                selectedStudyPlanner?.navigationId
            ) { _, position ->
                if (position == -1) {
                    resetStudyPlanSelection()
                } else {
                    val studyPlanner = studyPlanners[position]
                    // Stores the chosen plan's id and a timestamp, using the clicked view's
                    // context.
                    it.context.let { context ->
                        Utils.getEncryptedSharedPreferences(context)
                            .edit()
                            .putString(
                                getString(R.string.pref_selected_study_plan_id),
                                studyPlanner.navigationId
                            )
                            .putString(
                                getString(R.string.pref_selected_study_plan_timestamp),
                                Utils.formatDateInLocale()
                            )
                            .apply()
                    }
                    // Shows the plan and loads its first level, then syncs. The listener is
                    // rebound because the chooser is now hidden and the change button must take
                    // over.
                    this.setSelectedStudyPlan(studyPlanner)
                    this.syncStudyPlanner()
                    setupStudyPlannerSelectionDialogListener()
                }
            }

            val manager = activity?.supportFragmentManager
            // The !! on the manager relies on the fragment still being attached to an activity
            // when the button is clicked.
            dialogFragment.show(manager!!.beginTransaction(), "dialog")
        }
    }

    private fun setupSyncRefreshListener(swipeRefreshLayout: SwipeRefreshLayout) {
        swipeRefreshLayout.let {
            it.setOnRefreshListener {
                // Passes the layout so the sync callbacks can stop its refresh spinner.
                syncStudyPlanner(
                    swipeRefreshLayout
                )
            }
        }
    }

    /**
     * Runs Utils.syncData on a new thread with two callbacks and the flag true. Both callbacks
     * post to the UI thread through activity?.runOnUiThread, so nothing runs once the fragment has
     * no activity.
     */
    private fun syncStudyPlanner(swipeRefreshLayout: SwipeRefreshLayout? = null) {
        val thread = Thread {
            Utils.syncData(
                requireContext(),
                { _ ->
                    try {
                        activity?.runOnUiThread {
                            val encryptedSharedPreferences =
                                Utils.getEncryptedSharedPreferences(requireContext())
                            val selectedStudyPlanId =
                                encryptedSharedPreferences.getString(
                                    getString(R.string.pref_selected_study_plan_id),
                                    null
                                )

                            // selected study plan differs from active one, therefore reload navigations
                            if (!(selectedStudyPlanId == null || selectedStudyPlanId == selectedStudyPlanner?.navigationId)) {
                                val selectedPlan =
                                    this.studyPlanners.firstOrNull { p -> p.navigationId == selectedStudyPlanId }

                                if (selectedPlan != null) {
                                    this.setSelectedStudyPlan(selectedPlan)
                                }
                            }

                            // Stops the spinner of a swipe-started sync; other callers pass null,
                            // so this does nothing for them.
                            swipeRefreshLayout?.isRefreshing = false
                        }
                    } catch (stateException: IllegalStateException) {
                        FirebaseCrashlytics.getInstance().apply {
                            setCustomKeys {
                                key("error_reason", "Sync Study Plan - IllegalStateException")
                                key("error_message", stateException.localizedMessage ?: "")
                            }
                            recordException(stateException)
                        }
                        Log.e(TAG, stateException.localizedMessage!!)
                    }
                },
                { _ ->
                    try {
                        activity?.runOnUiThread {
                            // This callback only stops the spinner and leaves the selection as it
                            // is.
                            swipeRefreshLayout?.isRefreshing = false
                        }
                    } catch (stateException: IllegalStateException) {
                        FirebaseCrashlytics.getInstance().apply {
                            setCustomKeys {
                                key("error_reason", "Sync Study Plan - IllegalStateException")
                                key("error_message", stateException.localizedMessage ?: "")
                            }
                            recordException(stateException)
                        }
                        Log.e(TAG, stateException.localizedMessage!!)
                    }
                },
                true
            )
        }

        thread.start()
    }
}
