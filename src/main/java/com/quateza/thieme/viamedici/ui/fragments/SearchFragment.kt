/*
 * Shows a paged list of search results for one query and lets the user narrow it by area, subject
 * and system facets. Results come from an online search service when the device is online and from
 * a local SQLite table otherwise. Paging, filtering and every start of the fragment all go through
 * search(), which logs the event, checks connectivity and calls either searchOnline() or
 * queryDatabase(). Both paths write into the shared searchResults and facet lists, which the list
 * adapter and the filter dialog read directly, so these lists are refilled in place rather than
 * reassigned. The offline path runs on a background thread, posts its changes to the UI thread and
 * uses per-query timestamps to drop results of superseded queries.
 */
package com.quateza.thieme.viamedici.ui.fragments

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.SearchView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.BaseSearchActivity
import com.quateza.thieme.viamedici.classes.FirebaseEventLogger
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.databinding.FragmentSearchBinding
import com.quateza.thieme.viamedici.interfaces.database.SearchFacet
import com.quateza.thieme.viamedici.interfaces.database.SearchResult
import com.quateza.thieme.viamedici.interfaces.http.OnlineSearch
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.services.database.SearchService
import com.quateza.thieme.viamedici.services.http.SearchOnlineHttpService
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.ui.ModuleActivity
import com.quateza.thieme.viamedici.ui.SearchActivity
import com.quateza.thieme.viamedici.ui.partial.FilterDialogFragment
import com.quateza.thieme.viamedici.ui.partial.SearchResultArrayAdapter
import com.quateza.thieme.viamedici.utils.Utils
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import kotlin.math.min

/**
 * While attached, the fragment registers itself as the current fragment of a HomeActivity host,
 * and it adds its search and filter actions to the options menu of whichever activity hosts it.
 */
class SearchFragment : Fragment() {
    /**
     * Set in onCreateView; binding throws if it is read before then, so background code checks
     * viewCreated before touching views.
     */
    private var _binding: FragmentSearchBinding? = null
    private val binding get() = _binding!!

    /**
     * Created lazily by initDatabase() and closed in onDestroy; the database opened through it is
     * kept in sqLiteDatabase and reused by every offline query.
     */
    private var mySQLiteOpenHelper: MySQLiteOpenHelper? = null
    private var sqLiteDatabase: SQLiteDatabase? = null
    /**
     * True only from the end of onViewCreated until onDestroyView; background query threads read
     * it to decide whether to post list and facet updates.
     */
    private var viewCreated = false
    private var filterBadgeTextView: TextView? = null
    /**
     * Set by search() and cleared once a page has been applied or the online request has failed;
     * together with endReached it stops the scroll listener from requesting more pages.
     */
    private var queryInProgress = false
    /**
     * Online, this is set when start plus page size reaches the reported total; offline, it is set
     * when a page comes back empty.
     */
    private var endReached = false
    private var isOnline: Boolean = false
    /**
     * Offset of the most recently requested page; scrolling advances it by searchNumberOfItems,
     * and starting or filtering resets it to 0.
     */
    private var searchStartIndex: Int = 0
    /**
     * Page size; with the default of 50, pages start at 0, 50, 100 and so on.
     */
    private var searchNumberOfItems: Int = 50
    private var filterDialogFragment: FilterDialogFragment? = null
    private var baseSearchActivity: BaseSearchActivity? = null
    private var searchView: SearchView? = null
    private lateinit var searchQuery: String
    /**
     * These four lists are handed by reference to the adapter and to the filter dialog, so their
     * contents are replaced in place.
     */
    private var searchResults = ArrayList<SearchResult>()
    private var areaFacets = ArrayList<SearchFacet>()
    private var subjectFacets = ArrayList<SearchFacet>()
    private var systemFacets = ArrayList<SearchFacet>()
    /**
     * Start times of the latest offline queries; a thread whose captured time no longer matches
     * has been superseded, and its results are not applied.
     */
    private var lastQueryTime: Long = 0
    private var lastAreaFacetsQueryTime: Long = 0
    private var lastSubjectFacetsQueryTime: Long = 0
    private var lastSystemFacetsQueryTime: Long = 0

