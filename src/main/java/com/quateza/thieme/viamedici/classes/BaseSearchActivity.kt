/*
 * Runs a toolbar SearchView for a host activity, which is passed in as the context, cast to
 * AppCompatActivity, and forwards its create, menu, resume and back callbacks here. onCreate wires
 * the focus, query-text and list-click listeners. Typing fills the suggestion list from a
 * background SQLite query, an empty query shows history read from encrypted shared preferences,
 * and a submit or a tapped item navigates through the NavController or, without one, starts
 * SearchActivity. The menu's search/cancel icons follow the SearchView's visibility, so each
 * visibility change calls invalidateOptionsMenu. onCreate must run first because it initialises
 * the lateinit views, and searchString and searchResults are shared between the UI thread and the
 * query threads.
 */
package com.quateza.thieme.viamedici.classes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDatabaseLockedException
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.findNavController

import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.ui.SearchActivity
import com.quateza.thieme.viamedici.ui.partial.SearchSuggestionArrayAdapter
import com.quateza.thieme.viamedici.utils.Utils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.google.gson.Gson

/**
 * The constructor context must be an AppCompatActivity, because the view lookups, menu
 * invalidation and runOnUiThread all cast it.
 */
class BaseSearchActivity(private val context: Context) {
    /**
     * Both are created on the first suggestion query inside synchronized(this) and then reused for
     * every later query.
     */
    private var mySQLiteOpenHelper: MySQLiteOpenHelper? = null
    private var sqLiteDatabase: SQLiteDatabase? = null

    private lateinit var listViewSearchSuggestions: ListView

    lateinit var searchView: SearchView
    /**
     * Holds the plain, unbolded texts of the suggestions on screen and is empty while history is
     * shown; the item click listener uses that to tell the two modes apart.
     */
    private val searchResults = arrayListOf<String>()

    /**
     * Holds the latest non-empty query and is null while history is shown; background results are
     * applied only if they were built for this exact value.
     */
    var searchString: String? = null

