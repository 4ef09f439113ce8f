package com.quateza.thieme.viamedici.ui.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.FirebaseEventLogger
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.databinding.FragmentToDoBinding
import com.quateza.thieme.viamedici.interfaces.database.NavigationEntry
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.services.database.ModuleService
import com.quateza.thieme.viamedici.services.database.NavigationService
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.ui.ModuleActivity
import com.quateza.thieme.viamedici.ui.partial.ModuleNavigationAdapter
import com.quateza.thieme.viamedici.utils.Utils
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.google.firebase.ktx.Firebase

class ToDoFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; background callbacks test this nullable
     * field instead of binding, because binding throws once the view is gone.
     */
    private var _binding: FragmentToDoBinding? = null
    private val binding get() = _binding!!
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Created lazily by the first queryDatabase call, on its background thread, and closed in
     * onDestroy.
     */
    private lateinit var mySQLiteOpenHelper: MySQLiteOpenHelper
    /**
     * The delete handler uses this directly, so it relies on queryDatabase having already assigned
     * it; onStart always starts a query before the list is shown.
     */
    lateinit var sqLiteDatabase: SQLiteDatabase
    /**
     * Row positions from clicks and check changes index this list; queryDatabase replaces it as a
     * whole rather than changing it in place.
     */
    var navigations: ArrayList<NavigationEntry> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentToDoBinding.inflate(inflater, container, false)
        // Must be set before onStart, because queryDatabase reads the last-updated time from it.
        sharedPreferences = Utils.getSharedPreferences(requireContext())
        return binding.root
    }

    @SuppressLint("WrongConstant")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Holds the entries checked during one action mode; it is cleared after a delete and again
        // when the mode is destroyed.
        val modulesToDelete = ArrayList<NavigationEntry>()

        binding.listViewNavigation.apply {
            // In this mode a long press starts the contextual action mode handled by the listener
            // below, while plain taps still reach the item click listener.
            choiceMode = AbsListView.CHOICE_MODE_MULTIPLE_MODAL
            setOnItemClickListener { parent, view, position, id ->
                val selectedModule = navigations[position]

                val intent =
                    Intent(activity, ModuleActivity::class.java).apply {
                        putExtra("assetId", selectedModule.moduleAssetId)
                        putExtra("moduleTitle", selectedModule.moduleTitle)
                        // The to-do entry's own navigation entry id is passed as the parent
                        // navigation entry id.
                        putExtra("parentNavigationEntryId", selectedModule.todoNavigationEntryId)
                    }
                startActivity(intent)
            }
            // Multi-select with long press
            setMultiChoiceModeListener(object : AbsListView.MultiChoiceModeListener {

                override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                    (mode ?: return true).menuInflater?.inflate(R.menu.fragment_to_do_contextual, menu)
                    return true
                }

                override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                    // False tells the framework the menu was not changed.
                    return false
                }

                override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                    // Taken before the loop, so the success toast reports how many were selected,
                    // not how many writes ran.
                    val numDeleted = modulesToDelete.size
                    val deleteFails = arrayListOf<NavigationEntry>()
                    if (item!!.itemId == R.id.action_delete) {
                        if (sqLiteDatabase.isOpen) {
                            // The transaction is marked successful after the loop even when some
                            // entries raised SQLException, so the writes that did succeed are
                            // committed together.
                            sqLiteDatabase.beginTransaction()
                            for (selectedModule in modulesToDelete) {
                                try {
                                    // Add entry to userdata with removed flag.
                                    Utils.addOrUpdateEntry(
                                        sqLiteDatabase, Sync.ModuleUserData(
                                            assetId = selectedModule.moduleAssetId!!,
                                            lastUsedTimestamp = null,
                                            lastUsedNavigationEntryId = null,
                                            studyProgress = null,
                                            studyProgressTimestamp = null,
                                            todo = false,
                                            todoTimestamp = Utils.formatDateInLocale(),
                                            todoNavigationEntryId = selectedModule.todoNavigationEntryId,
                                        ), 1
                                    )

                                    // If no module matches the asset id, continue skips only the
                                    // analytics event; the user-data write above has already run
                                    // for that entry.
                                    val module = ModuleService.get(
                                        sqLiteDatabase,
                                        selectedModule.moduleAssetId!!
                                    ) ?: continue
                                    // The navigation entries under the module's primary entry are
                                    // passed along with the module to the analytics logger.
                                    val navEntries = NavigationService.getByParentNavigationEntryId(sqLiteDatabase, module.primaryNavigationEntryId)

                                    FirebaseEventLogger.logEvent(
                                        requireContext(),
                                        Firebase.analytics,
                                        "interaction",
                                        bundleOf(
                                            "category" to "Lerntools",
                                            "label" to "TODO-Liste",
                                            "action" to "remove"
                                        ),
                                        module,
                                        navEntries
                                    )

                                } catch (e: SQLException) {
                                    Log.e("ModuleActivity", e.localizedMessage!!)
                                    // The failing entry is counted, and the loop goes on with the
                                    // remaining selections.
                                    deleteFails.add(selectedModule)
                                }
                            }
                            sqLiteDatabase.setTransactionSuccessful()
                            sqLiteDatabase.endTransaction()
                        }
                    }
                    // Example: with 3 selected and 1 failing, a long toast reports 1 failure; with
                    // none failing, a short toast reports 3 deleted.
                    if (deleteFails.size > 0) {
                        Toast.makeText(
                            context,
                            getString(
                                R.string.text_x_items_delete_failed,
                                deleteFails.size.toString()
                            ),
                            Toast.LENGTH_LONG
                        )
                            .show()
                    } else {
                        Toast.makeText(
                            context,
                            getString(R.string.text_x_items_deleted, numDeleted.toString()),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                    modulesToDelete.clear()
                    // Finishing the mode triggers onDestroyActionMode, which reloads the list from
                    // the database so that removed entries disappear.
                    mode?.finish()
                    return true
                }

                override fun onDestroyActionMode(mode: ActionMode?) {
                    // Clear selections when the action mode is destroyed.
                    modulesToDelete.clear()
                    // Runs whenever the mode ends, including a cancel without deleting, so the
                    // shown list always matches the database afterwards.
                    queryDatabase()
                }

                @SuppressLint("StringFormatInvalid")
                override fun onItemCheckedStateChanged(
                    mode: ActionMode?,
                    position: Int,
                    id: Long,
                    checked: Boolean
                ) {
                    // The title counts the list's checked items, not the size of modulesToDelete.
                    mode?.title = getString(
                        R.string.text_x_items_selected,
                        binding.listViewNavigation.checkedItemCount.toString()
                    )
                    if (checked) {
                        modulesToDelete.add(navigations[position])
                    } else {
                        // Removes the first entry in modulesToDelete that is equal to the
                        // unchecked row.
                        modulesToDelete.remove(navigations[position])
                    }
                }
            })
        }

        // The sync runs on a new thread. Both callbacks switch to the UI thread before touching
        // the views, and do nothing once the fragment or its view is gone.
        binding.swipeRefreshLayoutNavigation.setOnRefreshListener {
            // Taken here, so the thread still syncs when the fragment has left by the time it runs.
            val syncContext = requireContext()
            Thread { // An anonymous inner Runnable
                // syncData runs on this worker thread; only the first callback reloads the list,
                // while the second callback only stops the refresh spinner.
                Utils.syncData(syncContext, {
                    activity?.runOnUiThread {
                        _binding ?: return@runOnUiThread
                        binding.swipeRefreshLayoutNavigation.isRefreshing = false
                        queryDatabase()
                    }
                }, {
                    activity?.runOnUiThread {
                        _binding ?: return@runOnUiThread
                        binding.swipeRefreshLayoutNavigation.isRefreshing = false
                    }
                }, forced = true)
            }.start()
        }
    }

    /**
     * Casts the host to HomeActivity, so hosting this fragment in any other activity throws a
     * ClassCastException here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (activity as HomeActivity).baseSearchActivity.onBackPressed()
    }

    override fun onStart() {
        super.onStart()
        // Reloads each time the fragment starts, so entries changed elsewhere, for example in
        // ModuleActivity, show up on return.
        queryDatabase()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the field is what lets pending background callbacks detect that the view is
        // gone.
        _binding = null
    }

    override fun onDestroy() {
        // The helper exists only after a query has run, so the check avoids touching an
        // uninitialized lateinit property.
        if (::mySQLiteOpenHelper.isInitialized) mySQLiteOpenHelper.close()
        super.onDestroy()
    }

    internal
            /**
             * Loads the to-do entries from the database on a background thread
             * and shows them in the list once data has been synced at least once.
             */
    fun queryDatabase() {
        Thread { // An anonymous inner Runnable
            try {
                // requireContext and getString throw IllegalStateException when the fragment is
                // detached by the time this thread runs; the catch below handles that.
                if (!::mySQLiteOpenHelper.isInitialized) mySQLiteOpenHelper =
                    MySQLiteOpenHelper(requireContext())
                if (!::sqLiteDatabase.isInitialized) sqLiteDatabase =
                    mySQLiteOpenHelper.writableDatabase

                val lastUpdatedTime =
                    sharedPreferences.getLong(getString(R.string.pref_last_updated), 0)
                // The default of 0 means no sync has been recorded, and in that case the database
                // is not queried.
                if (lastUpdatedTime != 0L) {
                    val toDos = NavigationService.listToDos(sqLiteDatabase)
                    // The safe call skips the UI update if the fragment has been detached while
                    // the query ran. The list is swapped together with the adapter, so row
                    // positions always index the rows shown.
                    activity?.runOnUiThread {
                        _binding ?: return@runOnUiThread
                        navigations = toDos
                        populateList()
                    }
                } else {
                    // Before the first sync the no-results view is hidden instead of shown, and
                    // navigations keeps its previous content.
                    activity?.runOnUiThread { _binding?.linearLayoutNoResults?.visibility = View.GONE }
                }
            } catch (sqLiteException: SQLiteException) {
                // Both catch branches record the exception in Crashlytics with a reason key, then
                // log it; the list is left as it was.
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKeys {
                        key("error_reason", "Populate List - SQLiteException")
                        key("error_message", sqLiteException.localizedMessage ?: "")
                    }
                    recordException(sqLiteException)
                }

                Log.e(TAG, sqLiteException.localizedMessage!!)
            } catch (illegalStateException: IllegalStateException) {
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKeys {
                        key("error_reason", "Populate List - IllegalStateException")
                        key("error_message", illegalStateException.localizedMessage ?: "")
                    }
                    recordException(illegalStateException)
                }

                Log.e(TAG, illegalStateException.localizedMessage!!)
            }
        }.start()
    }

    private fun populateList() {
        // Set the contents of the list view
        binding.listViewNavigation.apply {
            if (navigations.isEmpty()) {
                // An empty result shows the no-results view; the adapter is still replaced, so the
                // list shows no rows.
                binding.linearLayoutNoResults.visibility = View.VISIBLE
            } else {
                binding.linearLayoutNoResults.visibility = View.GONE
            }
            // A new adapter is created on each call and bound to the current navigations object,
            // keeping click positions aligned with the shown rows.
            adapter = ModuleNavigationAdapter(
                requireContext(), R.layout.list_item_navigation,
                navigations
            )
        }
    }

    companion object {
        /**
         * Log tag used by queryDatabase's error handlers.
         */
        const val TAG = "ToDoFragment"
    }
}
