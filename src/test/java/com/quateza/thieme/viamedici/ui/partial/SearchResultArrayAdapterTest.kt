package com.quateza.thieme.viamedici.ui.partial

import android.webkit.WebView
import android.widget.ListView
import android.widget.SearchView
import com.google.gson.JsonParser
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.installContent
import com.quateza.thieme.viamedici.interfaces.database.SearchResult
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.ui.RecordingWebView
import com.quateza.thieme.viamedici.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

@RunWith(AppTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class SearchResultArrayAdapterTest {
    @Test
    fun aDefinitionReachesItsPageAsTextArguments_withoutUniversalFileAccess() {
        installContent()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(home).clickMenuItem(R.id.action_search)
        home.findViewById<SearchView>(R.id.searchView).setQuery("Herzzeitvolumen", true)
        waitUntil { home.findViewById<ListView>(R.id.listViewSearchResults)?.adapter != null }
        val results = home.findViewById<ListView>(R.id.listViewSearchResults)
        val definition = results.adapter.getItem(0) as SearchResult
        assertEquals("definition", definition.type)

        val web = results.adapter.getView(0, null, results).findViewById<WebView>(R.id.webViewDefinition)
        assertFalse(web.settings.allowUniversalAccessFromFileURLs)
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        val scripts = Shadow.extract<RecordingWebView>(web).scripts
        // Title and content reach the page as text, which definitions.html parses when it holds content items.
        val argument = { call: String -> JsonParser.parseString(scripts.single { it.startsWith("$call(") }.removePrefix("$call(").removeSuffix(")")).asString }
        assertEquals(definition.moduleTitle, argument("setTitle"))
        assertEquals(definition.sectionBody, argument("setContent"))
    }
}
