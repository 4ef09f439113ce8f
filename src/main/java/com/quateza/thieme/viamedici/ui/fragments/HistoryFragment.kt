/*
 * Shows the module navigation history as a list, and tapping an entry opens a ModuleActivity for
 * it. queryDatabase runs on each onStart and after a successful pull-to-refresh sync. It reads the
 * history on a worker thread through NavigationService into the navigations list, then
 * populateList shows the list or a no-results message on the UI thread. The database helper and
 * connection are opened on the first query and kept until onDestroy closes the helper. Menu and
 * resume handling go to the BaseSearchActivity taken from the hosting HomeActivity.
 */
package com.quateza.thieme.viamedici.ui.fragments

import android.content.Intent
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.BaseSearchActivity
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.databinding.FragmentHistoryBinding
import com.quateza.thieme.viamedici.interfaces.database.NavigationEntry
import com.quateza.thieme.viamedici.services.database.NavigationService
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.ui.ModuleActivity
import com.quateza.thieme.viamedici.ui.partial.ModuleNavigationAdapter
import com.quateza.thieme.viamedici.utils.Utils

class HistoryFragment : Fragment() {
    /**
     * Worker-thread callbacks check this for null before touching views, because the view may be
     * destroyed by the time they run.
     */
    private var _binding: FragmentHistoryBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    private lateinit var sharedPreferences: SharedPreferences

    /**
     * This is taken from HomeActivity in onActivityCreated and stays null before that, so the menu
     * and resume calls guard against null.
     */
    private var baseSearchActivity: BaseSearchActivity? = null

    /**
     * The helper and connection are created by the first queryDatabase run and reused by later
     * runs.
     */
    private var mySQLiteOpenHelper: MySQLiteOpenHelper? = null

    private var sqLiteDatabase: SQLiteDatabase? = null

    /**
     * Each query replaces this list on a worker thread. The click listener indexes into it by
     * position, so it has to be the same list the current adapter was built from.
     */
    private var navigations = ArrayList<NavigationEntry>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true)

        // Initialize the OT SDK while the cookie consent has not been seen yet
        if (!Utils.getSharedPreferences(requireActivity())
                .getBoolean(getString(R.string.pref_cookie_consent_seen), false)) {
            // A missing preference reads as false, so this call is made.
            Utils.initOtSdk(requireActivity(), true)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHistoryBinding.inflate(inflater, container, false)
        val root: View = binding.root
        // queryDatabase reads the last-updated time from these preferences, so they have to be set
        // before onStart starts the first query.
        sharedPreferences = Utils.getSharedPreferences(requireContext())

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.buttonModule.setOnClickListener {
            findNavController().navigate(R.id.action_navigation_history_to_navigation_type)
        }

        binding.listViewNavigation.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val selectedEntry: NavigationEntry = navigations[position]
            val moduleIntent = Intent(activity, ModuleActivity::class.java)
            // The module's asset id and title, and the entry last used in it, are passed under
            // these keys.
            moduleIntent.putExtra("assetId", selectedEntry.moduleAssetId)
            moduleIntent.putExtra("moduleTitle", selectedEntry.moduleTitle)
            moduleIntent.putExtra("parentNavigationEntryId", selectedEntry.lastUsedNavigationEntryId)
            startActivity(moduleIntent)
        }
        val swipeRefreshLayout = binding.swipeRefreshLayoutNavigation
        swipeRefreshLayout.setOnRefreshListener {
            // syncData runs off the UI thread, with the context taken here, so it still syncs when
            // the fragment has left by then. Both callbacks return to the UI thread before touching
            // views, and do nothing once the view is gone. On success the spinner stops and the
            // list reloads; on failure only the spinner stops.
            val syncContext = requireContext()
            Thread {
                Utils.syncData(syncContext,
                        {
                            activity?.runOnUiThread {
                                _binding ?: return@runOnUiThread
                                binding.swipeRefreshLayoutNavigation.isRefreshing = false
                                queryDatabase()
                            }
                        },
                        {
                            activity?.runOnUiThread {
                                _binding ?: return@runOnUiThread
                                binding.swipeRefreshLayoutNavigation.isRefreshing = false
                            }
                        },
                        true)
            }.start()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast requires the host to be a HomeActivity; any other host throws
        // ClassCastException here.
        baseSearchActivity = (activity as HomeActivity).baseSearchActivity
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so coming back to the fragment reloads the history.
        queryDatabase()
    }

    override fun onResume() {
        super.onResume()
        baseSearchActivity?.onResume()
        (activity as HomeActivity).showTutorials()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDestroy() {
        // Closing the helper also closes the database connection it handed out.
        mySQLiteOpenHelper?.close()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.activity_home_menu, menu)
        baseSearchActivity?.onCreateOptionsMenu(menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The base helper sees every item first. Home triggers back and returns false. Any other
        // item returns the superclass result only when the helper returned true, and false
        // otherwise.
        var baseSearchActivityResult: Boolean? = null

        if (baseSearchActivity != null) {
            baseSearchActivityResult = baseSearchActivity!!.onOptionsItemSelected(item)
        }

        return when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
                false
            }
            else -> {
                if (baseSearchActivityResult == true) {
                    super.onOptionsItemSelected(item)
                } else {
                    false
                }
            }
        }
    }

    fun queryDatabase() {
        // Each call starts its own thread, which opens the database if needed and then reads the
        // history.
        Thread {
            // Open database.
            if (mySQLiteOpenHelper == null) {
                mySQLiteOpenHelper = MySQLiteOpenHelper(requireContext())
            }

            if (sqLiteDatabase == null) {
                sqLiteDatabase = mySQLiteOpenHelper!!.writableDatabase
            }

            // Check if database is empty
            val lastUpdated = sharedPreferences.getLong(getString(R.string.pref_last_updated), 0L)
            // A value of 0 is the default when the preference is unset. In that case no query is
            // made, and the no-results message is hidden instead of shown.
            if (lastUpdated != 0L) {
                // Get Navigation entries
                navigations = NavigationService.listHistory(sqLiteDatabase!!)

                activity?.runOnUiThread {
                    _binding ?: return@runOnUiThread
                    // Populate list of history entries
                    populateList()
                }
            } else {
                activity?.runOnUiThread {
                    // Hide no results message
                    _binding?.linearLayoutNoResults?.visibility = View.GONE
                }
            }
        }.start()
    }

    private fun populateList() {
        // With no entries, the existing adapter is left in place and only the message is shown.
        if (navigations.isEmpty()) {
            // Show no results message
            binding.linearLayoutNoResults.visibility = View.VISIBLE
        } else {
            // Hide no results message
            binding.linearLayoutNoResults.visibility = View.GONE

            // Populate list
            binding.listViewNavigation.adapter =
                    ModuleNavigationAdapter(requireContext(), R.layout.list_item_navigation, navigations)
        }
    }

    companion object {
        const val TAG = "HistoryFragment"
    }
}
