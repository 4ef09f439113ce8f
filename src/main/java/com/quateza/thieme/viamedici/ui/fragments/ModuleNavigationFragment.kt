/*
 * Shows one level of a study-module navigation tree, read from a local SQLite database, with
 * filter controls above the list. onCreate reads the level's arguments, and onViewCreated wires
 * the list clicks and the filter listeners. onStart and every filter change call loadNavigation.
 * On a worker thread it builds an area filter, queries NavigationService, adds impp scores through
 * calcImpp, and then posts populateList to the UI thread. A tapped entry opens its external link,
 * starts ModuleActivity for a leaf, or reopens this fragment one level deeper with the entry as
 * parent.
 */
package com.quateza.thieme.viamedici.ui.fragments

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDatabaseLockedException
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.BaseSearchActivity
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.classes.UniversityAreaFilter
import com.quateza.thieme.viamedici.databinding.FragmentModuleNavigationBinding
import com.quateza.thieme.viamedici.interfaces.database.NavigationEntry
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.services.database.NavigationService
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.ui.ModuleActivity
import com.quateza.thieme.viamedici.ui.partial.ModuleNavigationAdapter
import com.quateza.thieme.viamedici.utils.Utils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.google.gson.Gson

/**
 * Must be hosted by HomeActivity, which is cast directly for the toolbar title and for the shared
 * search helper that receives menu and resume calls.
 */
class ModuleNavigationFragment : Fragment() {

    private var _binding: FragmentModuleNavigationBinding? = null
    /**
     * Throws once onDestroyView has cleared _binding, so the worker thread in loadNavigation reads
     * _binding directly instead.
     */
    private val binding get() = _binding!!

    private lateinit var sharedPreferences: SharedPreferences

    /**
     * The helper and database are opened lazily by the first loadNavigation and kept across filter
     * changes until onDestroy closes the helper.
     */
    private var sqLiteDatabase: SQLiteDatabase? = null
    private var mySQLiteOpenHelper: MySQLiteOpenHelper? = null

    /**
     * Null means the top level; onCreate maps a missing or zero argument to null, and filters and
     * level-wide impp sums apply only then.
     */
    private var parentId: Int? = null
    /**
     * Replaced whole by each load and handed to the adapter, so the click listener can index it by
     * list position.
     */
    private var navigations: ArrayList<NavigationEntry> = arrayListOf()
    /**
     * Values the code checks for are "subject", "dentistry", "university", "caseStudy" and
     * "visualDiagnosis"; "subject" is the default.
     */
    private var navigationType = ""
    private var hasExtendedFilters = false
    /**
     * One of "all", "subject", "system" or "diagnosis". It is passed to the query and the adapter,
     * and carried into deeper levels.
     */
    private var extendedFilter = "all"

    private var baseSearchActivity: BaseSearchActivity? = null