    fun onCreate(savedInstanceState: Bundle?) {
        // The lookup throws when the layout has no nav_host_fragment, so the controller stays null
        // and navigation falls back to an Intent.
        var navController: NavController? = null
        try {
            navController = (context as AppCompatActivity).findNavController(R.id.nav_host_fragment)
        } catch(e: java.lang.RuntimeException) {}

        searchView = (context as AppCompatActivity).findViewById(R.id.searchView)

        val toolbar = context.findViewById<Toolbar>(R.id.toolbar)
        val layout = context.findViewById<LinearLayout>(R.id.linearLayoutSearchSuggestion)
        val textViewSearchSuggestionLabel = context.findViewById<TextView>(R.id.textViewSearchSuggestionLabel)

        listViewSearchSuggestions = context.findViewById(R.id.listViewSearchSuggestions)

        // Gaining focus drops the toolbar insets to zero and shows the suggestion panel; losing
        // focus resets the search UI and rebuilds the menu so the search icon returns.
        searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if(hasFocus) {
                toolbar.setContentInsetsRelative(0, 0)
                layout.visibility = View.VISIBLE
            } else {
                toolbar.setContentInsetsRelative(Utils.pxToDip(searchView.resources, 16), 0)
                // An empty query with submit=false fires onQueryTextChange with "", which switches
                // the list back to history.
                searchView.setQuery("", false)
                searchView.visibility = View.GONE
                layout.visibility = View.GONE
                val imm: InputMethodManager = searchView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(searchView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                invalidateOptionsMenu()
            }
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                navigateToSearch(navController, query)
                // Clearing focus runs the focus listener above, which hides the search UI and the
                // keyboard.
                searchView.clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Null or empty text shows history, and any other text starts a database query.
                if (newText != null && newText.isNotEmpty()) {
                    textViewSearchSuggestionLabel.text = searchView.context.getString(R.string.text_search_suggestions)
                    searchString = newText
                    setSearchAdapter(newText)
                } else {
                    textViewSearchSuggestionLabel.text = searchView.context.getString(R.string.text_search_history)
                    setHistoryAdapter()
                }
                return true
            }
        })

        // In suggestion mode the adapter holds strings with <b> tags, so the query is taken from
        // searchResults at the same position; in history mode searchResults is empty and the
        // adapter item is used directly.
        listViewSearchSuggestions.setOnItemClickListener { _, _, position, _ ->
            if(searchResults.size > 0) {
                navigateToSearch(navController, searchResults[position])
            } else {
                val query = listViewSearchSuggestions.adapter.getItem(position) as String
                navigateToSearch(navController, query)
            }

            searchView.clearFocus()
        }
    }

    fun onCreateOptionsMenu(menu: Menu) {
        val searchItem = menu.findItem(R.id.action_search)
        val cancelSearchItem = menu.findItem(R.id.action_cancel_search)

        // Exactly one of the two items stays visible: cancel while the SearchView is shown, search
        // otherwise.
        if(searchView.visibility == View.VISIBLE) {
            searchItem.isVisible = false
        } else {
            cancelSearchItem.isVisible = false
        }
    }

    /**
     * With an empty query the list is reloaded from the stored data whenever the host resumes.
     */
    fun onResume() {
        val query = searchView.query
        if(query.isEmpty()) {
            setHistoryAdapter()
        }
    }

    /**
     * Both search items return false after toggling the view; any other item returns true.
     */
    fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.action_search -> {
            searchView.visibility = View.VISIBLE
            searchView.requestFocus()

            val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT)

            invalidateOptionsMenu()
            false
        }
        R.id.action_cancel_search -> {
            searchView.visibility = View.GONE
            searchView.clearFocus()
            invalidateOptionsMenu()
            false
        }
        else -> true
    }

    /**
     * Returns false when it only cleared focus, which also hides the search UI through the focus
     * listener; when the view is visible but unfocused it hides it and clears the query, then
     * returns true like the hidden case.
     */
    fun onBackPressed(): Boolean {
        if(searchView.visibility == View.VISIBLE) {
            if(searchView.hasFocus()) {
                searchView.clearFocus()
                return false
            }

            searchView.visibility = View.GONE
            searchView.setQuery("", false)
        }

        return true
    }

    private fun invalidateOptionsMenu() {
        (context as AppCompatActivity).invalidateOptionsMenu()
    }

    internal fun navigateToSearch(navController: NavController?, query: String?) {
        if(navController != null) {
            // Single-top keeps a second copy of the search destination from being pushed when it
            // is already on top; the query travels under the "query" key.
            val navOptions = NavOptions.Builder().setLaunchSingleTop(true).build()
            val bundle = Bundle().apply { putString("query", query) }
            navController.navigate(R.id.navigation_search, bundle, navOptions)
        } else {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("query", query)
            // Inside SearchActivity itself, CLEAR_TOP returns to the existing instance in the task
            // instead of stacking another one.
            if(context is SearchActivity)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }

    internal fun setSearchAdapter(searchString: String) {
        // Each keystroke starts its own thread, so results can arrive out of order; the check in
        // runOnUiThread discards stale ones.
        Thread {
            try{
                // The helper and database are opened lazily on the background thread, once for all
                // threads, and kept for later queries.
                synchronized(this) {
                    if (mySQLiteOpenHelper == null) mySQLiteOpenHelper = MySQLiteOpenHelper(context)
                    if (sqLiteDatabase == null) sqLiteDatabase = mySQLiteOpenHelper!!.writableDatabase
                }
                // A closed database ends the thread quietly and leaves the current list unchanged.
                if (!sqLiteDatabase!!.isOpen) return@Thread

                // Module-title matches score 100 and section-title matches 10, each subquery
                // capped at 20 distinct titles; a text found as both sums to 110, and the top 5
                // totals are returned. The pattern %term% makes LIKE a substring test,
                // case-insensitive for ASCII in SQLite.
                val cursor = sqLiteDatabase!!.rawQuery(
                    "SELECT\n" +
                            "	text,\n" +
                            "	sum(score) as totalScore\n" +
                            "FROM\n" +
                            "	(\n" +
                            "		SELECT\n" +
                            "			*\n" +
                            "		FROM\n" +
                            "			(\n" +
                            "				SELECT\n" +
                            "					moduleTitle as text,\n" +
                            "					100 as score\n" +
                            "				FROM\n" +
                            "					SEARCH_DATA\n" +
                            "				WHERE\n" +
                            "					moduleTitle LIKE ?\n" +
                            "				GROUP BY\n" +
                            "					moduleTitle\n" +
                            "				LIMIT\n" +
                            "					20\n" +
                            "			)\n" +
                            "		UNION ALL\n" +
                            "		SELECT\n" +
                            "			*\n" +
                            "		FROM\n" +
                            "			(\n" +
                            "				SELECT\n" +
                            "					sectionTitle as text,\n" +
                            "					10 as score\n" +
                            "				FROM\n" +
                            "					SEARCH_DATA\n" +
                            "				WHERE\n" +
                            "					sectionTitle LIKE ?\n" +
                            "				GROUP BY\n" +
                            "					sectionTitle\n" +
                            "				LIMIT\n" +
                            "					20\n" +
                            "			)\n" +
                            "	)\n" +
                            "	GROUP BY\n" +
                            "		text\n"+
                            "	ORDER BY\n" +
                            "		totalScore DESC\n" +
                            "	LIMIT\n" +
                            "		5", arrayOf("%$searchString%", "%$searchString%")
                )
                // This local shadows the field, and the field is written only on the UI thread
                // below.
                val searchResults = ArrayList<String>()
                cursor.use {
                    while (cursor.moveToNext()){
                        searchResults.add(MySQLiteOpenHelper.getString(cursor, "text"))
                    }

                    // Wrap the first case-insensitive match of the search string in bold tags
                    val modifiedResults = arrayListOf<String>()
                    for (s in searchResults) {
                        val sb = StringBuilder()
                        // Example: s="Herzinsuffizienz", term "insuff" gives startPos 4 and endPos
                        // 10, producing "Herz<b>insuff</b>izienz"; with no match, indexOf returns
                        // -1 and s is kept unchanged.
                        val startPos = s.indexOf(searchString, 0, true)
                        val endPos = startPos + searchString.length
                        if(startPos >= 0) {
                            val before = s.subSequence(0, startPos)
                            val found = s.subSequence(startPos, endPos)
                            val after = s.subSequence(endPos, s.length)
                            sb.append(before)
                            sb.append("<b>")
                            sb.append(found)
                            sb.append("</b>")
                            sb.append(after)
                            modifiedResults.add(sb.toString())
                        } else {
                            modifiedResults.add(s)
                        }
                    }

                    // The adapter is built on the worker thread but only attached to the ListView
                    // on the UI thread.
                    val searchSuggestionAdapter = SearchSuggestionArrayAdapter(context, R.layout.list_item_search_suggestion, modifiedResults)
                    (context as Activity).runOnUiThread {
                        // The result is dropped if the user typed further or switched to history,
                        // where searchString is null, after this query started.
                        if (searchString == this.searchString) {
                            this.searchResults.clear()
                            this.searchResults.addAll(searchResults)
                            listViewSearchSuggestions.adapter = searchSuggestionAdapter
                        }
                    }
                }
            } catch (e: SQLiteException) {
                // Each catch reports the failure to Crashlytics with a reason key and logs it; no
                // UI update happens, so the previous list stays visible.
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKeys {
                        key("error_reason", "Search Adapter - SQLiteException")
                        key("error_message", e.localizedMessage ?: "")
                    }
                    recordException(e)
                }
                Log.e(TAG, e.localizedMessage!!)
            } catch (e: SQLiteDatabaseLockedException) {
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKeys {
                        key("error_reason", "Search Adapter - SQLiteDatabaseLockedException")
                        key("error_message", e.localizedMessage ?: "")
                    }
                    recordException(e)
                }
                Log.e(TAG, e.localizedMessage!!)
            } catch (e: IllegalStateException) {
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKeys {
                        key("error_reason", "Search Adapter - IllegalStateException")
                        key("error_message", e.localizedMessage ?: "")
                    }
                    recordException(e)
                }
                Log.e(TAG, e.localizedMessage!!)
            }
        }.start()
    }

    /**
     * Clearing searchString and searchResults makes pending suggestion results be discarded and
     * makes item clicks read from this adapter.
     */
    internal fun setHistoryAdapter() {
        searchString = null
        this.searchResults.clear()

        val sharedPref = Utils.getEncryptedSharedPreferences(context)
        val data = sharedPref.getString(context.getString(R.string.pref_sync_data), "")

        val searchHistory = arrayListOf<String>()
        // The empty-string default means nothing is stored, which leaves the history list empty.
        if(data != "") {
            val response = Gson().fromJson(data, Sync.Response::class.java)
            response.searchHistory.forEach { s -> searchHistory.add(s.value) }
        }
        // A plain ArrayAdapter shows the history values as stored, without bolding.
        val searchSuggestionAdapter = ArrayAdapter(context, R.layout.list_item_search_suggestion, R.id.textView, searchHistory)
        listViewSearchSuggestions.adapter = searchSuggestionAdapter
    }

    companion object {
        /**
         * Used as the log tag for the database errors in setSearchAdapter.
         */
        const val TAG = "SearchBaseActivity"
    }
}