    companion object {
        const val TAG = "SearchFragment"
        /**
         * Key used both for the fragment argument and for the activity intent extra that hold the
         * query.
         */
        const val stringQuery = "query"
    }

    /**
     * Registers this fragment with a HomeActivity host; onDetach undoes this.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity is HomeActivity) {
            (activity as HomeActivity).currentFragment = this
        }
    }

    /**
     * Reads the query and records it in the search history kept inside the sync data in encrypted
     * shared preferences.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // The fragment argument takes precedence over the intent extra; with neither, the query is
        // empty.
        searchQuery = arguments?.getString(stringQuery)
            ?: activity?.intent?.getStringExtra(stringQuery) ?: ""

        val sharedPreferences: SharedPreferences =
            Utils.getEncryptedSharedPreferences(requireActivity())
        val syncDataResponse: String? = sharedPreferences.getString(
            getString(R.string.pref_sync_data),
            ""
        )

        // Without stored sync data, the history is left untouched.
        if (syncDataResponse != "") {
            val syncResponse: Sync.Response =
                Gson().fromJson(syncDataResponse, Sync.Response::class.java)

            // Taken before the reverse, so after reversing, this index points at the entry that
            // was first in the stored order.
            val searchHistoryArrayLastIndex: Int = syncResponse.searchHistory.size - 1
            val searchHistory = Sync.SearchHistory(searchQuery, Utils.formatDateInLocale(), true)
            syncResponse.searchHistory.reverse()

            // If that entry already holds the query, it is overwritten with the new, freshly dated
            // entry instead of adding a duplicate; otherwise the entry is appended, and the second
            // reverse moves it to the front. For stored [b, a] and query b, the reversed [a, b]
            // has b at index 1, which is replaced, giving [b, a] again. The isNotEmpty check keeps
            // index -1 of an empty history from being read.
            if (syncResponse.searchHistory.isNotEmpty()
                && syncResponse.searchHistory[searchHistoryArrayLastIndex].value == searchQuery
            ) {
                syncResponse.searchHistory[searchHistoryArrayLastIndex] = searchHistory
            } else {
                syncResponse.searchHistory += searchHistory
            }

            syncResponse.searchHistory.reverse()

            // Writes the whole sync response back as JSON under the same key.
            sharedPreferences.edit()
                .putString(
                    getString(R.string.pref_sync_data),
                    Gson().toJson(syncResponse, Sync.Response::class.java)
                )
                .apply()
        }
    }

    /**
     * Only inflates the binding; listeners and list contents are set up in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSearchBinding.inflate(inflater, container, false)

        return binding.root
    }

    /**
     * Wires item clicks and endless scrolling, and shows results already held by this fragment
     * instance.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // position indexes straight into searchResults, so the adapter must show that same list in
        // the same order, including any definition entries at the top.
        binding.listViewSearchResults.setOnItemClickListener { _, _, position, _ ->
            val searchResult = searchResults[position]

            // Entries without an assetId cannot be opened and are ignored; the rest open
            // ModuleActivity at the matching module and section.
            if (searchResult.assetId != null) {
                val intent = Intent(activity, ModuleActivity::class.java)
                intent.putExtra("assetId", searchResult.assetId)
                intent.putExtra("moduleTitle", searchResult.moduleTitle)
                intent.putExtra("parentNavigationEntryId", searchResult.primaryNavigationEntryId)
                intent.putExtra("sectionId", searchResult.sectionId)
                startActivity(intent)
            }
        }

        binding.listViewSearchResults.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {}
            override fun onScroll(
                absListView: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
                // A new page is requested once the last visible row is within five rows of the
                // end. With 50 rows loaded, first visible row 38 and 7 rows visible, 38 + 7 = 45 ≥
                // 45, so the page starting at 50 is requested; queryInProgress stops later scroll
                // events from asking again until it is cleared.
                if (!queryInProgress && !endReached && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                    searchStartIndex += searchNumberOfItems
                    search(searchQuery, searchStartIndex, searchNumberOfItems)
                }
            }
        })

        // Results already in memory, as when the view is recreated, are shown at once; onStart
        // then reloads from the first page anyway.
        if (searchResults.isNotEmpty()) {
            populateList()
        }

        // Set last, so background callbacks only touch views once the listeners are in place.
        viewCreated = true
    }

    /**
     * Takes the BaseSearchActivity helper from either host type, along with the host's SearchView;
     * with any other host both stay null, and calls through them are skipped.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        when (activity) {
            is HomeActivity -> baseSearchActivity = (activity as HomeActivity).baseSearchActivity
            is SearchActivity -> baseSearchActivity =
                (activity as SearchActivity).baseSearchActivity
        }

        searchView = activity?.findViewById(R.id.searchView)
    }

    /**
     * Puts a non-empty query into the host's search view without submitting it, invalidates the
     * options menu so it is rebuilt, and then reloads the first page.
     */
    override fun onStart() {
        super.onStart()
        if (searchQuery != "") {
            searchView?.let {
                it.visibility = View.VISIBLE
                it.setQuery(searchQuery, false)
            }

            activity?.invalidateOptionsMenu()
        }

        // The results are loaded again from the first page, which replaces the list.
        searchStartIndex = 0
        endReached = false
        search(searchQuery, searchStartIndex, searchNumberOfItems)
    }