    /**
     * Shared by the clinic, pre-clinic and hide-learned toggles. It redraws the checkbox icon and
     * tint, then reloads the list.
     */
    private val onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        if (isChecked) {
            buttonView.compoundDrawableTintList = ColorStateList.valueOf(requireContext().getColor(R.color.colorPrimaryDark))
            buttonView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_box_checked_black_24px, 0, 0, 0)
        } else {
            buttonView.compoundDrawableTintList = ColorStateList.valueOf(requireContext().getColor(R.color.colorDarkGrey))
            buttonView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_box_unchecked_black_24px, 0, 0, 0)
            // Keeps at least one of clinic and pre-clinic checked. If both are on and pre-clinic
            // is unchecked, nothing else happens. If clinic is then unchecked, pre-clinic is
            // checked again, and that re-check fires this listener a second time, so two loads
            // start.
            if (buttonView == binding.toggleButtonPreClinic && !binding.toggleButtonClinic.isChecked) {
                binding.toggleButtonClinic.isChecked = true
            } else if (buttonView == binding.toggleButtonClinic && !binding.toggleButtonPreClinic.isChecked) {
                binding.toggleButtonPreClinic.isChecked = true
            }
        }

        loadNavigation()
    }

    /**
     * Makes two radio groups act as one. Checking a button in one group clears the other group
     * while the other group's listener is detached, so the clear does not fire back. The -1 id
     * that a cleared group reports is ignored.
     */
    private fun radioGroupListener(associatedRadioGroup: RadioGroup): RadioGroup.OnCheckedChangeListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        if (checkedId != -1) {
            // checkedId is a view id, so the button is looked up in the fragment's whole view
            // rather than in the group.
            val radioButton = requireView().findViewById<RadioButton>(checkedId)
            setExtendedFilter(radioButton)

            associatedRadioGroup.setOnCheckedChangeListener(null)
            associatedRadioGroup.clearCheck()
            // The new listener points back at the group that just fired, which restores the
            // pairing set up in onViewCreated.
            associatedRadioGroup.setOnCheckedChangeListener(radioGroupListener(group))

            loadNavigation()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // getInt returns 0 for a missing key, and null arguments make the whole expression null,
        // so in both cases parentId ends up null.
        parentId = if (arguments?.getInt(stringParentId) != 0) arguments?.getInt(stringParentId) else null
        navigationType = arguments?.getString(stringType) ?: "subject"
        // Only these two types show the radio-button filters and skip impp scoring.
        hasExtendedFilters = navigationType in listOf("caseStudy", "visualDiagnosis")
        extendedFilter = arguments?.getString(stringExtendedFilter) ?: "all"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The title may carry HTML markup, which is rendered in compact mode.
        val toolbarTitle: String? = arguments?.getString(stringParentTitle)
        if (toolbarTitle != null) {
            (activity as HomeActivity).supportActionBar?.title = Html.fromHtml(toolbarTitle, Html.FROM_HTML_MODE_COMPACT)
        }

        // Must be set before onStart calls loadNavigation, which reads the last-sync time from it.
        sharedPreferences = Utils.getSharedPreferences(requireContext())
        _binding = FragmentModuleNavigationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.listViewNavigation.setOnItemClickListener { _, _, position, _ ->
            val rowObject = navigations[position]
            // A module link wins over a navigation link, and any non-empty link takes precedence
            // over the leaf and children checks below.
            val url = rowObject.moduleLink ?: rowObject.navigationLink

            if (!url.isNullOrEmpty()) {

                // Without a connection, an information dialog is shown instead of opening the
                // link.
                if (Utils.isOnline(requireActivity())) {
                    val uri = Uri.parse(url)
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } else {
                    val builder = AlertDialog.Builder(requireActivity())
                    builder.setTitle(getString(R.string.text_headline_offline_external_link))
                        .setMessage(getString(R.string.text_offline_external_link))
                        .setNegativeButton(R.string.action_ok) { _, _ -> }
                        .create()
                        .show()
                }

            } else if (rowObject.leaf) {
                // A leaf opens ModuleActivity with the type, current parent id, asset id and
                // title; the extended filter is added only for the types that have it.
                val moduleIntent = Intent(activity, ModuleActivity::class.java)
                moduleIntent.putExtra(stringType, navigationType)
                moduleIntent.putExtra(stringParentId, parentId)

                if (hasExtendedFilters) {
                    moduleIntent.putExtra(stringExtendedFilter, extendedFilter)
                }

                moduleIntent.putExtra("assetId", rowObject.moduleAssetId)

                // Under the "diagnosis" filter, the diagnosis title is shown instead of the module
                // title.
                val moduleTitle = if (extendedFilter == "diagnosis") rowObject.diagnosisTitle else rowObject.moduleTitle
                moduleIntent.putExtra("moduleTitle", moduleTitle)

                if (rowObject.parentNavigationEntryId != null) {
                    moduleIntent.putExtra("parentNavigationEntryId", rowObject.parentNavigationEntryId)
                }

                startActivity(moduleIntent)
            } else if (rowObject.nodeHasChildren) {
                // An inner node reopens this fragment through a navigation action, with the entry
                // as parent and the same type and extended filter. Entries with no link, no leaf
                // flag and no children do nothing.
                val navigationBundle = Bundle()
                navigationBundle.putString(stringType, navigationType)
                navigationBundle.putString(stringExtendedFilter, extendedFilter)
                navigationBundle.putInt(stringParentId, rowObject.id)
                navigationBundle.putString(stringParentTitle, rowObject.navigationTitle)

                findNavController().navigate(R.id.action_navigation_module_self, navigationBundle)
            }
        }

        // Filters appear only at the top level and never for "university"; deeper levels inherit
        // the filter choice through the arguments.
        if (parentId == null && navigationType != "university") {

            if (hasExtendedFilters) {

                binding.simpleFilterLayout.visibility = View.GONE
                binding.extendedFilterLayout.visibility = View.VISIBLE

                if (navigationType == "visualDiagnosis") {
                    binding.toggleButtonHideLearned.visibility = View.VISIBLE
                    binding.toggleButtonHideLearned.setOnCheckedChangeListener(onCheckedChangeListener)
                }

                // Checked before the listeners are attached, so no extra load starts here; onStart
                // performs the first load.
                binding.radioButtonDisplayAll.isChecked = true
                binding.radioGroup1.setOnCheckedChangeListener(radioGroupListener(binding.radioGroup2))
                binding.radioGroup2.setOnCheckedChangeListener(radioGroupListener(binding.radioGroup1))

            } else {
                binding.toggleButtonPreClinic.setOnCheckedChangeListener(onCheckedChangeListener)
                binding.toggleButtonClinic.setOnCheckedChangeListener(onCheckedChangeListener)
            }

        } else {
            // The toggles are hidden but still exist, and loadNavigation keeps reading their
            // checked states for "subject" and "dentistry".
            binding.linearLayoutFilter.visibility = View.GONE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after the view is created, so the search helper is available for the menu and
        // resume forwarding.
        baseSearchActivity = (activity as HomeActivity).baseSearchActivity
    }

    override fun onStart() {
        super.onStart()

        // Runs each time the fragment becomes visible again, for example on return from
        // ModuleActivity, so the list reflects the current filters.
        loadNavigation()
    }

    override fun onResume() {
        super.onResume()

        baseSearchActivity?.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that pending worker threads and UI posts skip their work instead of touching
        // a dead view.
        _binding = null
    }

    override fun onDestroy() {
        // The database outlives the view, so the helper is closed here rather than in
        // onDestroyView.
        mySQLiteOpenHelper?.close()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.activity_home_menu, menu)

        baseSearchActivity?.onCreateOptionsMenu(menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Default handling runs only when the search helper reports the item handled. Otherwise,
        // including when the helper is null, false is returned.
        return if (baseSearchActivity?.onOptionsItemSelected(item) == true) {
            super.onOptionsItemSelected(item)
        } else {
            false
        }
    }

    /**
     * Every call starts a new thread, so toggling filters quickly can run several loads at once;
     * the last to finish sets navigations.
     */
    private fun loadNavigation() {
        // Database work runs on a worker thread. It takes the view and context it starts with, and
        // does not start once the fragment has left.
        Thread {
            // The binding captured here is read for toggle states from this thread.
            val binding = _binding ?: return@Thread
            val context = context ?: return@Thread
            try {
                // The helper and database are opened lazily on the first load and reused for every
                // later filter change. They are closed in onDestroy, not with the view. Loads may
                // run in parallel, so only one opens them.
                synchronized(this) {
                    if (mySQLiteOpenHelper == null) {
                        mySQLiteOpenHelper = MySQLiteOpenHelper(context)
                    }
                    if (sqLiteDatabase == null) {
                        sqLiteDatabase = mySQLiteOpenHelper!!.writableDatabase
                    }
                }

                // "subject" and "dentistry" filter by the clinic and pre-clinic toggles,
                // "university" filters by the stored institution id, and any other type filters by
                // type alone.
                val universityAreaFilter: UniversityAreaFilter? = when (navigationType) {
                    "dentistry", "subject" -> {
                        UniversityAreaFilter(
                            binding.toggleButtonClinic.isChecked,
                            binding.toggleButtonPreClinic.isChecked,
                            navigationType
                        )
                    }
                    "university" -> {
                        // With no stored institution, the "{}" default parses to an object with a
                        // null id, which yields a null filter.
                        val institutionWithNavigation = Gson().fromJson(Utils.getEncryptedSharedPreferences(context).getString(context.getString(R.string.pref_university), "{}"), Sync.InstitutionWithNavigation::class.java)
                        if (institutionWithNavigation.id != null) {
                            UniversityAreaFilter(institutionWithNavigation.id)
                        } else {
                            null
                        }
                    }
                    else -> {
                        UniversityAreaFilter(navigationType)
                    }
                }

                // Populate the Navigation List
                if (sharedPreferences.getLong(context.getString(R.string.pref_last_updated), 0) != 0L) {
                    // calcImpp runs on this worker thread; its requireContext throws
                    // IllegalStateException once the fragment is detached, and calcImpp catches
                    // that itself.
                    navigations = calcImpp(
                        NavigationService.getNavigation(
                            sqLiteDatabase!!,
                            navigationType,
                            parentId,
                            universityAreaFilter,
                            extendedFilter,
                            binding.toggleButtonHideLearned.isChecked
                        ),
                        parentId
                    )

                    // The list and adapter may only be touched on the UI thread. If the fragment
                    // has been detached or its view destroyed by then, nothing is shown.
                    activity?.runOnUiThread { if (_binding != null) populateList() }
                } else {
                    // Before any sync there is nothing to list, so the no-results panel shows.
                    activity?.runOnUiThread { _binding?.linearLayoutNoResults?.visibility = View.VISIBLE }
                }
            } catch (e: SQLiteDatabaseLockedException) {
                // Only a locked database is caught here; the failure is reported with its reason
                // and message and the list is left as it was.
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKeys {
                        key("error_reason", "Populate Module List - SQLiteDatabaseLockedException")
                        key("error_message", e.localizedMessage ?: "")
                    }
                    recordException(e)
                }
                Log.e(TAG, e.localizedMessage!!)
            }
        }.start()
    }

    /**
     * Must run on the UI thread. It shows either the list or one of two no-results panels.
     */
    private fun populateList() {
        if (navigations.isEmpty()) {
            if (navigationType == "university") {
                // For "university", an empty list after a sync shows a panel with an email button;
                // before any sync, the generic panel shows.
                val lastSyncTime = Utils.getSharedPreferences(requireActivity()).getLong(getString(R.string.pref_last_updated), 0)

                if (lastSyncTime > 0L) {
                    binding.linearLayoutNoResultsUniversity.visibility = View.VISIBLE

                    // The stored institution's name goes into the subject of the email.
                    val institutionWithNavigation = Gson().fromJson(Utils.getEncryptedSharedPreferences(requireContext()).getString(getString(R.string.pref_university), "{}"), Sync.InstitutionWithNavigation::class.java)
                    binding.buttonWriteEmail.setOnClickListener {
                        val sendEmailIntent = Intent(Intent.ACTION_SENDTO).apply {
                            // ACTION_SENDTO with a bare mailto: URI limits the chooser to email
                            // apps; the recipient and subject come from extras.
                            data = Uri.parse("mailto:")
                            putExtra(Intent.EXTRA_EMAIL, arrayOf(requireActivity().getString(R.string.thieme_email)))
                            putExtra(Intent.EXTRA_SUBJECT, requireActivity().getString(R.string.text_no_results_university_email_subject, institutionWithNavigation.name))
                        }

                        startActivity(sendEmailIntent)
                    }
                } else {
                    binding.linearLayoutNoResults.visibility = View.VISIBLE
                }
            } else {
                binding.linearLayoutNoResults.visibility = View.VISIBLE
            }
            binding.listViewNavigation.visibility = View.GONE
        } else {
            binding.linearLayoutNoResults.visibility = View.GONE
            // Both panels are hidden because an earlier load may have shown either one.
            binding.linearLayoutNoResultsUniversity.visibility = View.GONE
            binding.listViewNavigation.visibility = View.VISIBLE

            // A new adapter is built on each load from the current navigations, parent and
            // filters.
            binding.listViewNavigation.adapter = ModuleNavigationAdapter(requireContext(), R.layout.list_item_navigation, navigations, parentId, navigationType, extendedFilter)
        }

    }

    /**
     * Gives each non-leaf entry a 0–4 impp score: its leaf sum divided by the level sum, times the
     * number of entries in its area. The examina count cancels out when it is non-zero. At the top
     * level, the level sum totals the leaf sums of every entry in the same area. Deeper down, each
     * entry's own imppLevelSum is used.
     */
    private fun calcImpp(navigations: ArrayList<NavigationEntry>, parentId: Int?): ArrayList<NavigationEntry> {
        // Case study and visual diagnosis don't display impp value
        if (hasExtendedFilters) return navigations

        val navigationWithImpp = arrayListOf<NavigationEntry>()

        try {
            val syncData = Gson().fromJson(Utils.getEncryptedSharedPreferences(requireContext()).getString(requireContext().getString(R.string.pref_sync_data), "{}"), Sync.Response::class.java)
            val clinicCount = syncData.examinaCounts.examinaCountClinic
            val preClinicCount = syncData.examinaCounts.examinaCountPreClinic

            // Only "clinic" and "pre_clinic" entries are counted; leaves are included in both the
            // counts and the sums.
            val clinic = navigations.filter { it.navigationArea == "clinic" }
            val preClinic = navigations.filter { it.navigationArea == "pre_clinic" }
            val clinicCountListSize = clinic.size
            val preClinicCountListSize = preClinic.size

            var clinicImppLevelSum = 0
            var preClinicImppLevelSum = 0

            // calculation only needed on first level
            if (parentId == null) {
                for (i in clinic) {
                    clinicImppLevelSum += i.imppLeafSum ?: 0
                }
                for (i in preClinic) {
                    preClinicImppLevelSum += i.imppLeafSum ?: 0
                }
            }

            for (navigation in navigations) {

                // Leaves pass through unscored, in their original order.
                if (navigation.leaf) {
                    navigationWithImpp.add(navigation)
                } else {
                    if (navigation.imppLeafSum != null && navigation.navigationArea != null) {
                        // An area that is neither clinic nor pre-clinic keeps these defaults. At
                        // the top level, the division by a zero sum gives Infinity, Infinity times
                        // 0 entries gives NaN, and NaN maps to 0.
                        var examinaPerCategory = 1
                        var imppLevelSum = 0
                        var entriesInLevel = 0

                        if (navigation.navigationArea == "clinic") {
                            examinaPerCategory = clinicCount
                            entriesInLevel = clinicCountListSize

                            // calculation only needed on first level
                            if (parentId == null) {
                                imppLevelSum = clinicImppLevelSum
                            }
                        } else if (navigation.navigationArea == "pre_clinic") {
                            examinaPerCategory = preClinicCount
                            entriesInLevel = preClinicCountListSize

                            // calculation only needed on first level
                            if (parentId == null) {
                                imppLevelSum = preClinicImppLevelSum
                            }
                        }

                        // calculate impp level sum
                        if (parentId != null && navigation.imppLevelSum != null) {
                            imppLevelSum = navigation.imppLevelSum!!
                        } else if (parentId != null && navigation.imppLevelSum == null) {
                            Log.d(TAG, "imppLevelSum is nil, impp value cannot be calculated")
                            navigationWithImpp.add(navigation)
                            continue
                        }

                        // Example at the top level: four clinic entries with leaf sums 10, 20, 30
                        // and 40 give a level sum of 100. The entry with 30 gets 30/100 × 4 = 1.2,
                        // which scores 3, while 10 gives 0.4 (score 1) and 40 gives 1.6 (score 4).
                        val examinaCategoriesImpp = (navigation.imppLeafSum!!.toDouble() / examinaPerCategory.toDouble()) / (imppLevelSum.toDouble() / examinaPerCategory.toDouble())
                        val finalNavigationImpp = examinaCategoriesImpp * entriesInLevel

                        // The score is written into the entry object itself, not into a copy.
                        navigation.navigationImpp = roundImppValue(finalNavigationImpp)
                        navigationWithImpp.add(navigation)
                    } else {
                        Log.d(TAG, "imppLeafSum or area is nil, impp value cannot be calculated")
                        navigationWithImpp.add(navigation)
                    }
                }
            }
        } catch (e: IllegalStateException) {
            // the entries collected so far are returned
        }

        return navigationWithImpp
    }

    /**
     * Maps the relative weight to a 0–4 score: above 0.01 and below 0.6 is 1, from 0.6 below 1.2
     * is 2, from 1.2 below 1.6 is 3, from 1.6 up is 4. Everything else, including NaN, is 0.
     */
    private fun roundImppValue(value: Double): Int {
        return when {
            value > 0.01 && value < 0.6 -> 1
            value >= 0.6 && value < 1.2 -> 2
            value >= 1.2 && value < 1.6 -> 3
            value >= 1.6 -> 4
            else -> 0
        }
    }

    /**
     * Maps the checked radio button to its filter value; any other button leaves extendedFilter
     * unchanged. It must run before loadNavigation so the load uses the new value.
     */
    private fun setExtendedFilter(radioButton: RadioButton) {
        when (radioButton) {
            binding.radioButtonDisplayAll -> {
                extendedFilter = "all"
            }
            binding.radioButtonSubjects -> {
                extendedFilter = "subject"
            }
            binding.radioButtonSystems -> {
                extendedFilter = "system"
            }
            binding.radioButtonDiagnoses -> {
                extendedFilter = "diagnosis"
            }
        }
    }

    /**
     * These keys are shared by the fragment arguments, the bundles for deeper levels and the
     * extras sent to ModuleActivity.
     */
    companion object {
        const val TAG = "ModuleNavigationFragment"
        const val stringParentId = "parentId"
        const val stringType = "type"
        const val stringParentTitle = "parentTitle"
        const val stringExtendedFilter = "extendedFilter"
    }
}
