/*
 * Starts ExonActivity with the extras a study-plan entry supplies and inspects its WebView through
 * Robolectric's shadow. A full entry loads a page on the Exon host. The page's WebViewClient
 * intercepts search links and opens the module they name. An entry without its special type ends
 * the screen before anything loads.
 */
package com.quateza.thieme.viamedici.ui

import android.content.Intent
import android.webkit.WebView
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.enums.SpecialNavigationType
import com.quateza.thieme.viamedici.login
import com.quateza.thieme.viamedici.utils.Utils
import com.quateza.thieme.viamedici.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

// An Exon session, begun behind the licence check in ExonActivity with the extras the study
// plan's Exon entries put (Tag 1 of lernplan-F25, warm-up).
@RunWith(AppTestRunner::class)
class ExonActivityTest {
    private fun start(vararg extras: Pair<String, Any>): ExonActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ExonActivity::class.java)
        // Strings go in as string extras, and every other value is cast to SpecialNavigationType,
        // the only other kind these tests pass. A value of any other type fails the cast.
        for ((key, value) in extras) if (value is String) intent.putExtra(key, value) else intent.putExtra(key, value as SpecialNavigationType)
        return Robolectric.buildActivity(ExonActivity::class.java, intent).setup().get()
            .also { shadowOf(it).clearNextStartedActivities() }
    }

    private val entry = arrayOf("navigationId" to "lernplan-F25", "assetId" to "lp-f25-tag-1", "specialType" to SpecialNavigationType.warmUp)

    private fun webView(activity: ExonActivity) = activity.findViewById<WebView>(R.id.webViewExon)

    @Test
    fun anEntrysExtrasStartASessionWhosePageLoads() {
        login()
        val activity = start(*entry)
        // The test waits because the page URL is loaded some time after setup.
        waitUntil { shadowOf(webView(activity)).lastLoadedUrl != null }

        val url = shadowOf(webView(activity)).lastLoadedUrl
        assertTrue(url, url.startsWith(Utils.getEnvironmentSpecificAssetId(activity, "url_exon")))
        // The stub page echoes the navigation and asset ids, which shows both extras reached the
        // session.
        assertTrue(URL(url).readText().contains("lernplan-F25 / lp-f25-tag-1"))
    }

    @Test
    fun aSearchLinkOfThePageOpensItsModule_otherLinksStayInThePage() {
        login()
        val activity = start(*entry)
        val client = shadowOf(webView(activity)).webViewClient

        // A false return lets the WebView load the link itself, and true means the client handled
        // it.
        assertFalse(client.shouldOverrideUrlLoading(webView(activity), "http://localhost:8765/exon/other"))
        assertTrue(client.shouldOverrideUrlLoading(webView(activity), "http://localhost:8765/exon/exon-suche?id=q-herzzyklus-1"))
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val module = shadowOf(activity).nextStartedActivity
        assertEquals(ModuleActivity::class.java.name, module.component?.className)
        // The search id resolves to a module and its parent entry, which the module screen
        // receives as extras.
        assertEquals(listOf("lm-herzzyklus", "vk-physiologie-herz"),
            listOf(module.getStringExtra("assetId"), module.getStringExtra("parentNavigationEntryId")))
    }

    @Test
    fun missingExtrasEndTheScreenWithoutASession() {
        login()
        // copyOfRange(0, 2) keeps navigationId and assetId but drops specialType.
        val activity = start(*entry.copyOfRange(0, 2))
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(webView(activity)).lastLoadedUrl)
    }
}