    /**
     * Forwards onResume to the search helper obtained in onActivityCreated.
     */
    override fun onResume() {
        super.onResume()
        baseSearchActivity?.onResume()
    }

    /**
     * Cleared before the view goes away, so pending background posts skip their view updates.
     */
    override fun onDestroyView() {
        viewCreated = false
        super.onDestroyView()
    }

    /**
     * Closes the database helper created by initDatabase().
     */
    override fun onDestroy() {
        mySQLiteOpenHelper?.close()

        super.onDestroy()
    }

    /**
     * Clears the host's current fragment only if it is still this one, so a fragment that
     * registered later is not unset.
     */
    override fun onDetach() {
        if (activity is HomeActivity) {
            if ((activity as HomeActivity).currentFragment == this) {
                (activity as HomeActivity).currentFragment = null
            }
        }

        super.onDetach()
    }

    /**
     * Inflates the search menu, binds the filter badge and lets the BaseSearchActivity helper add
     * to the same menu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.activity_search_menu, menu)

        val filterItem: MenuItem = menu.findItem(R.id.action_filter)

        val filterActionView: View? = filterItem.actionView
        // The filter item uses a custom action view; its text view shows the number of facet
        // groups with an active filter.
        filterBadgeTextView = filterActionView?.findViewById<TextView>(R.id.textViewFilterBadge) as TextView
        setupBadge()

        // Clicks on a custom action view do not reach onOptionsItemSelected by themselves, so the
        // click is forwarded by hand.
        filterActionView?.setOnClickListener {
            onOptionsItemSelected(filterItem)
        }

        baseSearchActivity?.onCreateOptionsMenu(menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The BaseSearchActivity helper sees every item first; its answer is used only for items this
     * fragment does not handle itself, and every handled item returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val baseActivityWillHandleResult: Boolean? = baseSearchActivity?.onOptionsItemSelected(item)

        return when (item.itemId) {
            // Hides and clears the search view, then leaves back navigation to the activity.
            android.R.id.home -> {
                searchView?.let {
                    it.visibility = View.GONE
                    it.setQuery("", false)
                    it.clearFocus()
                }

                activity?.let {
                    it.invalidateOptionsMenu()
                    it.onBackPressed()
                }

                false
            }

            // Selects the text in the search field and puts the current query back into it without
            // submitting.
            R.id.action_search -> {
                searchView?.let {
                    val searchAutoComplete =
                        it.findViewById<androidx.appcompat.widget.SearchView.SearchAutoComplete>(
                            androidx.appcompat.R.id.search_src_text
                        )
                    searchAutoComplete?.selectAll()

                    it.setQuery(searchQuery, false)
                }

                false
            }

            // Clears the stored query and empties the search field while keeping it visible; no
            // new search is started here.
            R.id.action_cancel_search -> {
                searchQuery = ""

                searchView?.let {
                    it.visibility = View.VISIBLE
                    val searchAutoComplete =
                        it.findViewById<androidx.appcompat.widget.SearchView.SearchAutoComplete>(
                            androidx.appcompat.R.id.search_src_text
                        )
                    searchAutoComplete?.selectAll()
                    it.setQuery(searchQuery, false)
                }

                false
            }

            // Opens a new filter dialog over the whole content view and adds it to the back stack.
            // It receives the live facet lists, so it shows and edits the same objects this
            // fragment queries with.
            R.id.action_filter -> {
                filterDialogFragment =
                    FilterDialogFragment(this, areaFacets, subjectFacets, systemFacets)

                val fragmentManager = requireActivity().supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()

                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                fragmentTransaction.add(android.R.id.content, filterDialogFragment!!)
                    .addToBackStack(null)
                    .commit()

                false
            }

            else -> {
                // For any other item, true is returned only when both the helper and the base
                // fragment report true.
                baseActivityWillHandleResult == true && super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Returns false after dismissing an attached filter dialog, and true when there was none to
     * close.
     */
    fun onBackPressed(): Boolean {
        filterDialogFragment?.let {
            if (it.isAdded) {
                it.dismiss()

                return false
            }
        }

        return true
    }

