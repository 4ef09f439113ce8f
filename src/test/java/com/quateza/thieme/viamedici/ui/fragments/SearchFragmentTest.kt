/*
 * Robolectric tests of search from Home's toolbar, covering suggestions, the search history,
 * online and offline results, and facet filters, plus search started from a module screen.
 * openHome stores the activity in home, which type, search, shown and tick all use, so a test must
 * call it before them. search submits a term and waits until the current SearchFragment has a
 * results adapter; results and modules read that adapter's SearchResult items. Offline tests make
 * the default network inactive before Home opens, so the results come from the installed content
 * instead of the server.
 */
package com.quateza.thieme.viamedici.ui.fragments

import com.quateza.thieme.viamedici.app
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.installContent
import com.quateza.thieme.viamedici.interfaces.database.SearchResult
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.ui.ModuleActivity
import com.quateza.thieme.viamedici.ui.RecordingWebView
import com.quateza.thieme.viamedici.ui.SearchActivity
import com.quateza.thieme.viamedici.ui.partial.FilterDialogFragment
import com.quateza.thieme.viamedici.utils.Utils
import com.quateza.thieme.viamedici.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

/** Search from the toolbar (suggestions, history, offline and online search, filters). */
@RunWith(AppTestRunner::class)
class SearchFragmentTest {
    /**
     * Set only by openHome.
     */
    private lateinit var home: HomeActivity

    @Before
    fun start() {
        installContent()
    }

    private fun openHome() = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { home = it }

    /** Opens the toolbar search and types [term]; submits it when [submit]. */
    private fun type(term: String, submit: Boolean = false): SearchView {
        // Clicking the menu item opens the toolbar search view before the query is set.
        shadowOf(home).clickMenuItem(R.id.action_search)
        return home.findViewById<SearchView>(R.id.searchView).apply { setQuery(term, submit) }
    }

    /** Submits [term] from Home's toolbar and waits for the SearchFragment's results. */
    private fun search(term: String): ListView {
        type(term, true)
        // The safe casts keep waiting while the current fragment is not a SearchFragment or has no
        // view yet.
        waitUntil { (home.currentFragment as? SearchFragment)?.view?.findViewById<ListView>(R.id.listViewSearchResults)?.adapter != null }
        return home.currentFragment!!.requireView().findViewById(R.id.listViewSearchResults)
    }

    private fun ListView.results() = (0 until adapter.count).map { adapter.getItem(it) as SearchResult }

    /**
     * Results with no type are modules; definitions carry a type and are left out.
     */
    private fun ListView.modules() = results().filter { it.type == null }.map { it.assetId }.toSet()

    private fun shown(id: Int) = home.findViewById<View>(id).visibility == View.VISIBLE

    /** Ticks the facet whose box starts with [label] in the filter dialog, opening it first. */
    private fun tick(group: Int, label: String) {
        // Opens the filter dialog only if none is attached yet, so several ticks in a row use one
        // dialog.
        if (home.supportFragmentManager.fragments.none { it is FilterDialogFragment }) shadowOf(home).clickMenuItem(R.id.action_filter)
        // The elvis applies before the comparison, so a group that is not inflated yet counts as
        // zero boxes.
        waitUntil { home.findViewById<LinearLayout>(group)?.childCount ?: 0 > 0 }
        val boxes = home.findViewById<LinearLayout>(group)
        (0 until boxes.childCount).map { boxes.getChildAt(it) as CheckBox }.first { it.text.startsWith(label) }.performClick()
    }

    @Test
    fun typingSuggestsFromContentAndAChosenSuggestionFindsOnlineAndOpensItsModule() {
        openHome()
        type("herz")
        val suggestions = home.findViewById<ListView>(R.id.listViewSearchSuggestions)
        // Waits for highlighted entries, i.e. suggestions built for the typed term.
        waitUntil { suggestions.adapter?.getItem(0)?.toString()?.contains("<b>") == true }
        val items = (0 until suggestions.adapter.count).map { suggestions.adapter.getItem(it) }
        // Compared as a set, so the order of suggestions does not matter.
        assertEquals(setOf("<b>Herz</b>zyklus", "<b>Herz</b>insuffizienz", "Erregungsbildung am <b>Herz</b>en"), items.toSet())

        // Choosing a suggestion runs a search for it, which opens the results fragment.
        shadowOf(suggestions).performItemClick(items.indexOf("<b>Herz</b>insuffizienz"))
        waitUntil { (home.currentFragment as? SearchFragment)?.view?.findViewById<ListView>(R.id.listViewSearchResults)?.adapter != null }
        val results = home.findViewById<ListView>(R.id.listViewSearchResults)
        assertEquals(setOf("lm-herzinsuffizienz", "lm-fall-atemnot"), results.modules())
        // Online results show neither the offline notice nor the empty state.
        assertTrue(!shown(R.id.textViewOffline) && !shown(R.id.textViewNoResults))

        // Opening a result starts ModuleActivity with the same extras a tap in the content tree
        // would pass.
        shadowOf(results).performItemClick(results.results().indexOfFirst { it.assetId == "lm-herzinsuffizienz" })
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(ModuleActivity::class.java.name, intent.component?.className)
        assertEquals("lm-herzinsuffizienz", intent.getStringExtra("assetId"))
        assertEquals("Herzinsuffizienz", intent.getStringExtra("moduleTitle"))
        assertEquals("k-innere-kardiologie", intent.getStringExtra("parentNavigationEntryId"))
    }