    /**
     * Restarts from the first page with the current facet selection and updates the badge to match
     * it.
     */
    fun filterSearch() {
        searchStartIndex = 0
        endReached = false

        setupBadge()
        search(searchQuery, searchStartIndex, searchNumberOfItems)
    }

    /**
     * Single entry point for every page request: it marks a query as in progress, logs an
     * analytics event with the query text, checks connectivity and shows or hides the offline
     * note, then chooses the online or database path.
     */
    private fun search(searchString: String, start: Int, numberOfItems: Int) {
        queryInProgress = true

        FirebaseEventLogger.logEvent(
            requireContext(),
            Firebase.analytics,
            "interaction",
            bundleOf(
                "category" to "Suche",
                "label" to searchString,
                "action" to "search"
            )
        )

        isOnline = Utils.isOnline(requireActivity())
        toggleOfflineInfo(isOnline)

        if (isOnline) {
            searchOnline(searchString, start, numberOfItems)
        } else {
            queryDatabase(searchString, start, numberOfItems)
        }
    }

    /**
     * Requests one page from the online service with the current facets. The success callback maps
     * the JSON to results and facets and marks the end of paging once start plus page size reaches
     * the reported count; for example, start 100 with 50 items and a count of 120 gives 150 ≥ 120.
     * The error callback only hides the progress bar and clears queryInProgress, leaving the list
     * unchanged.
     */
    private fun searchOnline(searchString: String, start: Int, numberOfItems: Int) {
        binding.progressBarSearchFragment.visibility = View.VISIBLE

        SearchOnlineHttpService.query(
            searchString, areaFacets, subjectFacets, systemFacets,
            start, numberOfItems, requireContext(),
            { response ->
                // Map response to object
                val searchResponse = Gson().fromJson(response, OnlineSearch.SearchResponse::class.java)

                // Parse count
                endReached = start + numberOfItems >= searchResponse.count

                // Map entries to search results
                var searchResultArray: Array<SearchResult> = searchResponse.entries.map {
                    Utils.searchEntryToSearchResult(it, null)
                }.toTypedArray()

                // On the first page only, a definition with an assetId is placed before the
                // articles and tagged "definition"; later pages do not repeat it.
                if (start == 0 && searchResponse.definition?.assetId != null) {
                    searchResultArray = arrayOf(
                        Utils.searchEntryToSearchResult(
                            searchResponse.definition,
                            "definition"
                        )
                    ) + searchResultArray
                }

                // Replace area facet array's values
                if (searchResponse.searchFacets.area != null && searchResponse.searchFacets.area.isNotEmpty()) {
                    // Online area labels come from string resources named "text_" plus the area
                    // name, so every name the service returns needs such a resource; the name
                    // clinic uses text_clinic.
                    val areaFacetsArray: Array<SearchFacet> = searchResponse.searchFacets.area.map {
                        SearchFacet(
                            getString(
                                resources.getIdentifier(
                                    "text_" + it.name,
                                    "string",
                                    requireContext().packageName
                                )
                            ),
                            it.name, it.count
                        )
                    }.toTypedArray()

                    // A missing or empty facet group in the response empties the local group, so
                    // the filter dialog never shows options left over from an older response.
                    Utils.immutablyReplaceArrayContent(areaFacets, areaFacetsArray)
                } else {
                    //Remove removed areas from areaFacets
                    Utils.immutablyReplaceArrayContent(areaFacets, arrayOf())
                }

                // Replace the previous subject facet array's values
                if (searchResponse.searchFacets.subject != null && searchResponse.searchFacets.subject.isNotEmpty()) {
                    val subjectFacetsArray: Array<SearchFacet> =
                        searchResponse.searchFacets.subject.map {
                            SearchFacet(
                                it.name,
                                it.count
                            )
                        }.toTypedArray()

                    Utils.immutablyReplaceArrayContent(subjectFacets, subjectFacetsArray)
                } else {
                    //Remove removed subjects from subjectFacets
                    Utils.immutablyReplaceArrayContent(subjectFacets, arrayOf())
                }

                // Replace the previous system facet array's values
                if (searchResponse.searchFacets.system != null && searchResponse.searchFacets.system.isNotEmpty()) {
                    val systemFacetsArray: Array<SearchFacet> =
                        searchResponse.searchFacets.system.map {
                            SearchFacet(
                                it.name,
                                it.count
                            )
                        }.toTypedArray()

                    Utils.immutablyReplaceArrayContent(systemFacets, systemFacetsArray)
                } else {
                    //Remove removed systems from systemFacets
                    Utils.immutablyReplaceArrayContent(systemFacets, arrayOf())
                }

                // Replace the previous search result array's values
                Utils.immutablyReplaceArrayContent(
                    searchResults,
                    searchResultArray,
                    start == 0
                )

                // Hands the refreshed lists to the filter dialog, if one exists.
                filterDialogFragment?.setSubjectFacets(subjectFacets)
                filterDialogFragment?.setAreaFacets(areaFacets)
                filterDialogFragment?.setSystemFacets(systemFacets)

                binding.progressBarSearchFragment.visibility = View.GONE
                queryInProgress = false

                // Update list view
                if (start == 0) {
                    // A first page rebuilds the adapter; later pages were added to the same list,
                    // so a refresh is enough.
                    populateList()
                } else {
                    (binding.listViewSearchResults.adapter as SearchResultArrayAdapter).notifyDataSetChanged()
                }
            },
            {
                binding.progressBarSearchFragment.visibility = View.GONE
                queryInProgress = false
            }
        )
    }

    /**
     * Runs the offline search on a new thread and stores its start time in lastQueryTime. If
     * another query starts before this one finishes, the times differ, and this thread neither
     * applies its rows nor queries facets.
     */
    private fun queryDatabase(searchString: String, start: Int, numberOfItems: Int) {
        val queryTime = System.currentTimeMillis()
        lastQueryTime = queryTime

        Thread {
            initDatabase()

            try {
                // Collected here and handed to the adapter's list on the UI thread.
                val results = ArrayList<SearchResult>()
                // As in the online path, definitions lead the first page only.
                if (start == 0) {
                    results.addAll(
                        SearchService.listDefinitions(sqLiteDatabase!!, searchString)
                    )
                }

                // The three clauses are built from the current facet lists. Each facet query below
                // uses the other two clauses but not its own, so the counts for one group reflect
                // only the filters set in the other groups.
                val areaWhereClause: String = SearchService.getAreaWhereClause(areaFacets)
                val subjectWhereClause: String = SearchService.getSubjectWhereClause(subjectFacets)
                val systemWhereClause: String = SearchService.getSystemWhereClause(systemFacets)

                // Query articles
                val searchResultsQuery: List<SearchResult> =
                    SearchService.listSearchResults(
                        sqLiteDatabase!!,
                        searchString,
                        areaWhereClause,
                        subjectWhereClause,
                        systemWhereClause,
                        numberOfItems,
                        start
                    )

                // An empty page is the only end marker offline, so the end is detected by one
                // query that returns nothing.
                if (searchResultsQuery.isEmpty()) {
                    endReached = true
                }

                results.addAll(searchResultsQuery)

                // Update list view
                if (lastQueryTime == queryTime) {
                    // Rows are collected off the UI thread and merged into searchResults on it,
                    // because the adapter reads that list; queryInProgress is cleared in this
                    // post.
                    if (viewCreated) {
                        activity?.runOnUiThread {
                            queryInProgress = false
                            // A first page replaces the list; later pages are appended.
                            if (start == 0) {
                                searchResults.clear()
                            }
                            searchResults.addAll(results)

                            if (start == 0) {
                                populateList()
                            } else {
                                (binding.listViewSearchResults.adapter as SearchResultArrayAdapter).notifyDataSetChanged()
                            }
                        }
                    }

                    // Query area facets
                    queryDatabaseForAreaFacets(
                        searchQuery,
                        subjectWhereClause,
                        systemWhereClause
                    )

                    // Query subject facets
                    queryDatabaseForSubjectFacets(
                        searchQuery,
                        areaWhereClause,
                        systemWhereClause
                    )

                    // Query system facets
                    queryDatabaseForSystemFacets(
                        searchQuery,
                        areaWhereClause,
                        subjectWhereClause
                    )
                }
            } catch (e: SQLException) {
                Log.e(TAG, e.localizedMessage!!)
            } catch (e: IllegalStateException) {
                Log.e(TAG, e.localizedMessage!!)
            }
        }.start()
    }