    @Test
    fun withoutConnectionSearchesTheContentWithNoticeAndItsFacets() {
        // Utils.isOnline asks for the active network; Robolectric has one until the default network goes inactive.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        openHome()
        val results = search("herz")
        assertTrue(shown(R.id.textViewOffline))
        // The definition comes from the content's DEFINITIONS (offline ones carry no module).
        assertEquals("definition", results.results().first().type)
        assertNull(results.results().first().assetId)
        // Offline search finds four modules in the content, one more than the online search found
        // for the chosen suggestion.
        assertEquals(setOf("lm-herzinsuffizienz", "lm-herzzyklus", "lm-erregungsbildung", "lm-fall-atemnot"), results.modules())

        tick(R.id.linearLayoutFilterArea, "Vorklinik")
        // The search thread changes the adapter's rows only on the UI thread, where the ListView is told.
        Thread.sleep(1000)
        // After the sleep the list's count matches its adapter's, so the rows were changed where
        // the ListView was told.
        assertEquals(results.count, results.adapter.count)
        // Vorklinik leaves only the pre-clinic modules.
        waitUntil { results.modules() == setOf("lm-herzzyklus", "lm-erregungsbildung") }
    }

    @Test
    fun onlineFacetsNarrowResultsAndBadgeCountsFilteredGroups() {
        openHome()
        val results = search("herz")
        val badge = home.findViewById<TextView>(R.id.textViewFilterBadge)
        // The badge stays hidden while no facet is ticked.
        assertEquals(View.GONE, badge.visibility)

        tick(R.id.linearLayoutFilterArea, "Klinik")
        waitUntil { results.modules() == setOf("lm-herzinsuffizienz", "lm-fall-atemnot") }
        // The badge counts facet groups with a tick: one area gives 1, and a system in a second
        // group gives 2.
        assertEquals("1", badge.text)
        assertEquals(View.VISIBLE, badge.visibility)

        tick(R.id.linearLayoutFilterSystem, "Herz-Kreislauf-System")
        waitUntil { badge.text == "2" }
    }

    @Test
    @Config(shadows = [RecordingWebView::class])
    fun definitionFromServerReachesDefinitionsPageAsTextArguments_withoutUniversalFileAccess() {
        openHome()
        val results = search("Herzzeitvolumen")
        val definition = results.results().first()
        assertEquals("definition", definition.type)

        val web = results.adapter.getView(0, null, results).findViewById<WebView>(R.id.webViewDefinition)
        // The definition page loads from the app's assets URL with universal access from file URLs
        // turned off.
        assertEquals(app.getString(R.string.url_assets) + "/definitions.html", shadowOf(web).lastLoadedUrl)
        assertFalse(web.settings.allowUniversalAccessFromFileURLs)
        // Calls onPageFinished by hand, so the app's page scripts run and RecordingWebView records
        // them.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        val scripts = Shadow.extract<RecordingWebView>(web).scripts
        // Title and content reach the page as string literals; the page reads the content as an array of content items.
        val argument = { call: String -> JsonParser.parseString(scripts.single { it.startsWith("$call(") }.removePrefix("$call(").removeSuffix(")")).asString }
        assertEquals(definition.moduleTitle, argument("setTitle"))
        assertEquals(definition.sectionBody, argument("setContent"))
        // The content argument is itself a JSON array, which the page reads as its content items.
        assertTrue(JsonParser.parseString(argument("setContent")).isJsonArray)
        assertTrue(argument("setContent").contains("Das Herzzeitvolumen ist das Blutvolumen"))
    }

    @Test
    fun termWithoutHitsShowsEmptyState() {
        openHome()
        // A term with no hits gives an empty adapter and shows the empty state.
        assertEquals(0, search("Quxwort").adapter.count)
        assertTrue(shown(R.id.textViewNoResults))
    }

    @Test
    fun searchedTermIsShownInHistoryOnEmptyFieldAndSynced() {
        openHome()
        // nanoTime makes the term unique, so a history entry left by another test cannot satisfy
        // the checks.
        val term = "Verlauf" + System.nanoTime()
        search(term)
        // An empty query shows the search history in place of suggestions, newest term first.
        type("")
        assertEquals(app.getString(R.string.text_search_history), home.findViewById<TextView>(R.id.textViewSearchSuggestionLabel).text)
        assertEquals(term, home.findViewById<ListView>(R.id.listViewSearchSuggestions).adapter.getItem(0))

        var synced: String? = null
        // The callback receives the sync response as JSON text.
        Utils.syncData(app, { synced = it }, null, true)
        waitUntil { synced != null }
        // The term comes back from the server with local false.
        assertTrue(Gson().fromJson(synced, Sync.Response::class.java).searchHistory.any { it.value == term && !it.local })
    }

    @Test
    fun searchFromModuleOpensSearchActivityWithResults() {
        val intent = Intent(app, ModuleActivity::class.java).putExtra("assetId", "lm-herzzyklus")
        val module = Robolectric.buildActivity(ModuleActivity::class.java, intent).setup().get()
        // From a module, submitting the query starts SearchActivity instead of showing results in
        // place.
        shadowOf(module).clickMenuItem(R.id.action_search)
        module.findViewById<SearchView>(R.id.searchView).setQuery("Schultergelenk", true)
        val started = shadowOf(module).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, started.component?.className)

        // SearchActivity is built from the started intent, so it searches for the submitted query.
        val search = Robolectric.buildActivity(SearchActivity::class.java, started).setup().get()
        val results = search.findViewById<ListView>(R.id.listViewSearchResults)
        waitUntil { results.adapter != null }
        assertEquals(setOf("lm-schultergelenk"), results.modules())
    }
}