    /**
     * Counts distinct assets per area that match the query text under the subject and system
     * filters, then publishes the counts on the UI thread. It runs on the caller's thread, which
     * here is the search thread.
     */
    private fun queryDatabaseForAreaFacets(
        searchString: String,
        subjectWhereClause: String,
        systemWhereClause: String
    ) {
        val queryTime = System.currentTimeMillis()
        lastAreaFacetsQueryTime = queryTime

        initDatabase()

        // Each where clause is inserted after the IS NOT NULL condition, so it must either be
        // empty or begin with AND.
        if (sqLiteDatabase!!.isOpen) {
            val queryString = """
					SELECT
						area as value,
						COUNT(DISTINCT(assetId)) as count
					FROM
						SEARCH_DATA
					WHERE
						area IS NOT NULL
						$subjectWhereClause
						$systemWhereClause
						AND (
							${SearchService.getWhereClause("moduleTitle", searchString)} OR
							${SearchService.getWhereClause("sectionTitle", searchString)} OR
							${SearchService.getWhereClause("sectionBody", searchString)}
						)
					GROUP BY
						area
					ORDER BY
						area ASC
					""".trimIndent()
            try {
                sqLiteDatabase!!.rawQuery(
                    queryString, arrayOf()
                ).use { cursor: Cursor ->
                    val areas = ArrayList<SearchFacet>()

                    // Area labels are set here from the value: clinic gets text_clinic, and any
                    // other value gets text_pre_clinic. Without an attached activity, the label is
                    // left as constructed.
                    while (cursor.moveToNext()) {
                        val searchFacet = SearchFacet(cursor)
                        if (activity != null) {
                            searchFacet.label =
                                if (searchFacet.value == "clinic"
                                ) requireActivity().getString(R.string.text_clinic)
                                else requireActivity().getString(R.string.text_pre_clinic)
                        }

                        areas.add(searchFacet)
                    }

                    if (viewCreated) {
                        activity?.runOnUiThread {
                            // Only the latest area query replaces the list, so a slower, older
                            // thread cannot overwrite newer counts.
                            if (lastAreaFacetsQueryTime == queryTime) {
                                areaFacets.clear()
                                areaFacets.addAll(areas)
                                filterDialogFragment?.setAreaFacets(areaFacets)
                            }
                        }
                    }
                }
            } catch (e: SQLException) {
                Log.e(TAG, e.localizedMessage!!)
            } catch (e: IllegalStateException) {
                Log.e(TAG, e.localizedMessage!!)
            }
        }
    }

    /**
     * Same shape as the area query, but grouped by subjectNames, whose values may hold several
     * subjects separated by semicolons; cursorToFacets splits and merges them before the list is
     * sorted by label.
     */
    private fun queryDatabaseForSubjectFacets(
        searchString: String,
        areaWhereClause: String,
        systemWhereClause: String
    ) {
        val queryTime = System.currentTimeMillis()
        lastSubjectFacetsQueryTime = queryTime

        initDatabase()

        if (sqLiteDatabase!!.isOpen) {
            val queryString = """
					SELECT
						subjectNames as value,
						COUNT(DISTINCT(assetId)) as count
					FROM
						SEARCH_DATA
					WHERE
						subjectNames IS NOT NULL
						$areaWhereClause
						$systemWhereClause
						AND (
							${SearchService.getWhereClause("moduleTitle", searchString)} OR
							${SearchService.getWhereClause("sectionTitle", searchString)} OR
							${SearchService.getWhereClause("sectionBody", searchString)}
						)
					GROUP BY
						subjectNames
					""".trimIndent()
            try {
                sqLiteDatabase!!.rawQuery(
                    queryString, arrayOf()
                ).use { cursor: Cursor ->
                    val subjects = cursorToFacets(cursor).sortedBy {
                        it.label
                    }

                    if (viewCreated) {
                        activity?.runOnUiThread {
                            if (lastSubjectFacetsQueryTime == queryTime) {
                                subjectFacets.clear()
                                subjectFacets.addAll(subjects)
                                filterDialogFragment?.setSubjectFacets(subjectFacets)
                            }
                        }
                    }
                }
            } catch (e: SQLException) {
                Log.e(TAG, e.localizedMessage!!)
            } catch (e: IllegalStateException) {
                Log.e(TAG, e.localizedMessage!!)
            }
        }
    }

    /**
     * Same as the subject query, but for systemNames, filtered by area and subject.
     */
    private fun queryDatabaseForSystemFacets(
        searchString: String,
        areaWhereClause: String,
        subjectWhereClause: String
    ) {
        val queryTime = System.currentTimeMillis()
        lastSystemFacetsQueryTime = queryTime

        initDatabase()

        if (sqLiteDatabase!!.isOpen) {
            val queryString = """
					SELECT
						systemNames as value,
						COUNT(DISTINCT(assetId)) as count
					FROM
						SEARCH_DATA
					WHERE
						systemNames IS NOT NULL
						$areaWhereClause
						$subjectWhereClause
						AND (
							${SearchService.getWhereClause("moduleTitle", searchString)} OR
							${SearchService.getWhereClause("sectionTitle", searchString)} OR
							${SearchService.getWhereClause("sectionBody", searchString)}
						)
					GROUP BY
						systemNames
					""".trimIndent()
            try {
                sqLiteDatabase!!.rawQuery(
                    queryString, arrayOf()
                ).use { cursor: Cursor ->
                    val systems = cursorToFacets(cursor).sortedBy {
                        it.label
                    }

                    if (viewCreated) {
                        activity?.runOnUiThread {
                            if (lastSystemFacetsQueryTime == queryTime) {
                                systemFacets.clear()
                                systemFacets.addAll(systems)
                                filterDialogFragment?.setSystemFacets(systemFacets)
                            }
                        }
                    }
                }
            } catch (e: SQLException) {
                Log.e(TAG, e.localizedMessage!!)
            } catch (e: IllegalStateException) {
                Log.e(TAG, e.localizedMessage!!)
            }
        }
    }

    /**
     * Merges all rows of a facet query into one facet per single value.
     */
    private fun cursorToFacets(cursor: Cursor): ArrayList<SearchFacet> {
        val searchFacets = ArrayList<SearchFacet>()

        while (cursor.moveToNext()) {
            increaseCountOrAddFacet(SearchFacet(cursor), searchFacets)
        }

        return searchFacets
    }

    /**
     * Splits a row's value at semicolons and adds the row's count to each part, reusing an
     * existing facet with the same value. Rows "A;B" with 3 and "A" with 2 give A = 5 and B = 3.
     * Empty parts, such as the one after a trailing semicolon, are skipped.
     */
    private fun increaseCountOrAddFacet(
        searchFacet: SearchFacet,
        allFacets: ArrayList<SearchFacet>
    ) {
        for (value in searchFacet.value.split(";")) {
            if (value != "") {
                val existingFacet: SearchFacet? = allFacets.find { it.value == value }
                if (existingFacet != null) {
                    existingFacet.count += searchFacet.count
                } else {
                    allFacets.add(SearchFacet(value, searchFacet.count))
                }
            }
        }
    }

    /**
     * The offline note is rendered from an HTML string resource; the null check covers layouts
     * without that view.
     */
    private fun toggleOfflineInfo(isOnline: Boolean) {
        if (binding.textViewOffline != null) {
            if (isOnline) {
                binding.textViewOffline.visibility = View.GONE
            } else {
                binding.textViewOffline.visibility = View.VISIBLE
                binding.textViewOffline.text = HtmlCompat.fromHtml(
                    getString(R.string.text_search_offline),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            }
        }
    }

    /**
     * Shows the no-results text when the list is empty, and attaches a new adapter over the shared
     * searchResults list together with the query.
     */
    private fun populateList() {
        if (binding.textViewNoResults != null) {
            if (searchResults.isEmpty()) {
                binding.textViewNoResults.visibility = View.VISIBLE
            } else {
                binding.textViewNoResults.visibility = View.GONE
            }
        }

        if (viewCreated) {
            binding.listViewSearchResults.adapter = SearchResultArrayAdapter(
                requireContext(),
                R.layout.list_item_search_result,
                searchResults,
                searchQuery
            )
        }
    }

    /**
     * Counts the facet groups that have at least one checked facet, so the badge shows 1 to 3 and
     * is hidden at 0; min with 99 caps the text at two digits.
     */
    private fun setupBadge() {
        if (filterBadgeTextView != null) {
            var filterCount = 0;

            if (areaFacets.any { it.checked }) {
                filterCount++
            }

            if (subjectFacets.any { it.checked }) {
                filterCount++
            }

            if (systemFacets.any { it.checked }) {
                filterCount++
            }

            if (filterCount == 0) {
                filterBadgeTextView?.visibility = View.GONE
            } else {
                filterBadgeTextView?.text = min(filterCount, 99).toString()
                filterBadgeTextView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Opens the database on the first call and keeps it for all later queries; it is called from
     * the search thread and from each facet query.
     */
    private fun initDatabase() {
        try {
            if (mySQLiteOpenHelper == null) {
                mySQLiteOpenHelper = MySQLiteOpenHelper(requireContext())
            }

            if (sqLiteDatabase == null) {
                sqLiteDatabase = mySQLiteOpenHelper!!.writableDatabase
            }
        } catch (e: SQLiteException) {
            // Failures are reported to Crashlytics with reason and message keys and logged rather
            // than rethrown, so the fields keep whatever values they had.
            FirebaseCrashlytics.getInstance().apply {
                setCustomKeys {
                    key("error_reason", "Database Init - SQLiteException")
                    key(
                        "error_message", e.localizedMessage ?: ""
                    )
                }
                recordException(e)
            }

            Log.e(TAG, e.localizedMessage!!)
        } catch (e: java.lang.IllegalStateException) {
            FirebaseCrashlytics.getInstance().apply {
                setCustomKeys {
                    key("error_reason", "Database Init - IllegalStateException")
                    key(
                        "error_message", e.localizedMessage ?: ""
                    )
                }
                recordException(e)
            }

            Log.e(TAG, e.localizedMessage!!)
        }
    }
}
